/*
 * Lets a student rate and comment on the coach of a finished order. The order arrives as JSON in
 * the "extra_order" extra, its coach fills a summary card through bind, and the submit button
 * sends the rating through OrderLogic.commentOrder with this activity as the callback. A progress
 * dialog is shown before that request and dismissed in each of the three callbacks. On success the
 * inputs lock, an EvaluateFinishedEvent is posted on the default EventBus, and the submit row
 * gives way to a row for booking again or going home. A rating below five also opens a dialog that
 * can lead to FeedbackActivity.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.ActivityUtils;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.EvaluateFinishedEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CommentTeacherActivity extends BaseActivity implements OrderLogic.CommentOrderCallback {
    @ViewById(R.id.ok)
    private Button mOk;

    /**
     * The student's own rating input, which is submitted; the separate rate field further down
     * only displays the coach's existing rating.
     */
    @ViewById(R.id.comment_rate)
    private RatingBar mRate;

    @ViewById(R.id.content)
    private EditText mContent;

    @ViewById(R.id.anonymous)
    private CheckBox mAnonymous;

    @ViewById(R.id.avatar)
    private RoundedImageView avatar;

    @ViewById(R.id.name)
    private TextView name;

    @ViewById(R.id.price)
    private TextView price;

    @ViewById(R.id.training_field)
    private TextView training_field;

    @ViewById(R.id.profile)
    private TextView profile;

    @ViewById(R.id.rest)
    private TextView rest;

    @ViewById(R.id.rate)
    private RatingBar rate;

    @ViewById(R.id.teach_number)
    private TextView teach_number;

    /**
     * ok_layout holds the submit button and done_layout holds the follow-up buttons;
     * onCommentOrderSuccess swaps which one is visible.
     */
    @ViewById(R.id.ok_layout)
    private LinearLayout ok_layout;

    @ViewById(R.id.done_layout)
    private LinearLayout done_layout;

    @ViewById(R.id.book_again)
    private Button book_again;

    @ViewById(R.id.back_home)
    private Button back_home;
    private Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_teacher);

        // If parsing yields no order, the screen closes before any view is bound or any listener
        // is set, because everything below dereferences mOrder.
        mOrder = Order.parseObject(getIntent().getStringExtra("extra_order"));
        if (mOrder == null) {
            finish();
            return;
        }

        bind(mOrder.getTeacher());

        mRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only a change made by the user is corrected, so dragging the stars down to zero
                // snaps back to one star and a zero rating cannot be left in place by the user.
                if (fromUser && rating == 0) {
                    mRate.setRating(1f);
                }
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int order_id = mOrder.getId();
                String content = mContent.getText().toString();
                // The cast truncates, so a rating of 3.5 stars is sent as 3.
                int rate = (int) mRate.getRating();
                // The anonymity choice is sent as an int flag, 1 when the box is checked and 0
                // otherwise.
                int anonymous = 0;
                if (mAnonymous.isChecked()) {
                    anonymous = 1;
                }

                // An empty comment blocks the request; the error is shown on the field and the
                // keyboard is opened so the user can type straight away.
                if (TextUtils.isEmpty(content)) {
                    ViewUtils.setError(mContent, getString(R.string.error_required_comment_content));
                    Keyboard.showSoftInput(mContent);
                } else {
                    showProgressDialog("正在评价教练...");
                    // The coach id is read from the order itself rather than from its nested
                    // Teacher object.
                    OrderLogic.commentOrder(mOrder.getTeacher_id(), order_id, content, rate, anonymous, CommentTeacherActivity.this);
                }
            }
        });

        book_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Teacher data = mOrder.getTeacher();
                // The double-brace initializer builds the extras map; data is final so the
                // anonymous map subclass can capture it.
                ActivityUtils.startActivity(CommentTeacherActivity.this, TeacherDetailActivity.class, new HashMap<String, Object>() {{
                    put("extra_teacher_id", data.getId());
                    put("extra_teacher", data.toJSONString());
                }});
                // Closing here keeps the finished comment screen off the back stack once the
                // coach's page is open.
                finish();
            }
        });

        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the app's own ActivityUtils from the util package, not the imported
                // blankapp one.
                cn.ixnolin.student.util.ActivityUtils.backHomeActivity();
            }
        });
    }

    /**
     * Fills the coach card. The training field comes from the order rather than the coach, and a
     * fixed error text is shown when the order has none.
     */
    public void bind(Teacher data) {
        name.setText(data.getName());
        price.setText(String.format("%d元/时", data.getPrice()));
        training_field.setText(mOrder.getTrain_field() == null ? "信息显示错误" : mOrder.getTrain_field().getName());
        profile.setText(data.getProfile());
        rate.setRating(data.getRate());
        teach_number.setText(String.format("已教%d学时", data.getHas_hour()));
        ViewUtils.setTeacherAvatarUrl(data.getAvatar_thumb_url(), avatar);

        profile.setVisibility(View.GONE);
        teach_number.setVisibility(View.VISIBLE);
        // This call overrides the VISIBLE set just above, so a coach with 0 taught hours has the
        // hour count hidden, while 12 hours shows it.
        ViewUtils.setGone(teach_number, data.getHas_hour() == 0);

        // 隐藏数据
        ViewUtils.setInvisible(price, true);
        // Price is made invisible, so it keeps its space, while rest is removed from the layout
        // entirely.
        ViewUtils.setGone(rest, true);
    }

    @Override
    public void onCommentOrderSuccess() {
        dismissProgressDialog();

        // The rating and text are frozen so the screen keeps showing exactly what was submitted.
        mContent.setEnabled(false);
        mRate.setEnabled(false);

        // Lets any other screen subscribed on the default bus react to the finished evaluation.
        EventBus.getDefault().post(new EvaluateFinishedEvent());

        ViewUtils.setGone(done_layout, false);
        ViewUtils.setGone(ok_layout, true);

        // 评价不满意，则请弹出对话框
        if (mRate.getRating() >= 5) return;

        // Only ratings under five reach this point; for example, a 4-star rating opens the dialog
        // and a 5-star rating returned above.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back and outside taps do nothing, so only its two
        // buttons close it.
        builder.setCancelable(false);

        final AlertDialog d = builder.create();
        d.show();
        // The custom layout is installed after show(), and the findViewById lookups below depend
        // on it, so these calls must keep this order.
        d.setContentView(R.layout.dialog_not_satisfied_this_teacher);

        d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                final Order data = mOrder;
                cn.ixnolin.student.util.ActivityUtils.startActivity(
                        CommentTeacherActivity.this, FeedbackActivity.class,
                        new HashMap<String, Object>() {{
                            // FeedbackActivity, as shown, reads only extra_order_no from these
                            // extras and uses it to tag the feedback text.
                            put("extra_order_id", data.getId());
                            put("extra_order_no", data.getOrder_no());
                            put("extra_order", data.toJSONString());
                        }}
                );

                finish();
            }
        });

        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; the screen stays in its done state with the
                // book-again and home buttons.
                d.dismiss();
            }
        });
    }

    @Override
    public void onCommentOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // The server's message is shown as is, and the form stays editable so the user can retry.
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onCommentOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
