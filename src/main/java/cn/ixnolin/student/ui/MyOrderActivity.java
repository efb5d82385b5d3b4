/*
 * Shows the user's orders in three swipeable tabs: in progress, complete and cancelled. onCreate
 * builds one MyOrderFragment per status, sets SlidingTabAdapter on the ViewPager, styles the
 * SlidingTabLayout and only then attaches it to the pager. The adapter maps each page position to
 * one of those fragments and to a title string resource. As a result, the ORDER_* constants act
 * both as tab indexes and as the status handed to each fragment. The @ViewById fields are read
 * right after setContentView in onCreate.
 */
package cn.ixnolin.student.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.SlidingTabLayout;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.ui.fragment.MyOrderFragment;

public class MyOrderActivity extends BaseActivity {
    /**
     * Serve as page positions in getItem and as the status argument to
     * MyOrderFragment.newInstance. They must stay 0, 1 and 2 to line up with the order of mTitle
     * in the adapter.
     */
    public static final int ORDER_PROGERSS = 0;
    public static final int ORDER_COMPLETE = 1;
    public static final int ORDER_CANCEL = 2;

    @ViewById(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;

    /**
     * Created once in onCreate and returned by the adapter each time, so a tab always maps to the
     * same fragment instance.
     */
    private MyOrderFragment mOrderProgressFragment;
    private MyOrderFragment mOrderCompleteFragment;
    private MyOrderFragment mOrderCancelFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        mOrderProgressFragment = MyOrderFragment.newInstance(ORDER_PROGERSS);
        mOrderCompleteFragment = MyOrderFragment.newInstance(ORDER_COMPLETE);
        mOrderCancelFragment = MyOrderFragment.newInstance(ORDER_CANCEL);

        // With a limit of 3 and only three pages, every tab stays loaded while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new SlidingTabAdapter(this, getSupportFragmentManager()));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setCustomTabView(R.layout.fragment_order_slide_item, R.id.title);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.primaryBlue));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        // This call comes after setBackgroundColor and also sets the background, so the drawable
        // replaces the plain white color.
        mSlidingTabLayout.setBackgroundResource(R.drawable.btn_layout_item_line_bottom);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    public class SlidingTabAdapter extends FragmentPagerAdapter {
        /**
         * Index i holds the title for the tab at position i. getCount returns this array's length,
         * so the pager has exactly three pages.
         */
        private final int[] mTitle = new int[]{R.string.order_progress, R.string.order_complete, R.string.order_cancel};
        private Context mContext;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mTitle[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case ORDER_PROGERSS:
                    fragment = mOrderProgressFragment;
                    break;
                case ORDER_COMPLETE:
                    fragment = mOrderCompleteFragment;
                    break;
                case ORDER_CANCEL:
                    fragment = mOrderCancelFragment;
                    break;
                // getCount limits positions to 0 through 2, so this branch only supplies an empty
                // Fragment if the counts ever fall out of step.
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }
    }
}
