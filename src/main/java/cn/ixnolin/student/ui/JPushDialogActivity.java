/*
 * Shows a received push message as an alert dialog over an otherwise empty activity, parsing the
 * message from the JSON in the intent extra and finishing at once if that gives nothing. The
 * dialog is built in onCreate and shown in onResume. Either button, or any other dismissal,
 * finishes the activity with no transition animation. Confirming an order reminder or cancellation
 * first opens that order's details.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.ixnolin.student.R;
import cn.ixnolin.student.model.JPushMessage;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class JPushDialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null result means there is nothing to show, so the activity finishes without creating
        // a dialog.
        final JPushMessage jPushMessage = JSON.parseObject(getIntent().getStringExtra("extra_jpush_message"), JPushMessage.class);

        if (jPushMessage == null) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(jPushMessage.getMsg());
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Dismissing also fires onDismiss below, which finishes the activity as well.
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }

                    // Only order reminders and cancellations lead anywhere on confirm; putting the
                    // constant first keeps a null type from throwing.
                    if ("order_remind".equals(jPushMessage.getType()) || "order_cancel".equals(jPushMessage.getType())) {
                        ActivityUtils.startActivity(JPushDialogActivity.this, OrderDetailActivity.class, new HashMap<String, Object>() {
                            {
                                put("extra_order_id", jPushMessage.getOrder_id());
                            }
                        });
                    }
                    JPushDialogActivity.this.finish();
                    // Turns off the closing animation so the empty activity disappears without a
                    // visible transition.
                    overridePendingTransition(0, 0);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                    JPushDialogActivity.this.finish();
                    overridePendingTransition(0, 0);
                }
            });

            mAlertDialog = builder.create();
            mAlertDialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null only when onCreate finished early because no message was parsed.
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing goes with the activity, without finishing it again.
        if (mAlertDialog != null) {
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
        overridePendingTransition(0, 0);
    }
}
