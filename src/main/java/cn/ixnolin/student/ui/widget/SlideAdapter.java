package cn.ixnolin.student.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages through the given fragments in the order they are passed: the first is page 0. The same
 * instances are handed to the pager, so the caller may keep and call them.
 */
public class SlideAdapter extends FragmentPagerAdapter {

    private final Fragment[] mFragments;

    public SlideAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
