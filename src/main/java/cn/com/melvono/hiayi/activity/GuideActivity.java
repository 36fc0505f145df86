/*
 * Shows a two-page introduction in a ViewPager and then opens the main screen. Each scroll updates
 * the dot indicator. On the last page it hides the dots and shows the enter button. The enter
 * button, the skip button and a drag on the last page that ends without settling all call
 * intentHomeActivity. That method saves first_load as true, starts EmployerNewMainActivity and
 * finishes this activity.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.ViewPagerAdapter;
import cn.com.melvono.hiayi.fragment.Fragment1;
import cn.com.melvono.hiayi.fragment.Fragment4;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private Fragment1 mFragment1;
	private Fragment4 mFragment4;
	private PagerAdapter mPgAdapter;
	/**
	 * Filled in initView with exactly two fragments, in page order, and handed to the pager
	 * adapter.
	 */
	private List<Fragment> mListFragment = new ArrayList<Fragment>();
	private RadioGroup dotLayout;
	private TextView enterTextView;
	private TextView skipTextView;
	private ViewPager viewPager;
	/**
	 * Set to false when a drag starts and to true on settling or idle. If the pager goes idle on
	 * the last page while the flag is still false, the drag ended without the page moving.
	 */
	private boolean misScrolled;

	public static void intentHomeActivity(FragmentActivity context) {
		// Saves first_load before the main screen starts. Finishing the context removes the guide
		// from the back stack.
		SharePreferenceHelper.getInstance(context).saveBooleanPreferData("first_load", true);
		context.startActivity(new Intent(context, EmployerNewMainActivity.class));
		context.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		viewPager.setOnPageChangeListener(this);
		enterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentHomeActivity(GuideActivity.this);
			}
		});
		skipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentHomeActivity(GuideActivity.this);
			}
		});
	}

	private void initView() {
		enterTextView = (TextView) findViewById(R.id.enterTextView);
		skipTextView = (TextView) findViewById(R.id.skipTextView);
		dotLayout = (RadioGroup) findViewById(R.id.advertise_point_group);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mFragment1 = new Fragment1();
		mFragment4 = new Fragment4();
		mListFragment.add(mFragment1);
		mListFragment.add(mFragment4);
		mPgAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mListFragment);
		viewPager.setAdapter(mPgAdapter);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		((RadioButton) dotLayout.getChildAt(position)).setChecked(true);
		// Page 1 is the last of the two pages, so there the dots give way to the enter button.
		if (position == 1) {
			dotLayout.setVisibility(View.INVISIBLE);
			enterTextView.setVisibility(View.VISIBLE);
		} else {
			dotLayout.setVisibility(View.VISIBLE);
			enterTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// On the last page, going idle straight after a drag with no settle phase counts
				// as swiping past the end and opens the main screen.
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !misScrolled) {
					intentHomeActivity(this);
				}
				// Reset to true, so only a new drag can arm the last-page check again.
				misScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				misScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				misScrolled = true;
				break;
		}
	}
}
