/*
 * Shows one coach's profile, taken from a JSON intent extra, and the first two comments on that
 * coach, which a loader fetches in the background. onCreate parses the extras and fills the static
 * profile through updateView. It hides the comment section, then starts the loader, whose result
 * onLoadComplete shows. The training field shown and later passed on to booking is chosen in
 * updateView: the coach's own field list comes first, then the field from the extra. Clicks go
 * either to the booking screen or to the full comment list, each behind a login check.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Comment;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.LoaderActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads nothing as input (Void) and returns a Result holding a comment list; the same instance
 * handles clicks for the booking button and both comment links.
 */
public class TeacherDetailActivity extends LoaderActivity<Void, Result<ArrayList<Comment>>> implements View.OnClickListener {


    public static final String TAG = TeacherDetailActivity.class.getSimpleName();
    @ViewById(R.id.teacher_avatar)
    private ImageView teacher_avatar;
    @ViewById(R.id.price)
    private TextView price;
    @ViewById(R.id.rate)
    private RatingBar rate;
    @ViewById(R.id.rate_number)
    private TextView rate_number;
    @ViewById(R.id.driving_age)
    private TextView driving_age;
    @ViewById(R.id.teaching_age)
    private TextView teaching_age;
    @ViewById(R.id.teaching_hours)
    private TextView teaching_hours;
    @ViewById(R.id.training_field)
    private TextView training_field;
    @ViewById(R.id.training_address)
    private TextView training_address;
    @ViewById(R.id.training_weekdays)
    private TextView training_weekdays;
    @ViewById(R.id.training_weekends)
    private TextView training_weekends;
    @ViewById(R.id.training_maps)
    private ImageView training_maps;
    @ViewById(R.id.booking)
    private Button booking;
    @ViewById(R.id.rest)
    private TextView rest;
    @ViewById(R.id.profile)
    private TextView profile;

    @ViewById(R.id.to_rate_number)
    private TextView to_rate_number;

    @ViewById(R.id.comment_layout)
    private LinearLayout comment_layout;

    @ViewById(R.id.comment_item1_layout)
    private LinearLayout comment_item1_layout;

    @ViewById(R.id.comment_item2_layout)
    private LinearLayout comment_item2_layout;

    @ViewById(R.id.name_student_1)
    private TextView name_student_1;
    @ViewById(R.id.avatar_student_1)
    private RoundedImageView avatar_student_1;
    @ViewById(R.id.rate_student_1)
    private RatingBar rate_student_1;
    @ViewById(R.id.date_student_1)
    private TextView date_student_1;
    @ViewById(R.id.content_student_1)
    private TextView content_student_1;

    @ViewById(R.id.name_student_2)
    private TextView name_student_2;
    @ViewById(R.id.avatar_student_2)
    private RoundedImageView avatar_student_2;
    @ViewById(R.id.rate_student_2)
    private RatingBar rate_student_2;
    @ViewById(R.id.date_student_2)
    private TextView date_student_2;
    @ViewById(R.id.content_student_2)
    private TextView content_student_2;


    @ViewById(R.id.more_evaluate)
    private TextView mMoreEvaluate;

    @ViewById(R.id.scrollview)
    private ScrollView mHomeScrollView;

