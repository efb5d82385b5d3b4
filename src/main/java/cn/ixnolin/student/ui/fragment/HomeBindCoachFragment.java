/*
 * Fills a card with the current user's bound coach and training field from User.getCurrentUser()
 * when the view is created, and gives each missing part a placeholder text instead. The booking
 * button reads the user again when it is tapped. With a coach, it opens TeacherDetailActivity and
 * passes the coach, and the field when there is one, as JSON strings. Without a coach it only
 * shows a toast. The views come from BaseFragment's injection in super.onViewCreated, so nothing
 * may touch them before that call.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.TeacherDetailActivity;
import cn.ixnolin.student.ui.base.BaseFragment;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

/**
 * 我的教练
 * Booking tab of a user with has_assign: shows the coach and the field the user is bound to, and
 * leads to booking with that coach at that field.
 */
public class HomeBindCoachFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HomeBindCoachFragment.class.getSimpleName();

    @ViewById(R.id.teacher_avatar)
    private RoundedImageView mTeacherAvatar;

    @ViewById(R.id.teacher_name)
    private TextView mTeacherName;

    @ViewById(R.id.rate)
    private RatingBar mRate;

    @ViewById(R.id.price)
    private TextView mPrice;

    @ViewById(R.id.training_field)
    private TextView mTrainingField;

    @ViewById(R.id.training_address)
    private TextView mTrainingAddress;

    @ViewById(R.id.booking)
    private Button mBooking;

    public static HomeBindCoachFragment newInstance() {
        return new HomeBindCoachFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_bind_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The @ViewById fields are filled by this call; mBooking and the other views are null
        // until it has run.
        super.onViewCreated(view, savedInstanceState);
        mBooking.setOnClickListener(this);
        // The card is drawn once per view creation, so a binding changed later shows only when the
        // view is created again.
        updateView();
    }

    private void updateView() {
        User user = User.getCurrentUser();
        Teacher teacher = user.getTeacher();
        TrainField trainField = user.getTrain_field();
        if (teacher != null) {
            ViewUtils.setTeacherAvatarUrl(teacher.getAvatar_thumb_url(), mTeacherAvatar);
            mTeacherName.setText(teacher.getName());
            mRate.setRating(teacher.getRate());
            // The price is formatted with %d, so getPrice must return an integer type; for
            // example, 120 gives "120元/时".
            mPrice.setText(String.format("%d元/时", teacher.getPrice()));
        } else {
            // Only the name line changes here; the avatar, rating and price keep whatever the
            // layout gives them.
            mTeacherName.setText("暂无绑定的教练");
        }
        if (trainField != null) {
            mTrainingField.setText(trainField.getName());
            mTrainingAddress.setText(trainField.getAddress());
        } else {
            mTrainingField.setText("暂无绑定的训练场");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.booking) {
            // The user is read again here rather than reused from updateView, so the tap acts on
            // the binding the user has at that moment.
            final Teacher teacher = User.getCurrentUser().getTeacher();
            final TrainField trainField = User.getCurrentUser().getTrain_field();
            if (teacher == null) {
                Toaster.showShort(getActivity(), "暂无绑定的教练");
                return;
            }
            // The extras map is an anonymous HashMap subclass. When the user has no field, the
            // field key is left out entirely rather than put with null.
            ActivityUtils.startActivity(getActivity(), TeacherDetailActivity.class, new HashMap<String, Object>() {{
                put("extra_teacher", teacher.toJSONString());
                if (trainField != null) {
                    put("extra_bind_field", trainField.toJSONString());
                }
            }});
        }
    }
}
