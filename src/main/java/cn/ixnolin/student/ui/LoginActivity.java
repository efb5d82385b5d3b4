/*
 * A login screen that checks a mobile number and password and then signs the user in through
 * UserLogic.login, with itself as the callback. Both fields start filled from the credentials
 * stored in AppConfig. Each clear button is shown while its field holds text and is hidden when
 * that field loses focus; this is kept up by the text watchers and onFocusChange together. After a
 * successful login, a UserChangeEvent is posted. The screen then either hands RESULT_OK back to
 * the product sign-up flow that opened it, or goes to the home screen. Sign-up is started for a
 * result, so a successful sign-up closes this screen too.
 */
package cn.ixnolin.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.util.ViewUtils;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.TextUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements
    View.OnClickListener, View.OnFocusChangeListener, UserLogic.LoginCallback {

  /**
   * Request code used when starting SignUpActivity; onActivityResult matches on it so that only a
   * successful sign-up closes this screen.
   */
  public final static int PRODUCT_TO_SIGNUP = 997;

  @ViewById(R.id.mobile) private EditText mMobile;
  @ViewById(R.id.password) private EditText mPassword;
  @ViewById(R.id.login) private Button mLogin;
  @ViewById(R.id.sign_up) private LinearLayout mSignUp;
  @ViewById(R.id.forgot_password) private TextView mForgetPassword;

  @ViewById(R.id.clean_input_password) private ImageButton mCleanInputPassword;
  @ViewById(R.id.clean_input_account) private ImageButton mCleanInputAccount;

  /**
   * Holds the "extra_product_signup" value from the launching intent, or -1 when it is absent;
   * onLoginSuccess compares it with ProductDetailActivity.PRODUCT_SIGNUP to choose between
   * returning a result and going home.
   */
  private int mSignType;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    mSignType = getIntent().getIntExtra("extra_product_signup", -1);
    mLogin.setOnClickListener(this);
    mSignUp.setOnClickListener(this);

    mForgetPassword.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Both fields are emptied before the reset screen opens, so the old credentials are no
        // longer shown when the user comes back.
        mMobile.setText("");
        mPassword.setText("");
        ActivityUtils.startActivity(LoginActivity.this, ForgetPasswordActivity.class);
      }
    });

    mMobile.setText(AppConfig.getUsername());
    mPassword.setText(AppConfig.getPassword());
    // Setting the selection to the text length puts the cursor after the prefilled text instead of
    // at the start.
    mMobile.setSelection(mMobile.getText().toString().length());
    mPassword.setSelection(mPassword.getText().toString().length());

    mMobile.setOnFocusChangeListener(this);
    mPassword.setOnFocusChangeListener(this);

    if (!TextUtils.isEmpty(AppConfig.getUsername())) {
      mMobile.setText(AppConfig.getUsername());
    }

    mMobile.setSelection(mMobile.getText().toString().length());

    mCleanInputAccount.setOnClickListener(this);
    mCleanInputPassword.setOnClickListener(this);

    // Runs on every edit, so the clear button follows the current length: deleting the last
    // character hides it, and typing one shows it again.
    mMobile.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mMobile.getText().length() > 0) {
          mCleanInputAccount.setVisibility(View.VISIBLE);
        } else {
          mCleanInputAccount.setVisibility(View.GONE);
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    mPassword.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mPassword.getText().length() > 0) {
          mCleanInputPassword.setVisibility(View.VISIBLE);
        } else {
          mCleanInputPassword.setVisibility(View.GONE);
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * One handler serves the two clear buttons, the login button and the sign-up row, telling them
   * apart by view id.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.clean_input_account:
        mMobile.setText("");
        // The field is made focusable again after clearing, including by touch, so the user can
        // type into it straight away.
        mMobile.setFocusable(true);
        mMobile.setFocusableInTouchMode(true);
        break;
      case R.id.clean_input_password:
        mPassword.setText("");
        mPassword.setFocusable(true);
        mPassword.setFocusableInTouchMode(true);
        break;
      case R.id.login:
        String mobile = mMobile.getText().toString();
        String password = mPassword.getText().toString();

        // The checks run in a fixed order and only the first failure is reported. For example,
        // mobile "123" with an empty password reports the missing password, not the bad phone
        // format.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(mobile)) {
          ViewUtils.setError(mMobile, getString(R.string.error_required_phone));
          focusView = mMobile;
          cancel = true;
        } else if (TextUtils.isEmpty(password)) {
          ViewUtils.setError(mPassword, getString(R.string.error_required_password));
          focusView = mPassword;
          cancel = true;
        } else if (!TextUtils.isMobile(mobile)) {
          ViewUtils.setError(mMobile, getString(R.string.error_incorrect_phone));
          focusView = mMobile;
          cancel = true;
        } else if (password.length() < 6) {
          ViewUtils.setError(mPassword, getString(R.string.error_incorrect_password));
          focusView = mPassword;
          cancel = true;
        }
        // On a failed check the keyboard is raised for the field in error. Otherwise a progress
        // dialog opens, and each of the three login callbacks dismisses it.
        if (cancel) {
          Keyboard.showSoftInput(focusView);
        } else {
          showProgressDialog(R.string.login_loging);
          UserLogic.login(this, mobile, password, this);
        }
        break;
      case R.id.sign_up:
        // The anonymous HashMap passes extra_product_signup = PRODUCT_SIGNUP to the sign-up
        // screen, which is started with request code PRODUCT_TO_SIGNUP.
        ActivityUtils.startActivity(this, SignUpActivity.class, new HashMap<String, Object>() {
          {
            put("extra_product_signup", ProductDetailActivity.PRODUCT_SIGNUP);
          }
        }, PRODUCT_TO_SIGNUP);
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request code, or a cancelled sign-up, leaves the login screen open.
    if (requestCode == PRODUCT_TO_SIGNUP && resultCode == RESULT_OK) {
      finish();
    }
  }

  /**
   * Losing focus always hides the clear button. Gaining focus shows it only when the field already
   * holds text, so an empty field never shows one.
   */
  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (v.getId() == R.id.mobile) {
      if (!hasFocus) {
        mCleanInputAccount.setVisibility(View.GONE);
      } else {
        if (mMobile.getText().length() > 0) {
          mCleanInputAccount.setVisibility(View.VISIBLE);
        }
      }
    } else if (v.getId() == R.id.password) {
      if (!hasFocus) {
        mCleanInputPassword.setVisibility(View.GONE);
      } else {
        if (mPassword.getText().length() > 0) {
          mCleanInputPassword.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override public void onLoginSuccess(User user) {
    dismissProgressDialog();
    // Posted on the default EventBus before leaving, so that subscribers can react to the new
    // user.
    EventBus.getDefault().post(new UserChangeEvent());
    if (mSignType == ProductDetailActivity.PRODUCT_SIGNUP) {
      setResult(RESULT_OK);
      finish();
    } else {
      ActivityUtils.goHome(this, HomeActivity.class);
    }
  }

  @Override public void onLoginFailure(int code, String msg) {
    dismissProgressDialog();
    // The server's message is shown as-is in a short toast, and the screen stays open for another
    // try.
    Toaster.showShort(this, msg);
  }

  @Override public void onLoginError(Exception e) {
    dismissProgressDialog();
    // Exceptions are handed to the shared HandleErrorsLogic.def handler rather than shown here.
    HandleErrorsLogic.def(this, e);
  }
}
