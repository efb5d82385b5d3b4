/*
 * Keeps a horizontally scrolling strip of tabs in step with a ViewPager, in both directions.
 * setCustomTabView, and optionally setDistributeEvenly, must come before setViewPager, because
 * setViewPager clears the strip, builds one tab per adapter page from those settings and registers
 * an internal page listener. Pager events flow through that listener: scrolling moves the
 * indicator and the scroll position, and a selected page marks its tab as selected. Tab taps go
 * the other way, through setCurrentItem, or through OnClickTab for a guest. A listener set with
 * setOnPageChangeListener receives each event after the strip has handled it.
 */
package cn.ixnolin.student.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.ui.HomeActivity;

/**
 * Tab strip of the home screen, one tab (icon and title) per page of a ViewPager whose adapter is
 * HomeActivity.SlidingTabAdapter. Only the home tab opens for a guest: tapping another tab while
 * logged out reports OnClickTab instead of switching pages. The tab of the current page is
 * selected, so the tab layout's selectors follow it.
 */
public class HomeSlidingTabLayout extends HorizontalScrollView {

    public interface OnClickTabListener {
        void OnClickTab();
    }

    /**
     * Stays 0 until setOffset is called. scrollToTab subtracts it from the target, except for the
     * first tab at rest.
     */
    private int mTitleOffset;

    /**
     * These ids come from setCustomTabView and are read in populateTabStrip, so that setter must
     * run before setViewPager.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewIconId;
    /**
     * When true, each tab gets width 0 and weight 1, so all tabs share the strip width equally.
     */
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * TabClickListener calls this without a null check whenever a guest taps a tab other than
     * home, so it must be set before tabs can be tapped.
     */
    private OnClickTabListener mOnClickTabListener;

    private final TabStrip mTabStrip;

    public HomeSlidingTabLayout(Context context) {
        this(context, null);
    }

    public HomeSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the strip to at least the scroll view's width, so evenly
        // distributed tabs span the full width.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        // The strip is the scroll view's only child; every tab view goes into it.
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId; textViewId and iconViewId name its title and icon.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIconId = iconViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * The colours are used in turn by tab index, wrapping around; a single colour serves every
     * divider.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Receives every page change of the pager set with setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Distance in pixels kept left of the selected tab when the strip scrolls to it.
     */
    public void setOffset(int offset) {
        mTitleOffset = offset;
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        mOnClickTabListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Removes the tabs left from any earlier call before new ones are built.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        // The pager reports every scroll, state change and selection to this listener, which keeps
        // the strip in step.
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        // The adapter must be a HomeActivity.SlidingTabAdapter, since it supplies both a title and
        // an icon resource per page; any other adapter makes this cast throw.
        HomeActivity.SlidingTabAdapter adapter = (HomeActivity.SlidingTabAdapter) mViewPager.getAdapter();
        View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            ImageView tabIconView = (ImageView) tabView.findViewById(mTabViewIconId);

            if (mDistributeEvenly) {
                // Inflating with the strip as parent gives LinearLayout.LayoutParams, which is why
                // this cast holds.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabIconView.setImageResource(adapter.getPageIconResId(i));
            tabView.setOnClickListener(tabClickListener);
            // Marks the tab of the current page selected at build time; onPageSelected keeps the
            // mark up to date afterwards.
            tabView.setSelected(i == mViewPager.getCurrentItem());

            mTabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Once attached, the strip scrolls to show the current tab, since scrolling has no
            // effect before layout.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * The target is the tab's left edge plus the drag offset, minus mTitleOffset. For example, a
     * tab at 300px with offset 40 and mTitleOffset 50 scrolls to 290. The first tab at rest
     * scrolls to its left edge instead of a negative position.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Positions without a tab are ignored, so the strip and the pager can briefly differ
            // in count without a crash.
            if ((position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // The offset is the fraction of the current tab's width already crossed; halfway
            // across a 200px tab gives 100.
            int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is kept so that onPageSelected can tell whether a scroll is under way.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only when no scroll is under way does a selection jump the indicator and the strip
            // directly; during a scroll, onPageScrolled moves them.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab ends up selected, which drives the tab layout's selectors.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // The tapped tab is found by identity among the strip's children, and its position
                // is the page index.
                if (v == mTabStrip.getChildAt(i)) {
                    // A guest tapping any tab but home triggers OnClickTab and the page stays. The
                    // home tab, or any tab for a logged-in user, switches the page.
                    if (i != HomeActivity.TAB_HOME && !UserLogic.isLogin()) {
                        mOnClickTabListener.OnClickTab();
                    } else {
                        mViewPager.setCurrentItem(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Holds the tab views; draws the selected-tab indicator along its bottom and a divider between
     * tabs.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DIVIDER_THICKNESS_DIPS = 1;
        /**
         * The divider length is a fraction of the strip's height; for example, a 48px strip gives
         * a 24px divider starting 12px from the top.
         */
        private static final float DIVIDER_HEIGHT = 0.5f;

        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();
        private final Paint mDividerPaint = new Paint();

        /**
         * These defaults apply until the setters replace the arrays. onDraw indexes them modulo
         * their length.
         */
        private int[] mIndicatorColors = {0xFF33B5E5};
        private int[] mDividerColors = {0x20000000};

        /**
         * Written by onViewPagerPageChanged and read in onDraw; the offset runs from 0 up to just
         * below 1 while sliding to the next tab.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; drawing must be enabled for the indicator and
            // the dividers to appear.
            setWillNotDraw(false);

            float density = getResources().getDisplayMetrics().density;
            // Dips are turned into pixels once, here; at density 2 the indicator is 6px thick.
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
            mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
        }

        void setSelectedIndicatorColors(int... colors) {
            mIndicatorColors = colors;
            invalidate();
        }

        void setDividerColors(int... colors) {
            mDividerColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();

            if (childCount > 0) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();

                // While the pager scrolls, the indicator slides towards the next tab.
                if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // The edges are interpolated linearly between the two tabs. With offset 0.25,
                    // a left edge of 0 and a next left edge of 200, the indicator's left is 50.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
                // The indicator is drawn along the strip's bottom edge, mIndicatorThickness pixels
                // high.
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }

            final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
            final int top = (height - dividerHeightPx) / 2;
            // A divider is drawn at the right edge of each tab except the last, so n tabs get n−1
            // dividers.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeightPx, mDividerPaint);
            }
        }
    }
}
