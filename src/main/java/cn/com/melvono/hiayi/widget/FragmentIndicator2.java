package cn.com.melvono.hiayi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;

public class FragmentIndicator2 extends LinearLayout implements View.OnClickListener {

	private final int WIDGET_COUNT = 4;
	private static View[] mIndicators;
	private static int mCurIndicator;

	private static final String TAG_ICON_0 = "icon_tag_0";
	private static final String TAG_TEXT_0 = "text_tag_0";
	private static final String TAG_ICON_1 = "icon_tag_1";
	private static final String TAG_TEXT_1 = "text_tag_1";
	private static final String TAG_ICON_2 = "icon_tag_2";
	private static final String TAG_TEXT_2 = "text_tag_2";
	private static final String TAG_ICON_3 = "icon_tag_3";
	private static final String TAG_TEXT_3 = "text_tag_3";

	private static final int COLOR_SELECT = Color.rgb(0x81, 0x81, 0x81);
	private static final int COLOR_UNSELECT = Color.rgb(0x56, 0x56, 0x56);

	private OnIndicateListener mOnIndicateListener;
	private int mDefaultIndicator = 0;

	private ImageView mIvUnReadIcon; //未读图标

	private FragmentIndicator2(Context context) {
		super(context);
	}

	public FragmentIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurIndicator = mDefaultIndicator;
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.nav_bottom_bg);
		setPadding(5, 5, 5, 5);
		init();
	}

	public static void setIndicator(int which) {
		// 先把当前项的背景置为透明
		mIndicators[mCurIndicator].setBackgroundColor(Color.alpha(0));

		// 将非选中状态置为unSelected
		setUnSelectStatus();
		// 将选中状态置为Selected
		switch (which) {
		case 0:
			ImageView itemImageView0 = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_0);
			itemImageView0.setImageResource(R.drawable.nav_bottom_home_pre);
			TextView currText0 = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_0);
			currText0.setTextColor(COLOR_SELECT);

			break;
		case 1:
			ImageView itemImageView1 = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_1);
			itemImageView1.setImageResource(R.drawable.nav_bottom_shop_pre);
			TextView currText1 = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_1);
			currText1.setTextColor(COLOR_SELECT);

			break;
		case 2:
			ImageView itemImageView2 = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_2);
			itemImageView2.setImageResource(R.drawable.nav_bottom_order_pre);
			TextView currText2 = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_2);
			currText2.setTextColor(COLOR_SELECT);

			break;
		case 3:
			ImageView itemImageView3 = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_3);
			itemImageView3.setImageResource(R.drawable.nav_bottom_profile_pre);
			TextView currText3 = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_3);
			currText3.setTextColor(COLOR_SELECT);

			break;
		}
		mCurIndicator = which;
	}

	public static void setUnSelectStatus() {
		switch (mCurIndicator) {
		case 0:
			ImageView prevImageView0 = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_0);
			prevImageView0.setImageResource(R.drawable.nav_bottom_home);
			TextView prevText0 = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_0);
			prevText0.setTextColor(COLOR_UNSELECT);
			break;

		case 1:
			ImageView prevImageView1 = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_1);
			prevImageView1.setImageResource(R.drawable.nav_bottom_shop);
			TextView prevText1 = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_1);
			prevText1.setTextColor(COLOR_UNSELECT);
			break;
		case 2:
			ImageView prevImageView2 = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_2);
			prevImageView2.setImageResource(R.drawable.nav_bottom_order);
			TextView prevText2 = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_2);
			prevText2.setTextColor(COLOR_UNSELECT);
			break;
		case 3:
			ImageView prevImageView3 = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_3);
			prevImageView3.setImageResource(R.drawable.nav_bottom_profile);
			TextView prevText3 = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_3);
			prevText3.setTextColor(COLOR_UNSELECT);
			break;
		}
	}

	private View createIndicator(int iconResID, int stringResID, int stringColor, String iconTag, String textTag,
			boolean isAddUnReadIcon) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(0, 10, 0, 10);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER_HORIZONTAL);

		if (isAddUnReadIcon) {
			RelativeLayout relativeLayoutView = new RelativeLayout(getContext());
			relativeLayoutView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			relativeLayoutView.setId(10030);
			view.addView(relativeLayoutView);

			ImageView iconView = new ImageView(getContext());
			iconView.setTag(iconTag);
			iconView.setId(10031);
			RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			iconLp.addRule(RelativeLayout.CENTER_HORIZONTAL, 10030);
			iconView.setLayoutParams(iconLp);
			iconView.setImageResource(iconResID);
			relativeLayoutView.addView(iconView);

			mIvUnReadIcon = new ImageView(getContext());
			RelativeLayout.LayoutParams unReadIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			unReadIconLp.addRule(RelativeLayout.ALIGN_RIGHT, 10031);
			unReadIconLp.rightMargin = -CommonUtils.dp2px(getContext(), 7);
			mIvUnReadIcon.setLayoutParams(unReadIconLp);
			mIvUnReadIcon.setImageResource(R.drawable.un_read);
			mIvUnReadIcon.setVisibility(View.INVISIBLE);
			relativeLayoutView.addView(mIvUnReadIcon);

		} else {
			ImageView iconView = new ImageView(getContext());
			iconView.setTag(iconTag);
			iconView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			iconView.setImageResource(iconResID);
			view.addView(iconView);
		}

		TextView textView = new TextView(getContext());
		textView.setTag(textTag);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		textView.setTextColor(stringColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setText(stringResID);
		view.addView(textView);

		return view;
	}

	/** 显示未读图标 */
	public void showUnReadIcon() {
		if (mIvUnReadIcon != null) {
			mIvUnReadIcon.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏未读图标 */
	public void hideUnReadIcon() {
		if (mIvUnReadIcon != null) {
			mIvUnReadIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		mIndicators = new View[WIDGET_COUNT];

		mIndicators[0] = createIndicator(R.drawable.nav_bottom_home, R.string.nav_employer_bottom, COLOR_UNSELECT,
				TAG_ICON_0, TAG_TEXT_0, false);
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		mIndicators[1] = createIndicator(R.drawable.nav_bottom_shop, R.string.nav_employer_shop, COLOR_UNSELECT,
				TAG_ICON_1, TAG_TEXT_1, false);
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);

		mIndicators[2] = createIndicator(R.drawable.nav_bottom_order, R.string.nav_employer_order, COLOR_UNSELECT,
				TAG_ICON_2, TAG_TEXT_2, true);
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);

		mIndicators[3] = createIndicator(R.drawable.nav_bottom_profile, R.string.bottom_profile, COLOR_UNSELECT,
				TAG_ICON_3, TAG_TEXT_3, false);
		mIndicators[3].setTag(3);
		mIndicators[3].setOnClickListener(this);
		addView(mIndicators[3]);
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		this.mOnIndicateListener = listener;
	}

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}

	@Override
	public void onClick(View v) {
		if (mOnIndicateListener != null) {
			int tag = (Integer) v.getTag();

			switch (tag) {
			case 0:
				mOnIndicateListener.onIndicate(v, 0);
				setIndicator(0);
				break;
			case 1:
				mOnIndicateListener.onIndicate(v, 1);
				setIndicator(1);
				break;
			case 2:
				mOnIndicateListener.onIndicate(v, 2);
				setIndicator(2);
				break;
			case 3:
				mOnIndicateListener.onIndicate(v, 3);
				setIndicator(3);
				break;
			}
		}
	}

}
