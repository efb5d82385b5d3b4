/*
 * Shows the order passed in as JSON under "extra_order" and takes the student through paying it
 * with the Ping++ SDK. Tapping the pay button asks the server for a charge through
 * OrderLogic.createCharge, using the order id and the selected channel. One of the three
 * CreateChargeCallback methods answers. On success the charge string goes to Pingpp.createPayment,
 * and the outcome comes back in onActivityResult under Pingpp.REQUEST_CODE_PAYMENT. A successful
 * payment opens PayCompletelyActivity with request code 9000. When that screen returns RESULT_OK,
 * this activity finishes too, so the user never lands back on a paid order.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

// 支付
public class PayActivity extends BaseActivity implements OrderLogic.CreateChargeCallback {
    public static final String TAG = PayActivity.class.getSimpleName();

    /**
     * Added to 8000, this gives 9000, the request code used to start PayCompletelyActivity. Do not
     * confuse it with Pingpp.REQUEST_CODE_PAYMENT, which tags the SDK's payment result.
     */
    public static final int REQUEST_CODE_PAYMENT = 1000;

    /**
     * Fallback value when the intent carries no "extra_pay_from" extra.
     */
    public static final int PAY_FROM_ORDER = 0;

    @ViewById(R.id.total_count)
    private TextView mTotalCount;
    @ViewById(R.id.pay_discount)
    private TextView mPayDiscount;
    @ViewById(R.id.actual_pay)
    private TextView mActualPay;
    @ViewById(R.id.pay_way)
    private RadioGroup mPayWay;
    @ViewById(R.id.pay_now)
    private Button mPayNow;

    @ViewById(R.id.booking_class_hours)
    private TextView mBookingHours;
    @ViewById(R.id.price)
    private TextView mPrice;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.description)
    private TextView mDesctiption;
    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;

    /**
     * Parsed once in onCreate; the view setup, the pay click and the result handling all read this
     * same instance.
     */
    private Order mOrder;

    private int mPayFrom = PAY_FROM_ORDER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        mPayFrom = getIntent().getIntExtra("extra_pay_from", PAY_FROM_ORDER);

        User user = User.getCurrentUser();
        // For TYPE_BAOGUO users the payment UI is never filled in: the completion screen opens at
        // once with the order and the same 9000 request code, so its RESULT_OK still finishes this
        // activity.
        if (user != null && user.getType() == User.TYPE_BAOGUO) {
            ActivityUtils.startActivity(PayActivity.this, PayCompletelyActivity.class, new HashMap<String, Object>() {{
                put("extra_order", mOrder.toJSONString());
            }}, REQUEST_CODE_PAYMENT + 8000);
        } else {
            updateView();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow asks for confirmation instead of leaving at once.
                giveToPay();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateView() {
        if (mOrder != null) {
            Log.e("PayActivity", mOrder.toJSONString());
            // An order without a teacher uses the order's own subject and note, shows the launcher
            // icon, and hides the price and hours rows, which only make sense for teacher
            // bookings.
            if (mOrder.getTeacher() == null) {
                mAvatar.setImageResource(R.mipmap.ic_launcher);
                mName.setText(mOrder.getSubject());
                mDesctiption.setText(mOrder.getNote());
                mTotalCount.setText(String.format("%s元", mOrder.getAmount()));
                mPayDiscount.setText(String.format("%s元", mOrder.getDiscount()));
                // The actual-pay row shows the same amount as the total; the discount is displayed
                // separately and is not subtracted here.
                mActualPay.setText(String.format("%s元", mOrder.getAmount()));
                mPrice.setVisibility(View.GONE);
                mBookingHours.setVisibility(View.GONE);
            } else {
                Teacher teacher = mOrder.getTeacher();
                ViewUtils.setGone(mAvatar, false);
                ViewUtils.setTeacherAvatarUrl(teacher.getAvatar_thumb_url(), mAvatar);
                mName.setText(teacher.getName());
                mPrice.setText(String.valueOf(teacher.getPrice()) + "元/时");
                // The training-field description is set only when the order carries one; otherwise
                // the layout's default text stays.
                if (mOrder.getTrain_field() != null) {
                    mDesctiption.setText(mOrder.getTrain_field().getName());
                }
                mBookingHours.setText(mOrder.getQuantity() + "小时");
                mTotalCount.setText(mOrder.getAmount() + "元");
                mPayDiscount.setText(mOrder.getDiscount() + "元");
                mActualPay.setText(mOrder.getAmount() + "元");
            }

            mPayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int orderId = mOrder.getId();
                    String channel = getPayWay();
                    // Both controls are disabled before the asynchronous request so that a second
                    // tap cannot start another charge while one is pending. They are re-enabled in
                    // onActivityResult or in the failure callbacks.
                    mPayWay.setEnabled(false);
                    mPayNow.setEnabled(false);
                    showProgressDialog("处理中...");
                    OrderLogic.createCharge(String.valueOf(orderId), channel, PayActivity.this);
                }
            });

            // Only status 101 triggers the setInvisible call on the pay button; every other status
            // leaves it as laid out.
            switch (mOrder.getStatus()) {
                case 101:
                    ViewUtils.setInvisible(mPayNow, false);
                    break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The controls come back and the dialog closes whatever the payment outcome, as soon
            // as the SDK screen returns.
            mPayWay.setEnabled(true);
            mPayNow.setEnabled(true);
            dismissProgressDialog();

            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                // The SDK reports "success", "fail" or "cancel". On success, HourChangedEvent lets
                // subscribers refresh before the completion screen opens. On failure,
                // PayResultActivity shows the failure view, and its retry button simply returns
                // here. On cancel nothing more happens, and the user can tap pay again.
                if ("success".equals(result)) {
                    EventBus.getDefault().post(new HourChangedEvent()); // 完成
                    ActivityUtils.startActivity(PayActivity.this, PayCompletelyActivity.class, new HashMap<String, Object>() {{
                        put("extra_order", mOrder.toJSONString());
                    }}, REQUEST_CODE_PAYMENT + 8000);
                } else if ("fail".equals(result)) {
                    ActivityUtils.startActivity(PayActivity.this, PayResultActivity.class, new HashMap<String, Object>() {{
                        put("extra_pay_result", PayResultActivity.PAY_FAILTURE);
                    }});
                } else if ("cancel".equals(result)) {
                }
            }
        } else if (requestCode == REQUEST_CODE_PAYMENT + 8000 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * @return 支付方式
     */
    public String getPayWay() {
        // The Alipay radio maps to "alipay"; any other selection, including none, yields "wx".
        return mPayWay.getCheckedRadioButtonId() == R.id.alipay
                ? "alipay"
                : (mPayWay.getCheckedRadioButtonId() == R.id.wxpay ? "wx" : "wx");
    }

    @Override
    public void onCreateChargeSuccess(String charge) {
        Intent intent = new Intent();
        dismissProgressDialog();
        // Hands the server-signed charge to the SDK, which opens its own payment screen and
        // reports back through onActivityResult.
        com.pingplusplus.android.Pingpp.createPayment(this, charge);
    }

    @Override
    public void onCreateChargeFailure(int errorCode, String errorMessage) {
        // Shows the server's error text and re-enables the pay button so the user can try again.
        dismissProgressDialog();
        mPayNow.setEnabled(true);
        dismissProgressDialog();
        Toaster.showShort(PayActivity.this, errorMessage);
    }

    @Override
    public void onCreateChargeError(Exception error) {
        // Exceptions go to the shared handler instead of a raw toast; the pay button is re-enabled
        // for a retry.
        dismissProgressDialog();
        mPayNow.setEnabled(true);
        dismissProgressDialog();
        HandleErrorsLogic.def(PayActivity.this, error);
    }

    /**
     * Confirms before abandoning payment; "是" finishes the activity, while "否" only closes the
     * dialog and keeps the order on screen.
     */
    private void giveToPay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要放弃支付订单吗？≥︿≤");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PayActivity.this.finish();
            }
        });
        builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 创建对话框
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
