/*
 * Animates a view's layout height from 0 up to a set pixel height over half a second, then calls a
 * listener. Set the height and the listener before calling animate: the animator reads mViewHeight
 * when animate starts, and its end callback calls mListener with no null check.
 */
package cn.ixnolin.student.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a view's height from 0 to mViewHeight, then tells the listener.
 */
public class SlideInAnimation {

    private static final long DURATION = 500L;

    public interface AnimationListener {
        void onAnimationEnd();
    }

    private final View mView;
    private int mViewHeight;
    private AnimationListener mListener;

    public SlideInAnimation(View view) {
        mView = view;
    }

    /**
     * Final height in pixels.
     */
    public void setmViewHeight(int viewHeight) {
        mViewHeight = viewHeight;
    }

    public void setListener(AnimationListener listener) {
        mListener = listener;
    }

    public void animate() {
        // With mViewHeight left at 0 the animator runs from 0 to 0, so the view stays collapsed
        // for the full 500 ms before the end callback.
        ValueAnimator animator = ValueAnimator.ofInt(0, mViewHeight);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                // Each frame writes the current value into the existing LayoutParams and sets them
                // back, which lays the view out again at that height.
                params.height = (Integer) animation.getAnimatedValue();
                mView.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mListener.onAnimationEnd();
            }
        });
        animator.start();
    }
}
