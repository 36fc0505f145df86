/*
 * Gives a ViewPager its pages from a caller-supplied fragment list; the page count is the list's
 * size.
 */
package cn.com.melvono.hiayi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mListFragment;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The list is kept as given and must not be null, since getCount reads its size.
        mListFragment = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }
}