    /**
     * Parsed from the "extra_teacher" extra; loadInBackground calls getId on it, so the loader
     * needs this to be non-null.
     */
    private Teacher mTeacher;
    /**
     * Set only when a load returns at least two comments; onClick reads its total, which is why
     * the two comment links stay unclickable until then.
     */
    private Result<ArrayList<Comment>> results;
    /**
     * Starts as the "extra_bind_field" extra, but updateView replaces it with the coach's first
     * bound field when that list is non-empty; the value here at click time is what
     * BookingActivity receives.
     */
    private TrainField mTrainField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);

        mTeacher = Teacher.parseObject(getIntent().getStringExtra("extra_teacher"));
        mTrainField = TrainField.parseObject(getIntent().getStringExtra("extra_bind_field"));

        // setOnClickListener makes a view clickable, so the two setClickable(false) calls below
        // must come after these registrations or they would be undone.
        booking.setOnClickListener(this);
        mMoreEvaluate.setOnClickListener(this);
        teacher_avatar.setOnClickListener(this);
        to_rate_number.setOnClickListener(this);
        mMoreEvaluate.setClickable(false);
        to_rate_number.setClickable(false);

        // Comment views are hidden up front and only revealed by onLoadComplete, so nothing stale
        // shows before the load finishes or if it fails.
        updateView();
        comment_layout.setVisibility(View.GONE);
        comment_item1_layout.setVisibility(View.GONE);
        comment_item2_layout.setVisibility(View.GONE);
        restartLoader();


        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fab) {
                    if (v.getId() == R.id.fab) {
                    }
                }
            }
        });


    }

    private void onClickBooking() {
        // Checks run in order: login, a parsed coach, the current user's own status_flag (0 means
        // not yet enrolled, so a toast is shown), then whether a training field is known.
        if (UserLogic.checkIsLogged(TeacherDetailActivity.this, true)) {

            if (mTeacher == null) {
                return;
            }
            if (User.getCurrentUser().getStatus_flag() == 0) {
                Toaster.showShort(TeacherDetailActivity.this, "你还没有报名驾校哦，请先报名再约车吧~");
                return;
            }
            // The placeholder text only appears when no field could be resolved, but an empty
            // coach field list also writes it while an extra-supplied field is kept. For example,
            // an empty list plus a bound extra field shows the placeholder yet still books with
            // the extra field, because mTrainField is non-null.
            if (mTrainField == null && training_field.getText().toString().equals("训练场显示错误")) {
                Toaster.showShort(TeacherDetailActivity.this, "无法找到对应的训练场哦，请联系小萌说明相关问题~");
            } else {
                // 再次校验对应的训练场是否关联
                if (mTrainField != null) {
                    ActivityUtils.startActivity(TeacherDetailActivity.this,
                            BookingActivity.class, new HashMap<String, Object>() {
                                {
                                    put("extra_teacher", mTeacher.toJSONString());
                                    put("extra_bind_field", mTrainField.toJSONString());
                                }
                            });
                } else {
                    // With no field resolved and real field text showing, booking opens with the
                    // coach alone and leaves the field choice to BookingActivity.
                    ActivityUtils.startActivity(TeacherDetailActivity.this,
                            BookingActivity.class, new HashMap<String, Object>() {
                                {
                                    put("extra_teacher", mTeacher.toJSONString());
                                }
                            });
                }
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_teacher_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_share) {
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Result<ArrayList<Comment>> loadInBackground() throws Exception {
        // Always requests the first page of the coach's comments; only the first two entries of
        // that page are ever displayed.
        return CoachLogic.getTeacherComments(mTeacher.getId(), 1);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Comment>> data) {
        // Scrolls back to the top because revealing the comment blocks can shift the layout.
        mHomeScrollView.scrollTo(0, 0);
        // A null or unsuccessful result leaves the comment section hidden as onCreate left it.
        if (data != null && data.isSuccess()) {
            ArrayList<Comment> comments = data.getData();

            // Visibility follows the count. For example, one comment shows the section and item 1,
            // hides item 2, and hides the "more" link, since two or fewer means nothing extra to
            // open.
            ViewUtils.setGone(comment_layout, comments.size() == 0);
            ViewUtils.setGone(comment_item1_layout, comments.size() < 1);
            ViewUtils.setGone(comment_item2_layout, comments.size() < 2);
            if (comments.size() <= 2) {
                mMoreEvaluate.setVisibility(View.GONE);
            }
            Comment comment;
            if (comments.size() >= 1) {
                comment = comments.get(0);
                String anonymous = comment.getAnonymous();
                // A non-null anonymous value is parsed as an integer, so it must be numeric text.
                // A value of 1 masks the name and skips the avatar load, leaving the avatar view
                // as it was.
                if (anonymous != null && Integer.valueOf(anonymous) == 1) {
                    name_student_1.setText("*****");
                } else {
                    name_student_1.setText(comment.getUser().getName());
                    ViewUtils.setUserAvatarUrl(comment.getUser().getAvatar_thumb_url(), avatar_student_1);
                }

                date_student_1.setText(DateUtils.toYyyyMMdd(comment.getCreated_at()));
                rate_student_1.setRating(comment.getRate());
                content_student_1.setText(comment.getContent());
            }
            if (comments.size() >= 2) {
                comment = comments.get(1);
                String anonymous = comment.getAnonymous();
                if (anonymous != null && Integer.valueOf(anonymous) == 1) {
                    name_student_2.setText("*****");
                } else {
                    name_student_2.setText(comment.getUser().getName());
                    ViewUtils.setUserAvatarUrl(comment.getUser().getAvatar_thumb_url(), avatar_student_2);
                }

                date_student_2.setText(DateUtils.toYyyyMMdd(comment.getCreated_at()));
                rate_student_2.setRating(comment.getRate());
                content_student_2.setText(comment.getContent());
                // Only with two or more comments are the result kept and the links enabled; with
                // exactly one comment the links remain unclickable.
                results = data;
                mMoreEvaluate.setClickable(true);
                to_rate_number.setClickable(true);
            }
        }

    }

    private void updateView() {
        Teacher data = mTeacher;
        // A null coach leaves every profile view at its layout default.
        if (null != data) {
            Log.e(TAG, mTeacher.toJSONString());
            setTitle(data.getName());
            setTitle(mTeacher.getName());
            ViewUtils.setImageUrl(data.getAvatar_url(), teacher_avatar, R.mipmap.ic_teacher_default_photo, R.mipmap.ic_teacher_default_photo, R.mipmap.ic_teacher_default_photo, null, null);
            // Price, comment count, ages and hours use %d, so these getters must return integer
            // types; the rating uses %.1f, so 4.25 displays as "4.2分" or "4.3分" depending on
            // rounding.
            price.setText(String.format("%d元/时", data.getPrice()));
            rate.setRating(mTeacher.getRate());
            rate_number.setText(String.format("%.1f分", data.getRate()));
            to_rate_number.setText(String.format("%d人评价", data.getComment_count()));
            driving_age.setText(String.format("%d年", data.getDriving_age()));
            teaching_age.setText(String.format("%d年", data.getTeaching_age()));
            teaching_hours.setText(String.format("%d人", data.getHas_hour()));
            if (!TextUtils.isEmpty(data.getProfile())) {
                profile.setText(data.getProfile());
            } else {
                profile.setText("暂无简介");
            }
            ViewUtils.setGone(profile, true);
            // Invisible rather than gone, so the rating row keeps its layout when the coach has no
            // comments.
            ViewUtils.setInvisible(to_rate_number, data.getComment_count() <= 0);
            // A coach status_flag of 0 swaps the booking button for the rest label, which means
            // onClickBooking cannot be reached for such a coach.
            if (data.getStatus_flag() == 0) {
                ViewUtils.setGone(booking, true);
                ViewUtils.setGone(rest, false);
            } else {
                ViewUtils.setGone(booking, false);
                ViewUtils.setGone(rest, true);
            }
            // 教练和训练场建立绑定关系，优先使用教练和训练场绑定的训练场
            if (data.getTrain_fields() != null) {
                training_field.setText(data.getTrain_fields().isEmpty() ? "训练场显示错误" : data.getTrain_fields().get(0).getName());
                training_address.setText(data.getTrain_fields().isEmpty() ? "训练场显示错误" : data.getTrain_fields().get(0).getAddress());
                if (!data.getTrain_fields().isEmpty()) {
                    mTrainField = data.getTrain_fields().get(0);
                }
            } else if (mTrainField != null) {
                training_field.setText(mTrainField.getName());
                training_address.setText(mTrainField.getAddress());
            } else {//若该教练训练场未设置则将固定数据写出
                training_field.setText("训练场显示错误");
                training_address.setText("训练场显示错误");
            }
            training_weekdays.setText("08:00 ~ 18:00");
            training_weekends.setText("08:00 ~ 18:00");
            training_maps.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Both comment links open the same list and pass results' total as the count; they reach
        // here only after onLoadComplete has set results and made them clickable.
        if (v.getId() == R.id.more_evaluate || v.getId() == R.id.to_rate_number) {
            if (UserLogic.checkIsLogged(TeacherDetailActivity.this, true)) {
                ActivityUtils.startActivity(TeacherDetailActivity.this,
                        StudentEvaluateActivity.class, new HashMap<String, Object>() {
                            {
                                put("extra_teacher_id", mTeacher.getId());
                                put("extra_comment_count", results.getTotal());
                            }
                        });
            }
        } else if (v.getId() == R.id.booking) {
            // Every view registered in onCreate but not matched above falls through without any
            // action.
            onClickBooking();
        }
    }

    @ViewById(R.id.fab)
    private FloatingActionButton floatingActionButton;


}
