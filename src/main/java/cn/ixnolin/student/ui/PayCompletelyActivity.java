/*
 * Confirms a paid booking: it shows the teacher, training field and time range from the order JSON
 * in "extra_order", and credits the order's hours to the cached current user. From here the user
 * can call the teacher, cancel the order or go home. Cancelling takes the hours back off. Both
 * back navigation and a successful cancel set RESULT_OK, which makes PayActivity, the caller using
 * request code 9000, finish as well.
 */
package cn.ixnolin.student.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 预约完成
 */
public class PayCompletelyActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.avatar)
    private RoundedImageView avatar;            // 教练头像
    @ViewById(R.id.name)
    private TextView name;                      // 教练姓名
    @ViewById(R.id.training_field)
    private TextView training_field;            // 训练场地
    @ViewById(R.id.booking_time)
    private TextView booking_time;              // 预约时间
    @ViewById(R.id.call_teacher)
    private ImageButton call_teacher;           // 联系教练
    @ViewById(R.id.cancel)
    private Button cancel;                      // 取消预约
    @ViewById(R.id.back_home)
    private Button mBackHome;

    private Order mOrder;
    /**
     * Set only when the order has a teacher; the whole detail view depends on it.
     */
    private Teacher mTeacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_completely);

        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        if (mOrder != null) {
            if (mOrder.getTeacher() != null)
                mTeacher = mOrder.getTeacher();
        }

        // Without both an order and a teacher, only an error toast appears and no click listeners
        // are attached, so the buttons do nothing.
        if (mOrder != null && mTeacher != null) {
            ViewUtils.setImageUrl(mTeacher.getAvatar_thumb_url(), avatar);
            name.setText(mTeacher.getName());
            if ( mOrder.getTrain_field()!=null ) {
                training_field.setText(mOrder.getTrain_field().getName());
            }
            if (TextUtils.isEmpty(mOrder.getBook_time()) == false) {
                // The booking time is expected as an ISO-like timestamp with milliseconds and a
                // zone offset.
                Date bookTime = DateUtils.parse("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", mOrder.getBook_time());
                String bookingTimeStr = DateUtils.format("M月d日 HH:mm", bookTime);
                // 增加结束时间
                bookTime.setHours(bookTime.getHours() + mOrder.getQuantity());
                // The end time is the start plus getQuantity() hours, using Date's lenient
                // arithmetic. A 09:00 start with quantity 2 reads "09:00 - 11:00". A 23:00 start
                // with quantity 2 rolls over and shows "01:00".
                bookingTimeStr += " - ";
                bookingTimeStr += DateUtils.format("HH:mm", bookTime);
                booking_time.setText(bookingTimeStr);
            }

            call_teacher.setOnClickListener(this);
            cancel.setOnClickListener(this);
            mBackHome.setOnClickListener(this);

            // 增加小时数（只在首次创建时加，重建时已经加过）
            User user = User.getCurrentUser();
            // The credit changes only the locally cached user, saved through setCurrentUser.
            // HourChangedEvent tells other screens to re-read the hour balance.
            if (savedInstanceState == null && user != null) {
                user.setHas_hour(user.getHas_hour() + mOrder.getQuantity());
                User.setCurrentUser(user);
                EventBus.getDefault().post(new HourChangedEvent());
            }
        } else {
            Toaster.showShort(PayCompletelyActivity.this, R.string.error_unknown);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回按钮的监听
     */
    @Override
    public void onBackPressed() {
        // RESULT_OK reaches PayActivity's handler for request code 9000 and makes it finish, so
        // going back skips the already-paid payment screen.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_teacher:
                callTeacher();
                break;
            case R.id.back_home:
                // The home button leaves through goHome without setting a result.
                ActivityUtils.goHome(this, HomeActivity.class);
                break;
            case R.id.cancel:
                clickCancel();
                break;
        }
    }

    private void callTeacher() {
        // If the order has no teacher, tapping call does nothing.
        Teacher teacher = mOrder.getTeacher();

        if (teacher != null) {
            String name = teacher.getName();
            final String phoneNumber = teacher.getMobile();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("联系教练");
            builder.setMessage("要现在立即联系" + name + "吗？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //调用系统拨号功能
                    Uri uri = Uri.parse("tel:" + phoneNumber);
                    Intent intent = new Intent();
                    // ACTION_CALL places the call directly instead of opening the dialer. Android
                    // allows this only when the app holds the CALL_PHONE permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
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

    /**
     * 取消预约
     */
    private void clickCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消订单");
        builder.setMessage("确定要取消该订单吗？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel request is asynchronous; the progress dialog stays up until one of
                // the three callbacks answers.
                showProgressDialog("正在取消订单...");
                OrderLogic.cancelOrder(mOrder.getId(), new OrderLogic.CancelOrderCallback() {
                    @Override
                    public void onCancelOrderSuccess(int order_id) {
                        dismissProgressDialog();
                        Toaster.showShort(PayCompletelyActivity.this, "取消订单成功");
                        // 减小小时数
                        User user = User.getCurrentUser();
                        if (user != null) {
                            // This subtracts exactly the quantity credited in onCreate, so a
                            // cancelled booking leaves the balance where it was before payment.
                            user.setHas_hour(user.getHas_hour() - mOrder.getQuantity()); // 恢复时长
                            User.setCurrentUser(user);
                        }
                        EventBus.getDefault().post(new HourChangedEvent());
                        // RESULT_OK makes the calling PayActivity close too, so the user does not
                        // return to the cancelled order's payment screen.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCancelOrderFailure(int errorCode, String errorMessage) {
                        // On failure or error the screen stays open with the order unchanged, so
                        // cancelling can be tried again.
                        dismissProgressDialog();
                        Toaster.showShort(PayCompletelyActivity.this, errorMessage);
                    }

                    @Override
                    public void onCancelOrderError(Exception error) {
                        dismissProgressDialog();
                        HandleErrorsLogic.def(PayCompletelyActivity.this, error);
                    }
                });
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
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
