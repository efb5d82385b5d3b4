/*
 * Checks the old, new and confirm password fields in that order and stops at the first failure,
 * focusing that field and showing an error on it. When all pass, it shows a progress dialog and
 * calls UserLogic.changePassword with this activity as callback. Each of the three callbacks
 * dismisses the dialog; only success closes the screen.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, UserLogic.ChangePasswordCallback {

    @ViewById(R.id.old_password)
    private EditText mOldPassword;

    @ViewById(R.id.new_password)
    private EditText mNewPassword;

    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;

    @ViewById(R.id.sure)
    private Button mSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // The activity is its own click listener and tells buttons apart by view id.
        mSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure) {
            String oldPassword = mOldPassword.getText().toString();
            String newPassword = mNewPassword.getText().toString();
            String confirmPassword = mConfirmPassword.getText().toString();

            if (TextUtils.isEmpty(oldPassword)) {
                ViewUtils.focus(mOldPassword);
                mOldPassword.setError(getString(R.string.error_required_old_password));
                return;
            }

            // Length must be 6 to 32 characters inclusive: a 5-character entry is rejected, a
            // 32-character one passes. The same limits hold for the new and confirm fields.
            if (oldPassword.length() < 6 || oldPassword.length() > 32) {
                ViewUtils.focus(mOldPassword);
                mOldPassword.setError(getString(R.string.error_incorrect_old_password));
                return;
            }

            if (TextUtils.isEmpty(newPassword)) {
                ViewUtils.focus(mNewPassword);
                mNewPassword.setError(getString(R.string.error_required_new_password));
                return;
            }

            if (newPassword.length() < 6 || newPassword.length() > 32) {
                ViewUtils.focus(mNewPassword);
                mNewPassword.setError(getString(R.string.error_incorrect_new_password));
                return;
            }

            if (TextUtils.isEmpty(confirmPassword)) {
                ViewUtils.focus(mConfirmPassword);
                mConfirmPassword.setError(getString(R.string.error_required_confirm_password));
                return;
            }

            if (confirmPassword.length() < 6 || confirmPassword.length() > 32) {
                ViewUtils.focus(mConfirmPassword);
                mConfirmPassword.setError(getString(R.string.error_incorrect_confirm_password));
                return;
            }

            // The mismatch error goes on the new-password field, not on the confirm field.
            if (!newPassword.equals(confirmPassword)) {
                ViewUtils.focus(mNewPassword);
                mNewPassword.setError(getString(R.string.error_confirm_password_not_match));
                return;
            }

            // The dialog stays up until one of the callbacks dismisses it.
            showProgressDialog("正在修改密码");
            UserLogic.changePassword(oldPassword, newPassword, this);
        }
    }

    @Override
    public void onChangePasswordSuccess() {
        dismissProgressDialog();
        Toaster.showShort(this, "修改密码成功");
        finish();
    }

    @Override
    public void onChangePasswordFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // On failure the screen stays open with the inputs kept, so the user can retry.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onChangePasswordError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

}
