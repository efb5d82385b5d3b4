/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): a splash screen.
 * Once created it fades its content in (AlphaAnimation 0.3 to 1, 2 seconds) with itself as the
 * animation listener, and runs loadInBackground() on a worker thread meanwhile; the result comes
 * back on the main thread.
 */
package cn.blankapp.app.simple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.blankapp.annotation.Injector;

public abstract class StartUpActivity<Progress, Result> extends AppCompatActivity
        implements Animation.AnimationListener {

    private static final long SPLASH_DURATION = 2000;

    private final Loader<Result> mLoader = new Loader<Result>() {
        @Override
        void onLoadStart() {
        }

        @Override
        Result loadInBackground() throws Exception {
            return StartUpActivity.this.loadInBackground();
        }

        @Override
        void onLoadComplete(Result result) {
            StartUpActivity.this.onLoadComplete(result);
        }

        @Override
        void onLoadFailure(Exception e) {
            StartUpActivity.this.onLoadFailure(e);
        }
    };

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        Injector.inject(this, getWindow().getDecorView());
    }

    /**
     * Subclasses set their layout in onCreate, so the splash starts after it, on the layout's root
     * view (or the content frame when there is no layout).
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(SPLASH_DURATION);
        animation.setAnimationListener(this);
        root.startAnimation(animation);
        mLoader.restart();
    }

    @Override
    protected void onDestroy() {
        mLoader.destroy();
        super.onDestroy();
    }

    public Result loadInBackground() throws Exception {
        return null;
    }

    public void onLoadComplete(Result result) {
    }

    public void onLoadFailure(Exception e) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
