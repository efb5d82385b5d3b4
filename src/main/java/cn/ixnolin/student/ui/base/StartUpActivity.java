/*
 * Base startup screen that locks portrait, registers itself with ActivityUtils, and pairs TCAgent
 * and JPushInterface resume and pause calls around each visible period. It supplies empty handlers
 * for load failure and for animation start and end. A failed load therefore shows nothing here,
 * and a subclass reacts only to the callbacks it overrides.
 */
package cn.ixnolin.student.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;
import cn.ixnolin.student.util.ActivityUtils;

import com.tendcloud.tenddata.TCAgent;

/**
 * StartUpActivity基类
 * 
 * <ul>
 * <li>设置了竖排显示</li>
 * <li>TuencCloud 页面统计</li>
 * 
 * </ul>
 */
public abstract class StartUpActivity<Progress, Result>
        extends
        cn.blankapp.app.simple.StartUpActivity<Progress, Result> {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        // JPush统计
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onLoadFailure(Exception e) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }
}
