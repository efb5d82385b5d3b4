/*
 * Shows one order. It draws the order passed in the intent at once, then reloads it by id and
 * redraws it from the result. updateView is the one rendering path: it rebuilds the progress
 * fragment, fills the teacher, field, time and price views, binds the buttons to the current order
 * and picks which panels show from the order status. A user cancel goes through OrderLogic with
 * this activity as the callback. On success the current User's has_hour drops by the order
 * quantity, an HourChangedEvent is posted and the order reloads. A timeout from the progress
 * fragment cancels the order once, through a separate callback, with the same effects.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.LoaderActivity;
import cn.ixnolin.student.ui.fragment.OrderProgressFragment;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The loader takes no argument and yields a Result wrapping an Order. The activity is both the
 * callback for cancels the user starts and the timeout callback of its progress fragment.
 */
public class OrderDetailActivity extends LoaderActivity<Void, cn.ixnolin.student.model.Result<Order>>
        implements OrderLogic.CancelOrderCallback, OrderProgressFragment.TimeOutCallback {

    public static final String TAG = OrderDetailActivity.class.getSimpleName();

    /**
     * Replaced by a new instance on each updateView call that has an order.
     */
    private OrderProgressFragment orderProgressFragment;

    /**
     * The id passed to the loader. It is 0 when the intent carried no id, in which case onCreate
     * takes it from the passed order if there is one.
     */
    private int mOrderId;

    /**
     * The last order rendered. onCreate sets it from the intent and each successful load replaces
     * it. The cancel handlers read its quantity to adjust the user's hours.
     */
    private Order mOrder;

    /**
     * Set on the first timeout so that later timeout calls skip the cancel request.
     */
    private boolean mTimedOut;

    @ViewById(R.id.order_no)
    private TextView order_no;

    @ViewById(R.id.created_at)
    private TextView create_at;

    @ViewById(R.id.created_at_layout)
    private LinearLayout create_at_layout;

    @ViewById(R.id.rate)
    private RatingBar mRate;

    @ViewById(R.id.order_status)
    private TextView order_status;


    @ViewById(R.id.teacher_avatar)
    private RoundedImageView teacher_avatar;

    @ViewById(R.id.teacher_name)
    private TextView teacher_name;

    @ViewById(R.id.training_field)
    private TextView training_field;

    @ViewById(R.id.teacher_info_layout)
    private LinearLayout teacher_info_layout;

    @ViewById(R.id.call_teacher)
    private Button call_teacher;


    @ViewById(R.id.call_layout)
    private LinearLayout call_layout;


    @ViewById(R.id.amount)
    private TextView amount;

    @ViewById(R.id.promotion_amount)
    private TextView promotion_amount;

    @ViewById(R.id.sale_amount)
    private TextView sale_amount;

    @ViewById(R.id.cancel_order)
    private Button cancel_order;

    @ViewById(R.id.pay_layout)
    private LinearLayout pay_layout;
    @ViewById(R.id.pay_status)
    private TextView pay_status;

    @ViewById(R.id.pay_now)
    private Button pay_now;

    @ViewById(R.id.comment_order)
    private Button comment_order;

    @ViewById(R.id.contact_coach)
    private TextView mContackCoach;
    @ViewById(R.id.divide_line)
    private View mDivideLine;

    @ViewById(R.id.training_address)
    private TextView training_address;
    @ViewById(R.id.navigation)
    private ImageButton mNavigation;

    @ViewById(R.id.time_study)
    private TextView mTimeStudy;
    @ViewById(R.id.date_study)
    private TextView mDateStudy;

    @ViewById(R.id.week_study)
    private TextView mWeekStudy;

    @ViewById(R.id.duration_study)
    private TextView mStudyDuration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // The explicit id extra wins. The passed order's own id is used only when the id extra is
        // missing or 0.
        mOrderId = getIntent().getIntExtra("extra_order_id", 0);
        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        if (mOrderId == 0 && mOrder != null) {
            mOrderId = mOrder.getId();
        }
        // Draws the passed order right away so the screen is filled while the fresh copy loads.
        // With no passed order, updateView does nothing and the screen waits for the load.
        updateView();

        // Requests the order by mOrderId. If neither extra was given, the id is still 0 and that
        // is what gets requested.
        restartLoader();
    }

    @Override
    public cn.ixnolin.student.model.Result<Order> loadInBackground() throws Exception {
        // The Result carries a success flag, a message and the order. onLoadComplete consumes it.
        return OrderLogic.getOrderById(mOrderId);
    }

    @Override
    public void onLoadComplete(cn.ixnolin.student.model.Result<Order> data) {

        Log.e(TAG, ">>>onLoadComplete");

        // A null result leaves the screen as it is.
        if (data != null) {

            Log.e(TAG, JSON.toJSONString(data));

            if (data.isSuccess()) {
                mOrder = data.getData();
                // Keeps mOrderId in step with the loaded order so the next reload asks for the
                // same one.
                mOrderId = mOrder.getId();

                updateView();

            } else {
                // On failure the order drawn earlier stays on screen and only the returned message
                // is shown.
                Toaster.showShort(OrderDetailActivity.this, data.getMsg());
            }

        }
    }


    /**
     * First tries the map app through an intent URI. If that URI does not parse, or no installed
     * app can handle it, the same marker opens as a web map page. The name and address are
     * URL-encoded so that spaces or '&' cannot break the query. The coordinates are inserted as
     * the strings the field holds.
     */
    private void openNavigation(Order order) {
        final TrainField trainField = order.getTrain_field();
        String latitude = trainField.getLatitude();
        String longitude = trainField.getLongitude();
        String title = Uri.encode(trainField.getName());
        String content = Uri.encode(trainField.getAddress());
        try {
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + title + "&content=" + content + "&src=ExampleCompany|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
        } catch (URISyntaxException | ActivityNotFoundException e) {

            String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + title + "&content=" + content + "&output=html&src=" + "ExampleCompany|ExampleApp"; //将该marker的信息通过url发送到web地图
            Log.e("TRAIN", url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);  //启动调用
        }

    }

    private void updateView() {

        // Held in a final local so the listeners below act on the order from this call, even after
        // a reload replaces mOrder.
        final Order data = mOrder;

        if (data != null) {
            Log.e(TAG, ">>>DATA:" + data.toJSONString());

            // The fragment gets the status, the can_comment flag and the creation time. It reports
            // a timeout back through OnTimeOut.
            orderProgressFragment = OrderProgressFragment.newInstance(data.getStatus(), data.isCan_comment(), data.getCreated_at());
            FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.order_progress, orderProgressFragment);
            // The commit is posted to run after the current message. commitAllowingStateLoss
            // avoids the exception a plain commit throws once the activity state has been saved,
            // for example when a load finishes while the screen is in the background.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    transaction.commitAllowingStateLoss();
                }
            });
            order_status.setText(data.getStatus_word());
            if (data.getTeacher() != null) {
                mRate.setRating(data.getTeacher().getRate());
            }
            // For example, quantity 2 shows as "2个学时".
            mStudyDuration.setText(String.format("%d个学时", data.getQuantity()));
            mDateStudy.setText(DateUtils.toYyyyMMdd(data.getBook_time()));
            mWeekStudy.setText(DateUtils.getWeek(DateUtils.toMillis(data.getBook_time())));
            // The start adds 0 hours to book_time and the end adds quantity hours. So quantity 2
            // shows a range two hours wide.
            mTimeStudy.setText(DateUtils.addHourStr(data.getBook_time(), 0) + " - " + DateUtils.addHourStr(data.getBook_time(), data.getQuantity()));

            if (data.getTrain_field() != null) {
                // A missing address shows as empty text rather than "null".
                training_address.setText(data.getTrain_field().getAddress() != null ? data.getTrain_field().getAddress() : "");

                mNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation opens only when the scale animation ends, so the press
                        // feedback plays first.
                        AnimationSet animationSet = ViewUtils.setAnimationWithScale(v);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                openNavigation(data);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
            }

            if (data.getTeacher() != null) {

                final Teacher teacher = data.getTeacher();


                ViewUtils.setTeacherAvatarUrl(teacher.getAvatar_thumb_url(), teacher_avatar);

                teacher_name.setText(teacher.getName());
                // Uses placeholder text when the order has no training field.
                training_field.setText(String.valueOf(data.getTrain_field() == null ? "信息显示错误" : data.getTrain_field().getName()));

                mContackCoach.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OrderDetailActivity.this);
                        alertBuilder.setTitle("联系教练");
                        alertBuilder.setMessage("要现在立即联系教练吗？");
                        alertBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //调用系统拨号,传递电话号码
                                Uri uri = Uri.parse("tel:" + teacher.getMobile());
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_CALL);
                                i.setData(uri);
                                startActivity(i);
                            }
                        });
                        alertBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = alertBuilder.create();
                        dialog.show();
                    }
                });


                if (data.getTrain_field() != null) {
                    training_field.setText(String.valueOf(data.getTrain_field().getName()));
                }

            } else {
                // With no teacher, the avatar, name and field are cleared so values from an
                // earlier render do not remain.
                ViewUtils.setTeacherAvatarUrl("", teacher_avatar);
                teacher_name.setText("");
                training_field.setText("");
            }


            amount.setText(String.valueOf(data.getAmount()) + "元");
            promotion_amount.setText(String.valueOf(data.getPromotion_amount()) + "元");
            // The discount is cast to int and negated. A discount of 15.8 is truncated to 15 and
            // shown as "-15元".
            sale_amount.setText(String.valueOf(((int) data.getDiscount()) * -1 + "元"));

            cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OrderDetailActivity.this);
                    alertBuilder.setTitle("取消订单");
                    alertBuilder.setMessage("确定要取消该订单吗？");
                    alertBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog shown here is dismissed by each of the three
                            // cancel callbacks below.
                            showProgressDialog("正在取消订单...");
                            OrderLogic.cancelOrder(data.getId(), OrderDetailActivity.this);
                        }
                    });
                    alertBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alertBuilder.create();
                    dialog.show();
                }
            });

            pay_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the same two extras that onCreate reads, so the pay screen gets both
                    // the id and the full order JSON.
                    ActivityUtils.startActivity(OrderDetailActivity.this, PayActivity.class, new HashMap<String, Object>() {{
                        put("extra_order", data.toJSONString());
                        put("extra_order_id", data.getId());
                    }});
                }
            });

            comment_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startActivity(OrderDetailActivity.this, CommentTeacherActivity.class, new HashMap<String, Object>() {{
                        put("extra_order_id", data.getId());
                        put("extra_order", data.toJSONString());
                    }});
                }
            });

            order_no.setText(data.getOrder_no());
            create_at.setText(DateUtils.toYyyyMMdd_HHmmss(data.getCreated_at()));

            // These four views are hidden and the status label shown before the switch, because
            // updateView runs again after each reload and a previous status may have changed them.
            // Each case then reveals or hides only what its status needs. A status with no case
            // keeps these four hidden.
            ViewUtils.setGone(pay_layout, true);
            ViewUtils.setGone(call_layout, true);
            ViewUtils.setGone(pay_now, true);
            ViewUtils.setGone(comment_order, true);
            ViewUtils.setGone(order_status, false);
            switch (data.getStatus()) {
                // Status 1 shows the pay panel and the pay button, hides the status label and
                // shows the status word in pay_status instead.
                case 1:

                    ViewUtils.setGone(pay_layout, false);
                    ViewUtils.setGone(pay_now, false);
                    order_status.setVisibility(View.GONE);
                    pay_status.setText(data.getStatus_word());
                    break;
                // Status 2 shows the pay panel without the pay or comment buttons and colours the
                // status label red.
                case 2:

                    ViewUtils.setGone(pay_layout, false);
                    ViewUtils.setGone(comment_order, true);
                    ViewUtils.setGone(pay_now, true);
                    order_status.setTextColor(getResources().getColor(R.color.primaryOrderRed));
                    break;
                // Status 3 shows the comment button only when the order can be commented on. It
                // also hides the cancel button in that case.
                case 3:

                    order_status.setVisibility(View.GONE);
                    if (data.isCan_comment()) {
                        Log.e(TAG, ">>>haha" + data.isCan_comment());
                        pay_layout.setVisibility(View.VISIBLE);
                        comment_order.setVisibility(View.VISIBLE);
                        cancel_order.setVisibility(View.GONE);
                    }
                    break;
                // Status 4 keeps both panels hidden, as set above, and colours the status label
                // blue.
                case 4:

                    ViewUtils.setGone(pay_layout, true);
                    ViewUtils.setGone(call_layout, true);

                    order_status.setTextColor(getResources().getColor(R.color.primaryOrderBlue));
                    break;
                // Statuses 5 and 6 move the status into pay_status and hide the contact link and
                // its divider. Status 6 shows fixed text instead of the status word.
                case 5:
                    order_status.setVisibility(View.GONE);
                    pay_status.setVisibility(View.VISIBLE);
                    pay_status.setText(data.getStatus_word());
                    mDivideLine.setVisibility(View.GONE);
                    mContackCoach.setVisibility(View.GONE);
                    break;
                case 6:
                    order_status.setVisibility(View.GONE);
                    pay_status.setVisibility(View.VISIBLE);
                    pay_status.setText("已退款");
                    mDivideLine.setVisibility(View.GONE);
                    mContackCoach.setVisibility(View.GONE);
                    break;
                // For status 7, an accept_status of 2 turns the contact link into a grey,
                // non-clickable label with the busy icon. Any other accept_status hides the link
                // and its divider.
                case 7:
                    pay_status.setText(data.getStatus_word());
                    pay_status.setVisibility(View.VISIBLE);
                    order_status.setVisibility(View.GONE);
                    if (data.getAccept_status() == 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_teacher_busy);
                        // setCompoundDrawables draws using the drawable's bounds, so they must be
                        // set first or the icon would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                        mContackCoach.setCompoundDrawables(null, drawable, null, null);
                        mContackCoach.setTextColor(getResources().getColor(R.color.primaryOrderGray));
                        mContackCoach.setText(data.getStatus_word());
                        mContackCoach.setClickable(false);
                    } else {
                        mDivideLine.setVisibility(View.GONE);
                        mContackCoach.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }

    @Override
    public void onCancelOrderSuccess(int order_id) {
        Log.e(TAG, ">>>onCancelOrderSuccess");
        dismissProgressDialog();
        User currentUser = User.getCurrentUser();
        // The user's hours drop by the order quantity. For example, has_hour 10 with quantity 2
        // becomes 8, and the result is saved back as the current user.
        currentUser.setHas_hour(currentUser.getHas_hour() - mOrder.getQuantity());
        User.setCurrentUser(currentUser);
        // Notifies subscribers that the hour count changed. The reload then redraws the order in
        // its new status.
        EventBus.getDefault().post(new HourChangedEvent());
        restartLoader();
    }

    @Override
    public void onCancelOrderFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onCancelOrderFailure");
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onCancelOrderError(Exception error) {
        Log.e(TAG, ">>>onCancelOrderError");
        dismissProgressDialog();
        // Unexpected errors go to the shared error handler instead of a plain toast.
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void OnTimeOut() {

        //取消订单，过期没有支付，刷新界面
        pay_layout.setVisibility(View.GONE);
        // An order already expired when opened times out in both progress fragments (from the
        // intent and from the loaded order); it is cancelled only once.
        if (mTimedOut) return;
        // Set before the request, so a second timeout arriving while the request is pending is
        // also skipped.
        mTimedOut = true;
        // Uses its own callback rather than this activity. No progress dialog is involved, and
        // success adds a toast telling the user the payment timed out.
        OrderLogic.cancelOrder(mOrder.getId(), new OrderLogic.CancelOrderCallback() {
            @Override
            public void onCancelOrderSuccess(int order_id) {
                Log.e(TAG, ">>>onCancelOrderSuccess");
                User currentUser = User.getCurrentUser();
                currentUser.setHas_hour(currentUser.getHas_hour() - mOrder.getQuantity());
                User.setCurrentUser(currentUser);
                EventBus.getDefault().post(new HourChangedEvent());
                restartLoader();
                Toaster.showShort(OrderDetailActivity.this, "支付超时，请重新下单");
                restartLoader();
            }

            @Override
            public void onCancelOrderFailure(int errorCode, String errorMessage) {
                Log.e(TAG, ">>>onCancelOrderFailure");
                Toaster.showShort(OrderDetailActivity.this, errorMessage);
            }

            @Override
            public void onCancelOrderError(Exception error) {
                Log.e(TAG, ">>>onCancelOrderError");
                HandleErrorsLogic.def(OrderDetailActivity.this, error);
            }
        });
    }
}
