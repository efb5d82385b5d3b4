/*
 * Resets a forgotten password with an SMS code. onClickGetVerifyCode checks the phone number, asks
 * UserLogic to send a code and starts a 60-second countdown that locks the request button.
 * onClickSure checks every field in a fixed order and, if all pass, calls UserLogic.forgetPassword
 * behind a progress dialog. The two UserLogic callback interfaces report the outcome, and only the
 * reset callbacks manage the dialog, because no dialog is shown while requesting a code.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

public class ForgetPasswordActivity extends BaseActivity implements UserLogic.ValidateSmsCallback, UserLogic.ResetPasswordCallback {

    @ViewById(R.id.mobile)
    private EditText mMobile;

    @ViewById(R.id.verification_code)
    private EditText mVerificationCode;

    @ViewById(R.id.new_password)
    private EditText mNewPassword;

    @ViewById(R.id.confirm_password)
    private EditText mConfirmPassword;

    @ViewById(R.id.get_verification_code)
    private Button mGetVerificationCode;

    /**
     * Runs for 60,000 ms with a tick every 1,000 ms. Each tick keeps the button disabled and gray
     * and shows the seconds left, and onFinish turns it back to its orange, clickable state.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerificationCode.setEnabled(false);
            mGetVerificationCode.setBackgroundResource(R.drawable.btn_default_gray_circle);
            // The cast applies before the division, so 42,500 ms left becomes 42500 / 1000 = 42
            // seconds; values up to 60,000 fit in an int.
            mGetVerificationCode.setText(getString(R.string.sign_up_get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setBackgroundResource(R.drawable.btn_default_orange_circle);
            mGetVerificationCode.setText(getString(R.string.sign_up_prompt_forget_password_get_verification_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps pending ticks from updating the button of a destroyed activity.
        mCountDownTimer.cancel();
    }

    public void onClickGetVerifyCode(View view) {
        // Dashes are stripped before checking, so "12-34" is tested and sent as "1234".
        String mobile = mMobile.getText().toString().replace("-", "");

        if (TextUtils.isEmpty(mobile)) {
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_required_phone));
        } else if (!TextUtils.isMobile(mobile)) {
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_incorrect_phone));
        } else {
            UserLogic.validate_sms(mobile, this);
            // The countdown starts as soon as the request is sent, not when it succeeds, and the
            // failure callbacks leave it running.
            mCountDownTimer.start();
        }
    }

    public void onClickSure(View view) {
        String mobile = mMobile.getText().toString().replace("-", "");
        String code = mVerificationCode.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String confirmPassword = mConfirmPassword.getText().toString();

        // The first field that fails gets focus and its error, and the fields after it are not
        // checked until that one passes.
        if (TextUtils.isEmpty(mobile)) {
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_required_phone));
        } else if (!TextUtils.isMobile(mobile)) {
            mMobile.requestFocus();
            mMobile.setError(getString(R.string.error_incorrect_phone));
        } else if (TextUtils.isEmpty(code)) {
            mVerificationCode.requestFocus();
            mVerificationCode.setError(getString(R.string.sign_up_verification));
        } else if (TextUtils.isEmpty(newPassword)) {
            mNewPassword.requestFocus();
            mNewPassword.setError(getString(R.string.error_required_password));
        } else if (newPassword.length() < 6) {
            mNewPassword.requestFocus();
            mNewPassword.setError(getString(R.string.error_incorrect_password));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            mConfirmPassword.requestFocus();
            mConfirmPassword.setError(getString(R.string.error_input_password_again));
        } else if (!newPassword.equals(confirmPassword)) {
            mConfirmPassword.requestFocus();
            mConfirmPassword.setError(getString(R.string.error_different_password));
        } else {
            showProgressDialog("正在修改...");
            UserLogic.forgetPassword(mobile, code, newPassword, this);
        }
    }

    @Override
    public void onValidateSmsSuccess() {
        // Only a toast is needed here; the countdown already started when the code was requested.
        Toaster.showShort(this, "获取验证码成功");
    }

    @Override
    public void onValidateSmsFailure(int errorCode, String errorMessage) {
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onValidateSmsError(Exception error) {
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onResetPasswordSuccess() {
        // The progress dialog is dismissed 300 ms later by a main-thread Handler, while the toast
        // and finish() happen at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 300);
        Toaster.showShort(this, "修改密码成功");
        finish();
    }

    @Override
    public void onResetPasswordFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onResetPasswordError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
