/*
 * Registration form that takes a name, mobile number, password and SMS code. Requesting a code
 * checks the mobile, calls UserLogic.validate_sms (results come back to the onValidateSms methods)
 * and starts a 60-second countdown that locks the code button. Signing up checks every field, then
 * calls UserLogic.signUp with the configured school id while a progress dialog shows. On success
 * it returns RESULT_OK to its caller when launched with the product sign-up type, and otherwise
 * goes to the home screen.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, UserLogic.ValidateSmsCallback {
    public static final String TAG = SignUpActivity.class.getSimpleName();
    @ViewById(R.id.name)
    private EditText mUserName;
    @ViewById(R.id.mobile)
    private EditText mMobile;
    @ViewById(R.id.password)
    private EditText mPassword;
    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;
    @ViewById(R.id.sign_up)
    private Button mSignUp;
    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;
    /**
     * Launch mode from the intent extra, -1 when absent; only ProductDetailActivity.PRODUCT_SIGNUP
     * changes what happens after a successful sign-up.
     */
    private int mSignType;
    /**
     * Counts down 60 s in 1 s ticks. The cast binds before the division, so 59000 ms shows 59, and
     * every tick keeps the code button disabled and grey.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_gray_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_verification_code_wait, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the button with its normal style and label when the count ends.
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_blue_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mSignType = getIntent().getIntExtra("extra_product_signup", -1);
        mSignUp.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick reaches the button after the screen is gone.
        mCountDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_verify_code) {
            Keyboard.hideSoftInput(SignUpActivity.this);
            // Dashes are removed here and in the sign-up branch, so both send the same mobile.
            String mobile = mMobile.getText().toString().replace("-", "");
            if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_required_phone));
            } else if (!TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else {
                UserLogic.validate_sms(mobile, this);
                // The countdown starts right after the request, not when it succeeds, so a failed
                // request still locks the button for 60 s.
                mCountDownTimer.start();
            }
        } else if (v.getId() == R.id.sign_up) {
            String name = mUserName.getText().toString();
            String mobile = mMobile.getText().toString().replace("-", "");
            String password = mPassword.getText().toString();
            String verifyCode = mVerifyCode.getText().toString();
            // The checks run in this order: name, mobile, password, code, then mobile format. Only
            // the first failing field gets focus and an error message.
            if (TextUtils.isEmpty(name)) {
                mUserName.requestFocus();
                mUserName.setError(getString(R.string.product_prompt_name));
            } else if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.product_prompt_mobile));
            } else if (TextUtils.isEmpty(password)) {
                mPassword.requestFocus();
                mPassword.setError(getString(R.string.product_prompt_password));
            } else if (TextUtils.isEmpty(verifyCode)) {
                mVerifyCode.requestFocus();
                mVerifyCode.setError(getString(R.string.product_prompt_verify_code));
            } else if (!TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else {
                // Each of the three sign-up callbacks closes this dialog.
                showProgressDialog("正在注册...");
                Log.e(TAG, ">>>SCHOOL_ID:" + AppConfig.getSchoolId());
                UserLogic.signUp(this, name, mobile, password, verifyCode, AppConfig.getSchoolId(), new UserLogic.SignUpCallback() {
                    @Override
                    public void onSignUpSuccess(User user) {
                        dismissProgressDialog();
                        Toaster.showShort(SignUpActivity.this, "注册成功");
                        // When launched from a product screen, it reports success to that screen
                        // and closes; otherwise it goes home and posts HourChangedEvent.
                        if (mSignType == ProductDetailActivity.PRODUCT_SIGNUP) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ActivityUtils.goHome(SignUpActivity.this, HomeActivity.class);
                            EventBus.getDefault().post(new HourChangedEvent());
                        }
                    }

                    @Override
                    public void onSignUpFailure(int errorCode, String errorMessage) {
                        dismissProgressDialog();
                        // Shows the server's error message as it was received.
                        Toaster.showShort(SignUpActivity.this, errorMessage);
                    }

                    @Override
                    public void onSignUpError(Exception error) {
                        dismissProgressDialog();
                        // Exceptions go to the shared error handler, the same one
                        // onValidateSmsError uses.
                        HandleErrorsLogic.def(SignUpActivity.this, error);
                    }
                });
            }
        }
    }

    @Override
    public void onValidateSmsSuccess() {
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
}
