package cn.ixnolin.student.ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.blankapp.annotation.Injector;
import cn.jpush.android.api.JPushInterface;
import cn.ixnolin.student.util.ActivityUtils;

import com.tendcloud.tenddata.TCAgent;

/**
 * BaseActivity基类
 *
 * <ul>
 * <li>设置了竖排显示</li>
 * <li>TuencCloud 页面统计</li>
 * <li>setContentView之后注入@ViewById</li>
 * <li>集成了进度条</li>
 * <li>返回键(Home)关闭页面</li>
 * </ul>
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ProgressDialog mProgressDialog;

    /**
     * Registers the screen with ActivityUtils and locks it to portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The @ViewById fields are filled here, so onCreate can use them on the line after
     * setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Injector.inject(this);
    }

    /**
     * A screen brought back to the front with a new intent reads that intent from getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Statistics calls are paired with the ones in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    /**
     * The Up button goes back; screens that must ask first handle android.R.id.home themselves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    /**
     * One dialog is reused per screen. The user cannot cancel it, so each call needs a matching
     * dismissProgressDialog.
     */
    protected void showProgressDialog(String text) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
