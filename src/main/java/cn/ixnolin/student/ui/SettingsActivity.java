/*
 * Settings screen whose rows open the profile, password, customer service and about screens, plus
 * a logout button that asks for confirmation first. It also shows the app's version name, or
 * leaves it blank if the name can't be read. Confirming logout asks UserLogic to log out and
 * clears the saved password, cookie and current user. The mobile number is kept as the saved
 * username. A UserChangeEvent is then posted and the app returns to the login screen.
 */
package cn.ixnolin.student.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, UserLogic.LogoutCallback{
	public static final String TAG = SettingsActivity.class.getSimpleName();
	@ViewById(R.id.modify_profile)
	private TextView mModifyProfile;

	@ViewById(R.id.change_password)
	private TextView mChangePassword;

	@ViewById(R.id.customer_service)
	private TextView mCustomerServie;

	@ViewById(R.id.about_us)
	private TextView mAboutUs;

	@ViewById(R.id.logout)
	private Button mLogout;
	
	@ViewById(R.id.version_name)
	private TextView mVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		mModifyProfile.setOnClickListener(this);
		mChangePassword.setOnClickListener(this);
		mCustomerServie.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		
		// Stays empty if reading the package info throws, so the label is left blank.
		String versionName = "";
		try {
			versionName = AppConfig.getPackageInfo().versionName;
		} catch (Exception e) {

		}
		
		mVersionName.setText(versionName);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.modify_profile:
			ActivityUtils.startActivity(this, ModifyProfileActivity.class);
			break;
		case R.id.change_password:
			ActivityUtils.startActivity(this, ChangePasswordActivity.class);
			break;
		case R.id.customer_service:
			ActivityUtils.startActivity(this, CustomerServiceActivity.class);
			break;
		case R.id.about_us:
			ActivityUtils.startActivity(this, AboutActivity.class);
			break;
		case R.id.logout:
			logoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * All three logout callbacks do nothing; logoutDialog clears local state right after calling
	 * logout, without waiting for a result.
	 */
	@Override
	public void onLogoutSuccess() {
		
	}

	@Override
	public void onLogoutFailure(int errorCode, String errorMessage) {
		
	}

	@Override
	public void onLogoutError(Exception error) {
		
	}
	
	private void logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出登陆");
		builder.setMessage("确定要退出登录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserLogic.logout(SettingsActivity.this);
				// The mobile is read before setCurrentUser(null) below, because after that there
				// is no current user to read it from.
				String userName = User.getCurrentUser().getMobile();
				// The username is cleared with the rest and then set back to the mobile, so it is
				// the only login detail kept.
				AppConfig.setUsername(null);
				AppConfig.setPassword(null);
				ApiClient.setCookie(null);
				User.setCurrentUser(null);
				//清除登录信息后保留用户名
				AppConfig.setUsername(userName);
				
				// Posted before leaving so that subscribers learn the user changed.
				EventBus.getDefault().post(new UserChangeEvent());
				ActivityUtils.goHome(SettingsActivity.this, LoginActivity.class);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
