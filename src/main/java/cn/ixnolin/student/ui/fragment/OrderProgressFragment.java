/*
 * Draws a four-step booking progress bar (icons, connecting lines and labels) for one order's
 * status. For status 1 it also runs a countdown to 20 minutes after the order's creation time.
 * newInstance sets the status, comment flag and creation time directly on the instance, and
 * onViewCreated applies them through selectStatus. Statuses 5 to 7 switch steps 2 and 3 to a
 * cancel/refund path and hide step 4, and status 7 also hides step 3. The countdown ticks on a
 * java.util.Timer thread and passes each tick to a main-thread Handler that writes mm:ss. When the
 * countdown reaches zero the host activity's TimeOutCallback is called. onDestroyView cancels the
 * timer and drops pending messages.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseFragment;
import cn.ixnolin.student.util.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 预约流程
 */
public class OrderProgressFragment extends BaseFragment {

    public static final String TAG = OrderProgressFragment.class.getSimpleName();

    /**
     * 1,000 × 60 × 20 = 1,200,000 ms, the length of the countdown measured from createTime.
     */
    public static long TWENTY_MIN = 1_000L * 60 * 20;

    /**
     * 预约进度1
     */
    @ViewById(R.id.booking_schedule_1)
    private ImageView mBookingOne;

    /**
     * 预约进度(取消订单|已退款)2
     */
    @ViewById(R.id.booking_schedule_2)
    private ImageView mBookingTwo;

    /**
     * 预约进度(已确认|已退款)3
     */
    @ViewById(R.id.booking_schedule_3)
    private ImageView mBookingThree;

    /**
     * 预约进度(已评论)4
     */
    @ViewById(R.id.booking_schedule_4)
    private ImageView mBookingFour;

    /**
     * 预约进度线条1
     */
    @ViewById(R.id.booking_schedule_line_1)
    private View mLine1;

    /**
     * 预约进度线条2
     */
    @ViewById(R.id.booking_schedule_line_2)
    private View mLine2;

    /**
     * 预约进度线条3
     */
    @ViewById(R.id.booking_schedule_line_3)
    private View mLine3;

    /**
     * 预约进度1
     */
    @ViewById(R.id.text_1)
    private TextView mTextOne;

    /**
     * 预约进度(取消订单|已退款)2
     */
    @ViewById(R.id.text_2)
    private TextView mTextTwo;

    /**
     * 预约进度(已确认|已退款)3
     */
    @ViewById(R.id.text_3)
    private TextView mTextThree;

    /**
     * 预约进度(已评价)4
     */
    @ViewById(R.id.text_4)
    private TextView mTextFour;

    /**
     * 订单状态
     */
    private int mOrderStatus;

    /**
     * 是否评论
     */
    private boolean isComment;

    /**
     * Step 4 container, hidden in statuses 5, 6 and 7.
     */
    @ViewById(R.id.layout_4)
    private LinearLayout mLayoutFour;

    /**
     * Step 3 container, hidden only in status 7.
     */
    @ViewById(R.id.layout_3)
    private LinearLayout mLayoutThree;

    /**
     * createTime is only parsed when status 1 starts the countdown.
     */
    public static OrderProgressFragment newInstance(int mOrderStatus, boolean isComment, String createTime) {
        OrderProgressFragment mOrderProgress = new OrderProgressFragment();
        mOrderProgress.mOrderStatus = mOrderStatus;
        mOrderProgress.isComment = isComment;
        mOrderProgress.createTime = createTime;
        return mOrderProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the status given to newInstance once the view exists.
        selectStatus(mOrderStatus);
    }

