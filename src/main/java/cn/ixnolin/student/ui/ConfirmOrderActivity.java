package cn.ixnolin.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Coupon;
import cn.ixnolin.student.model.LCTheme;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class ConfirmOrderActivity extends BaseActivity implements OrderLogic.AddOrderCallback {
    public static final String TAG = ConfirmOrderActivity.class.getSimpleName();

    @ViewById(R.id.teacher_avatar)
    private RoundedImageView teacher_avatar;

    @ViewById(R.id.teacher_name)
    private TextView teacher_name;

    @ViewById(R.id.training_field)
    private TextView training_field;

    @ViewById(R.id.booking_class_hours)
    private TextView booking_class_hours;

    @ViewById(R.id.confirm_order)
    private Button confirm_order;

    /**
     * When this is null, an empty coupon code is sent with the order.
     */
    private Coupon mCoupon; // 本次订单使用的优惠券.

    private Teacher mTeacher;
    private User currentUser;
    private String booking_date;
    private String booking_time;
    private int quantity;
    private int orderPay;
    private List<LCTheme> selectTheme;

    private TrainField mTrainField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        mTeacher = Teacher.parseObject(getIntent().getStringExtra("extra_teacher"));
        currentUser = User.getCurrentUser();
        booking_date = getIntent().getStringExtra("extra_booking_date");
        booking_time = getIntent().getStringExtra("extra_booking_time");
        // If the class-hour count is absent from the intent, it defaults to 1.
        quantity = getIntent().getIntExtra("extra_booking_class_hours", 1);
        mTrainField = TrainField.parseObject(getIntent().getStringExtra("extra_booking_train_field"));
        // The selected themes arrive as a JSON array and are parsed into LCTheme objects, whose
        // codes are later joined for the request.
        selectTheme = JSON.parseArray(getIntent().getStringExtra("extra_booking_theme"), LCTheme.class);
        updateView();
        confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a teacher there is nothing to book; the blank summary says so.
                if (mTeacher == null) {
                    Toaster.showShort(ConfirmOrderActivity.this, "教练信息不完整！");
                    return;
                }
                // With no coupon, an empty string is sent rather than null.
                String coupon_code = "";
                if (mCoupon != null) {
                    coupon_code = mCoupon.getCode();
                }
                String theme = "";
                // Joins the theme codes with commas placed only between items, so codes A, B and C
                // become "A,B,C" and an empty list gives "".
                for (int i = 0; i < selectTheme.size(); i++) {
                    LCTheme t = selectTheme.get(i);
                    theme += t.getCode();
                    if (i < selectTheme.size() -1) {
                        theme += ",";
                    }
                }
                showProgressDialog("正在预约教练...");
                // The current location is taken from AppConfig at the moment of the click, and the
                // coach's tech type is sent along with the booking.
                OrderLogic.addOrder(mTeacher.getId(),
                        booking_date, booking_time, quantity,
                        mTrainField.getId(), coupon_code,
                        AppConfig.getLongitute(),
                        AppConfig.getLatitude(),
                        theme, mTeacher.getTech_type(),ConfirmOrderActivity.this);
            }
        });
    }

    private void updateView() {
        Teacher teacher = mTeacher;
        // Shows the hour count in a fixed pattern, so a quantity of 2 reads "2个学时".
        booking_class_hours.setText(String.format("%d个学时", quantity));
        if (teacher != null) {
            Log.e(TAG, JSON.toJSONString(teacher));
            ViewUtils.setTeacherAvatarUrl(teacher.getAvatar_thumb_url(), teacher_avatar);
            teacher_name.setText(teacher.getName());
            training_field.setText(mTrainField.getName());
        } else {
            // With no coach, every summary field is cleared, so the screen shows nothing that
            // could be mistaken for a booking.
            ViewUtils.setTeacherAvatarUrl("", teacher_avatar);
            teacher_name.setText("");
            training_field.setText("");
        }
        confirm_order.setText("立即预约");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9000 is the same request code passed when onAddOrderSuccess starts PayActivity, and
        // RESULT_OK from it closes this screen.
        if (requestCode == 9000) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onAddOrderSuccess(final Order order) {
        Log.e(TAG, JSON.toJSONString(order));
        dismissProgressDialog();
        //下单成功后，跳转支付界面
        ActivityUtils.startActivity(this, PayActivity.class, new HashMap<String, Object>() {
            {
                put("extra_order", order.toJSONString());
            }
        }, 9000);
        // RESULT_OK tells whichever screen started this one for a result that an order was
        // created, and finishing right away keeps this screen off the back stack.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAddOrderFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onAddOrderFailure");
        dismissProgressDialog();
        // The toast shows the server's text, and the button stays usable for another try.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onAddOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
