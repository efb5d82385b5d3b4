/*
 * Takes a sign-up and its product as JSON intent extras, shows the amounts, and runs a payment
 * through the channel the user picks. Tapping pay asks OrderLogic for a charge, with this activity
 * as the callback. A returned charge string is passed to Pingpp.createPayment, and its outcome
 * comes back in onActivityResult, which routes it to a success, failure or in-progress screen. The
 * failure and error callbacks restore the controls and report the problem. The toolbar home button
 * asks for confirmation before leaving.
 */
package cn.ixnolin.student.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.model.SignUp;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;

public class SignUpPayActivity extends BaseActivity implements OrderLogic.CreateChargeCallback {

    public static final int REQUEST_CODE_PAYMENT = 1000;
    public static final String TAG = SignUpPayActivity.class.getSimpleName();

    @ViewById(R.id.actual_pay)
    private TextView mActualPay;
    @ViewById(R.id.product_price)
    private TextView mProudctPrice;
    @ViewById(R.id.product_name)
    private TextView mProudctName;
    @ViewById(R.id.pay_way)
    private RadioGroup mPayWay;
    @ViewById(R.id.pay_now)
    private Button mPayNow;
    @ViewById(R.id.id_card)
    private EditText mIdCard;

    @ViewById(R.id.id_card_layout)
    private LinearLayout mIdCardLayout;

    /**
     * 从何处付款
     */
    public static final int PAY_FROM_ORDER = 0;
    /**
     * Parsed from the "extra_order" extra. When it is null, updateView wires nothing, so the pay
     * button does nothing.
     */
    private SignUp mSignUp;
    /**
     * Parsed from "extra_product". It is used only for the name and price labels; the amount to
     * pay comes from mSignUp.
     */
    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_pay);

        mSignUp = SignUp.parseObject(getIntent().getStringExtra("extra_order"));
        mProduct = Product.parseObject(getIntent().getStringExtra("extra_product"));
        updateView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            giveToPay();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    private void updateView() {
        // Both listeners are attached only inside this branch, so without a sign-up neither the
        // pay button nor the channel group reacts.
        if (mSignUp != null) {
            if (mProduct != null) {
                mProudctName.setText(mProduct.getName());
                mProudctPrice.setText(String.format("%s元", mProduct.getPrice()));
            } else {
                // Placeholder text shown when no product came with the intent. The actual amount
                // is still filled in from the sign-up below.
                mProudctPrice.setText("0元");
                mProudctName.setText("暂无显示");
            }

            mActualPay.setText(String.format("%s元", mSignUp.getAmount()));

            mPayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String channel = getPayWay();
                    Log.e(TAG, channel);

                    // Locks the channel choice while a charge is pending. onActivityResult turns
                    // it back on.
                    mPayWay.setEnabled(false);

                    if (mPayWay.getCheckedRadioButtonId() == R.id.mmd) {
                        final String idCard = mIdCard.getText().toString();

                        // The mmd channel needs an ID card number. When the field is empty it
                        // shows an error and takes focus, and no charge is requested.
                        if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                            mIdCard.requestFocus();
                            mIdCard.setError("请输入身份证号码");
                        } else {
                            showProgressDialog("处理中...");
                            OrderLogic.createChargeMmd(channel, idCard, SignUpPayActivity.this);
                        }
                    } else {
                        showProgressDialog("处理中...");
                        OrderLogic.createCharge(channel, SignUpPayActivity.this);
                    }
                }
            });

            // Shows the ID card field only while the mmd channel is selected, matching the check
            // in the pay handler.
            mPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.mmd) {
                        mIdCardLayout.setVisibility(View.VISIBLE);
                    } else {
                        mIdCardLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //handle pay result
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {

            mPayWay.setEnabled(true);
            mPayNow.setEnabled(true);
            dismissProgressDialog();

            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                Log.e(TAG, JSON.toJSONString(data));
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息

                // A pay_result of "success" or "fail" opens PayResultActivity with
                // extra_pay_result 1 or 0. "processing" opens PayProgressActivity. "cancel" and
                // any other value leave the user on this screen.
                if ("success".equals(result)) {
                    ActivityUtils.startActivity(SignUpPayActivity.this, PayResultActivity.class, new HashMap<String, Object>() {{
                        put("extra_pay_result", 1);
                    }});//成功
                } else if ("fail".equals(result)) {
                    ActivityUtils.startActivity(SignUpPayActivity.this, PayResultActivity.class, new HashMap<String, Object>() {{
                        put("extra_pay_result", 0);
                    }});//失败
                } else if ("processing".equals(result)) {
                    ActivityUtils.startActivity(SignUpPayActivity.this, PayProgressActivity.class);
                }
                if ("cancel".equals(result)) {

                }
            }
        } else if (requestCode == 9000) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Maps the checked radio button to a channel name: alipay gives "alipay", wxpay gives "wx" and
     * mmd gives "mmdpay_wap". With no button checked it falls back to "wx".
     */
    public String getPayWay() {
        String channel = mPayWay.getCheckedRadioButtonId() == R.id.alipay ? "alipay" : (
                mPayWay.getCheckedRadioButtonId() == R.id.wxpay ? "wx" : (
                        (mPayWay.getCheckedRadioButtonId() == R.id.mmd ? "mmdpay_wap" : "wx")
                )
        );

        return channel;
    }

    @Override
    public void onCreateChargeSuccess(String charge) {
        Log.e(TAG, ">>>onCreateChargeSuccess");
        dismissProgressDialog();
        // The dialog is dismissed before Pingpp takes over. The payment result arrives later in
        // onActivityResult.
        Pingpp.createPayment(SignUpPayActivity.this, charge);
    }

    @Override
    public void onCreateChargeFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onCreateChargeFailure");
        dismissProgressDialog();
        // Re-enables the pay button so the user can try again, then shows the server's message.
        mPayNow.setEnabled(true);
        dismissProgressDialog();
        Toaster.showShort(SignUpPayActivity.this, errorMessage);
    }

    @Override
    public void onCreateChargeError(Exception error) {
        Log.e(TAG, ">>>onCreateChargeError");
        dismissProgressDialog();
        mPayNow.setEnabled(true);
        dismissProgressDialog();
        // The exception is handed to HandleErrorsLogic.def, which takes care of telling the user.
        HandleErrorsLogic.def(SignUpPayActivity.this, error);
    }

    /**
     * Asks for confirmation before leaving. "是" closes the dialog and finishes the activity; "否"
     * only closes the dialog and keeps the payment screen.
     */
    private void giveToPay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("提示");
        builder.setMessage("确定要放弃支付订单吗？≥︿≤");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }
}
