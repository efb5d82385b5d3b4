/*
 * Shows one order passed as a JSON string under extra_order: subject, note, amounts, order number
 * and creation time. The pay button hands the same order, serialized again, to PayActivity. The
 * cancel button asks for confirmation and then calls OrderLogic.cancelOrder behind a progress
 * dialog. Success posts an HourChangedEvent on the default EventBus, failure shows the server's
 * message, and an exception goes to HandleErrorsLogic.def.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DateUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ProductOrderDetailActivity extends BaseActivity {
    public static final String TAG = ProductOrderDetailActivity.class.getSimpleName();
    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;
    @ViewById(R.id.name)
    private TextView mName;
    @ViewById(R.id.description)
    private TextView mDesctiption;
    @ViewById(R.id.total_count)
    private TextView mTotalCount;
    @ViewById(R.id.pay_discount)
    private TextView mPayDiscount;
    @ViewById(R.id.actual_pay)
    private TextView mActualPay;
    @ViewById(R.id.order_no)
    private TextView mOrderNo;
    @ViewById(R.id.created_at)
    private TextView mCreateAt;
    @ViewById(R.id.goto_pay)
    private Button mGotoPay;
    @ViewById(R.id.cancel_order)
    private Button mCancelOrder;
    private Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_order_detail);

        // Parsed once here; both button handlers read this field.
        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        // Filled before the listeners are attached; a null order leaves every view as the layout
        // defines it.
        updateView(mOrder);
        mGotoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is serialized again on each tap, so PayActivity gets the same data
                // this screen parsed.
                ActivityUtils.startActivity(ProductOrderDetailActivity.this, PayActivity.class, new HashMap<String, Object>() {{
                    put("extra_order", mOrder.toJSONString());
                }});
            }
        });
        mCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
    }

    private void updateView(Order order) {
        if (order != null) {
            // The avatar is always the launcher icon and does not depend on the order.
            mAvatar.setImageResource(R.mipmap.ic_launcher);
            mName.setText(order.getSubject());
            mDesctiption.setText(order.getNote());
            // Amount, discount and the actual pay (the final amount) are shown as they are with a
            // 元 suffix. No arithmetic is done here.
            mTotalCount.setText(String.format("%s元", order.getAmount()));
            mPayDiscount.setText(String.format("%s元", order.getDiscount()));
            mActualPay.setText(String.format("%s元", order.getAmount()));
            mOrderNo.setText(order.getOrder_no());
            // The creation time is formatted by DateUtils.toYyyyMMdd_HHmmss.
            mCreateAt.setText(DateUtils.toYyyyMMdd_HHmmss(order.getCreated_at()));
        }
    }

    /**
     * Nothing is sent to the server until the user picks the positive button.
     */
    private void cancelOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消订单");
        builder.setMessage("确定要取消该订单吗？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each of the three callbacks below dismisses this dialog, so it closes whatever
                // the outcome.
                showProgressDialog("正在取消订单...");
                OrderLogic.cancelOrder(mOrder.getId(), new OrderLogic.CancelOrderCallback() {
                    @Override
                    public void onCancelOrderSuccess(int order_id) {
                        Log.e(TAG, ">>>onCancelOrderSuccess");
                        dismissProgressDialog();
                        // Listeners subscribed to HourChangedEvent are notified; this screen
                        // itself stays open and unchanged.
                        EventBus.getDefault().post(new HourChangedEvent());
                    }

                    @Override
                    public void onCancelOrderFailure(int errorCode, String errorMessage) {
                        Log.e(TAG, ">>>onCancelOrderFailure");
                        dismissProgressDialog();
                        Toaster.showShort(ProductOrderDetailActivity.this, errorMessage);
                    }

                    @Override
                    public void onCancelOrderError(Exception error) {
                        Log.e(TAG, ">>>onCancelOrderError");
                        dismissProgressDialog();
                        HandleErrorsLogic.def(ProductOrderDetailActivity.this, error);
                    }
                });
            }
        });
        // Declining only closes the dialog; the order is left as it is.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
