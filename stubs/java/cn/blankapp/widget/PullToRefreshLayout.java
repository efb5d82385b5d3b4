/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): a pull-to-refresh
 * container. It wraps one child (usually a ListView); pulling down while that child is at its top
 * moves a header into view, and releasing past the header's height starts a refresh.
 */
package cn.blankapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static final int STATE_PULL = 0;
    static final int STATE_RELEASE = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_COMPLETE = 3;

    /** Finger distance is halved, so the header moves slower than the finger. */
    private static final float RESISTANCE = 0.5f;

    private View mContent;
    private View mHeaderView;
    private OnRefreshListener mOnRefreshListener;

    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;

    private final int mTouchSlop;
    private float mInitialY;
    private boolean mDragging;
    /** Read by loaders on their worker thread. */
    private volatile boolean mRefreshing;
    /** How far the header and content are moved down, in pixels. */
    private int mOffset;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The first child added, other than the header, is the content.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (mContent == null && child != mHeaderView) {
            mContent = child;
        }
    }

    /**
     * Time to move back when a pull is released, either closed or to the refreshing position.
     */
    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /**
     * Time to close the header once the refresh is over.
     */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            addView(headerView);
            updateHeader(mRefreshing ? STATE_REFRESHING : STATE_PULL);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * true opens the header and tells the listener, as a pull would; false ends the refresh and
     * closes the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!mRefreshing) {
                startRefresh();
            }
        } else if (mRefreshing) {
            mRefreshing = false;
            updateHeader(STATE_COMPLETE);
            animateTo(0, mDurationToCloseHeader);
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        updateHeader(STATE_REFRESHING);
        animateTo(getHeaderHeight(), mDurationToClose);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private void updateHeader(int state) {
        if (mHeaderView instanceof HeaderView) {
            ((HeaderView) mHeaderView).setState(state);
        }
    }

    /**
     * Lists are asked directly; any other content is asked through its first list, if it has
     * one.
     */
    private boolean canContentScrollUp() {
        View target = findList(mContent);
        return (target != null ? target : mContent).canScrollVertically(-1);
    }

    private static View findList(View view) {
        if (view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private boolean canPull() {
        return isEnabled() && !mRefreshing && mContent != null && mHeaderView != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mInitialY > mTouchSlop && !canContentScrollUp()) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (!mDragging && dy > mTouchSlop && !canContentScrollUp()) {
                    mDragging = true;
                }
                if (mDragging) {
                    cancelAnimation();
                    moveTo(Math.max(0, (int) (dy * RESISTANCE)));
                    updateHeader(mOffset >= getHeaderHeight() ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= getHeaderHeight()
                            && mOnRefreshListener != null) {
                        startRefresh();
                    } else {
                        updateHeader(STATE_PULL);
                        animateTo(0, mDurationToClose);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Lists ask for this as soon as they scroll; the pull check keeps watching, only the parents
     * are told.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateTo(final int offset, int duration) {
        cancelAnimation();
        if (mOffset == offset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
                if (mOffset == 0 && !mRefreshing) {
                    updateHeader(STATE_PULL);
                }
            }
        });
        mAnimator.start();
    }

    private void moveTo(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(delta);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), top);
        }
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
    }

    /**
     * The default header: one line of text that follows the pull.
     */
    public static class HeaderView extends TextView {

        public HeaderView(Context context) {
            super(context);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER);
            setTextColor(0xff888888);
        }

        void setState(int state) {
            switch (state) {
                case STATE_RELEASE:
                    setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    setText("正在刷新...");
                    break;
                case STATE_COMPLETE:
                    setText("刷新完成");
                    break;
                default:
                    setText("下拉刷新");
                    break;
            }
        }
    }
}
