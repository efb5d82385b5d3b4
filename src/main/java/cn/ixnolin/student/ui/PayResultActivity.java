/*
 * Shows the outcome of a payment, chosen by the "extra_pay_result" extra. Success marks the cached
 * user's status flag and offers the way home, announced with SignUpProductEvent. Failure shows a
 * retry button that simply closes this screen.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.SignUpProductEvent;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付结果详情
 */
public class PayResultActivity extends BaseActivity {
    public static final String TAG = PayResultActivity.class.getSimpleName();

    public static final int PAY_SUCCCESS = 1;
    public static final int PAY_FAILTURE = 0;

    @ViewById(R.id.control)
    private Button mControl;
    @ViewById(R.id.layout_bg)
    private ImageView mLayoutBg;
    @ViewById(R.id.pay_message)
    private TextView mPayMessage;
    @ViewById(R.id.pay_restart)
    private Button mPayRestart;

    private int payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        // A missing extra defaults to PAY_FAILTURE, so the failure view is shown unless success is
        // passed explicitly.
        payResult = getIntent().getIntExtra("extra_pay_result", PAY_FAILTURE);

        if (payResult == PAY_SUCCCESS) {
            mLayoutBg.setImageResource(R.mipmap.ic_pay_success_bg);
            mPayMessage.setText("恭喜你支付成功\n马上开启你的学车新体验吧！");
            // 修改状态值
            User user = User.getCurrentUser();
            // The status flag is set to 1 and saved to the cached user, so later reads of the
            // current user see the change.
            user.setStatus_flag(1);
            User.setCurrentUser(user);
        } else {
            mLayoutBg.setImageResource(R.mipmap.ic_pay_failure_bg);
            mPayMessage.setText("抱歉，支付失败了！\n别着急，试试重新支付一下吧~");
            mPayRestart.setVisibility(View.VISIBLE);
        }

        mControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.goHome(PayResultActivity.this, HomeActivity.class);
                // SignUpProductEvent is posted after navigating home, so its subscribers can react
                // to the completed payment.
                EventBus.getDefault().post(new SignUpProductEvent());
            }
        });

        mPayRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only closes this screen, returning to whatever started it; in
                // PayActivity's case the pay controls are already enabled again.
                finish();
            }
        });
    }

    /** 返回的按钮进行监听*/
    @Override
    public void onBackPressed() {
        // Only a success result redirects home and posts the event before the screen closes; after
        // a failure, back behaves like retry.
        if (payResult == PAY_SUCCCESS) {
            ActivityUtils.goHome(PayResultActivity.this, HomeActivity.class);
            EventBus.getDefault().post(new SignUpProductEvent());
        }
        super.onBackPressed();
    }
}
