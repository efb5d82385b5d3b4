/*
 * Screen that only shows the activity_setting_password layout; it wires no listeners and holds no
 * state.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;

import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;

public class SettingPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);
	}
}
