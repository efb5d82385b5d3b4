/*
 * Signs the current user up for a product passed as JSON under extra_product, using a name, the
 * mobile number and an SMS code. The get-code button checks the number, requests a code through
 * UserLogic.validate_sms and starts a 60-second countdown that locks the button. The join button
 * checks the fields and calls ProductLogic.productSignUp, with this activity as the callback. On
 * success with a sign-up order, it opens SignUpPayActivity with the order and product JSON and
 * closes itself.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.ProductLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.TextUtils;

import java.util.HashMap;

public class ProductSignUpActivity extends BaseActivity implements View.OnClickListener, UserLogic.ValidateSmsCallback, ProductLogic.ProductSignUpCallback {
    public static final String TAG = ProductSignUpActivity.class.getSimpleName();
    @ViewById(R.id.name)
    private EditText mUserName;
    @ViewById(R.id.mobile)
    private TextView mMobile;
    @ViewById(R.id.verify_code)
    private EditText mVerifyCode;
    @ViewById(R.id.get_verify_code)
    private Button mGetVerifyCode;
    @ViewById(R.id.sign_up_join)
    private Button mSignUpJoin;
    /**
     * Runs 60 seconds and ticks once a second, keeping the button disabled and gray; with 45000 ms
     * left the wait text gets 45. onFinish turns it blue and enabled again.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60*1000, 1000) {
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_gray_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_verification_code_wait, (int)millisUntilFinished / 1000));
        }

        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setBackgroundResource(R.drawable.btn_default_blue_circle);
            mGetVerifyCode.setText(getString(R.string.sign_up_get_code));
        }
    };
    
    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_signup);

        mSignUpJoin.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);

        mProduct = Product.parseObject(getIntent().getStringExtra("extra_product"));
        // Name and mobile are prefilled from the logged-in user; the mobile field is a TextView.
        if (User.getCurrentUser() != null) {
            mMobile.setText(User.getCurrentUser().getMobile());
            mUserName.setText(User.getCurrentUser().getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching this activity's views once it is destroyed.
        mCountDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Fields are checked in order (name, empty mobile, mobile format, code), and only the
        // first failing field gets focus and an error.
        if (v.getId() == R.id.sign_up_join) {
            String name = mUserName.getText().toString();
            String mobile = mMobile.getText().toString();
            String verifyCode = mVerifyCode.getText().toString();
            if (TextUtils.isEmpty(name)) {
                mUserName.requestFocus();
                mUserName.setError(getString(R.string.product_prompt_name));
            } else if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.product_prompt_mobile));
            } else if (!TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else if (TextUtils.isEmpty(verifyCode)) {
                mVerifyCode.requestFocus();
                mVerifyCode.setError(getString(R.string.product_prompt_verify_code));
            } else {
                showProgressDialog("载入中...");
                // Sends the current user id and the product id; the progress dialog is dismissed
                // in each of the three sign-up callbacks.
                ProductLogic.productSignUp(User.getCurrentId(), name, mobile, verifyCode, mProduct.getId(), this);
            }
        } else if (v.getId() == R.id.get_verify_code) {
            // Hyphens are stripped only here for the code request; the sign-up branch checks and
            // sends the mobile text unchanged.
            String mobile = mMobile.getText().toString().replace("-", "");
            if (TextUtils.isEmpty(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_required_phone));
            } else if (!TextUtils.isMobile(mobile)) {
                mMobile.requestFocus();
                mMobile.setError(getString(R.string.error_incorrect_phone));
            } else {
                UserLogic.validate_sms(mobile, this);
                // The countdown starts as soon as the request is sent and does not wait for the
                // result, so the button stays locked for 60 s even if sending fails.
                mCountDownTimer.start();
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

    @Override
    public void onProductSignUpSuccess(final User user) {
        Log.e(TAG, ">>>onProductSignUpSuccess");
        Log.e(TAG, user.toJSONString());
        dismissProgressDialog();
        // Without a sign-up order in the returned user, a toast is shown and the form stays open.
        if (user.getSignup() != null) {
            ActivityUtils.startActivity(this, SignUpPayActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_order", user.getSignup().toJSONString());
                    put("extra_product", mProduct.toJSONString());
                }
            });
            // Finishing removes the form, so going back from payment does not return to it.
            finish();
        } else
            Toaster.showShort(this, "数据传输错误");
    }

    @Override
    public void onProductSignUpFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onProductSignUpFailure");
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onProductSignUpError(Exception error) {
        Log.e(TAG, ">>>onProductSignUpError");
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