    /**
     * 根据订单状态改变主题颜色和文字
     */
    private void selectStatus(int status) {
        Log.e(TAG, ">>>selectStatus");
        // Each case greys the lines, icons and labels of steps not yet reached and leaves the rest
        // as the layout sets them. A status with no case, such as 0, keeps the layout's look.
        switch (status) {
            // Only step 1 is reached, so all three lines and steps 2 to 4 are greyed, and the
            // countdown is shown and started.
            case 1:
                mLine1.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingTwo.setImageResource(R.mipmap.ic_booking_schedule_2);
                mBookingThree.setImageResource(R.mipmap.ic_booking_schedule_3);
                mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                mTextTwo.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mCountDownLayout.setVisibility(View.VISIBLE);
                // The only place the countdown starts, so it runs for status 1 alone.
                startCountDown();
                break;
            case 2:
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingThree.setImageResource(R.mipmap.ic_booking_schedule_3);
                mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                break;
            case 3:
                // Step 4 is greyed only when isComment is true. When it is false, step 4 keeps the
                // layout's look.
                if (isComment) {
                    mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                    mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                    mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                }

                break;
            // Uses the same visuals as status 2.
            case 4:
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mLine3.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingThree.setImageResource(R.mipmap.ic_booking_schedule_3);
                mBookingFour.setImageResource(R.mipmap.ic_booking_schedule_4);
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextFour.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                break;
            case 5:
                mLayoutFour.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mLine2.setBackgroundColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mBookingTwo.setImageResource(R.mipmap.ic_booking_cancel_pre);
                mBookingThree.setImageResource(R.mipmap.ic_booking_refund);
                mTextThree.setTextColor(getActivity().getResources().getColor(R.color.primaryOrderGray));
                mTextTwo.setText("\u53d6\u6d88\u8ba2\u5355");
                mTextThree.setText("\u5df2\u9000\u6b3e");
                break;
            case 6:
                mLayoutFour.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mBookingTwo.setImageResource(R.mipmap.ic_booking_cancel_pre);
                mBookingThree.setImageResource(R.mipmap.ic_booking_refund_pre);
                mTextTwo.setText("\u53d6\u6d88\u8ba2\u5355");
                mTextThree.setText("\u5df2\u9000\u6b3e");
                break;
            // Two-step cancel path: only steps 1 and 2 stay visible.
            case 7:
                mLayoutFour.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
                mLayoutThree.setVisibility(View.GONE);
                mBookingTwo.setImageResource(R.mipmap.ic_booking_cancel_pre);
                mTextTwo.setText("\u53d6\u6d88\u8ba2\u5355");
                break;
        }
    }

    /**
     * 订单提交时间
     */
    private String createTime;

    /**
     * 倒计时
     */
    @ViewById(R.id.count_down_layout)
    private LinearLayout mCountDownLayout;

    /**
     * 倒计时文本
     */
    @ViewById(R.id.count_down)
    private TextView mCountDown;

    private Timer timer;

    private Handler handler;

    /**
     * Remaining milliseconds. The timer thread writes it and the handler reads it on the main
     * thread.
     */
    private long count;

    private String min;

    private String sec;

    private TimerTask task;

    /**
     * The host activity, cast in startCountDown. Called once the count reaches zero or has already
     * passed.
     */
    private TimeOutCallback callback;

    private void startCountDown() {
        // A new Timer for each call. onDestroyView and the final tick cancel it.
        timer = new Timer();
        /*订单提交后已过去的时间*/
        long offset = System.currentTimeMillis() - DateUtils.toMillis(createTime);
        // An order created 5 minutes ago gives an offset of 300,000 and a count of 900,000 ms,
        // that is 15:00.
        count = TWENTY_MIN - offset;
        // Throws ClassCastException if the host activity does not implement TimeOutCallback.
        callback = (TimeOutCallback) getActivity();
        // If the order has already expired, the callback fires at once on the calling thread. No
        // task is scheduled, so the Timer just created is cancelled at once.
        if (offset >= TWENTY_MIN) {
            timer.cancel();
            callback.OnTimeOut();
            mCountDown.setText("00:00");
        } else {
            // Created here on the calling main thread, so handleMessage can touch the views while
            // the TimerTask cannot.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // For count 65,000: min 65,000 / 60,000 = 1, padded to "01"; sec (65 % 60) =
                    // 5, padded to "05"; shown as "01:05".
                    min = String.valueOf(count / 60_000L);
                    if (Integer.valueOf(min) < 10) {
                        min = "0" + min;
                    }
                    sec = String.valueOf((count / 1_000L) % 60L);
                    if (Integer.valueOf(sec) < 10) sec = "0" + sec;
                    mCountDown.setText(String.format("%s:%s", min, sec));
                    // Ordinary ticks come from Message.obtain with what 0. Only the final message
                    // sent with what 1 fires the callback.
                    if (msg.what == 1) callback.OnTimeOut();
                }
            };
            // While a task already exists, no second one is scheduled.
            if (null == task) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // The first run fires at once, so a count of 900,000 first shows 899,000,
                        // which is 14:59.
                        count -= 1_000L;
                        // Below one second, the count is clamped to 0 and the task cancels itself
                        // and its Timer; the handler then runs OnTimeOut on the main thread.
                        if (count < 1_000L) {
                            count = 0;
                            task.cancel();
                            timer.cancel();
                            // On the final tick two messages go out: this what-1 one and the
                            // ordinary one below. Both show 00:00, and only the first calls
                            // OnTimeOut.
                            handler.sendEmptyMessage(1);
                            task = null;
                        }
                        Message message = Message.obtain();
                        handler.sendMessage(message);
                    }
                };
                // First run immediately, then every 1,000 ms until the task cancels itself.
                timer.schedule(task, 0, 1_000);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A replaced fragment's countdown stops here, so only the current one can time out.
        if (timer != null) timer.cancel();
        // Drops queued tick messages so no text update or OnTimeOut runs after the view is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Implemented by the host activity. startCountDown casts getActivity() to this type.
     */
    public interface TimeOutCallback {
        /**
         * 超时回调接口
         */
        void OnTimeOut();
    }
}
