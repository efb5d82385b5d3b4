/*
 * Fills a coach row from a Teacher: name, hourly price, rating, avatar, exam type word, learner
 * count and rest label, plus the name of the teacher's first training field. The isFieldteacher
 * flag lets a caller hide that field name while keeping its space in the row.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

public class TeacherViewHolder extends ViewHolder {

    public static final String TAG = TeacherViewHolder.class.getSimpleName();

    @ViewById(R.id.coach_name)
    private TextView name;
    @ViewById(R.id.training_field)
    private TextView training_field;
    @ViewById(R.id.price)
    private TextView price;
    @ViewById(R.id.rate)
    private RatingBar rate;
    @ViewById(R.id.type)
    private TextView mType;
    @ViewById(R.id.teach_number)
    private TextView teach_number;
    @ViewById(R.id.rest)
    private TextView rest;
    @ViewById(R.id.avatar)
    private RoundedImageView avatar;
    @ViewById(R.id.null_coach)
    private TextView mNullCoach;
    @ViewById(R.id.coach_item)
    private LinearLayout mCoachItem;

    public TeacherViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * data must be non-null, since its getters are called directly.
     */
    public void bind(Teacher data, boolean isFieldteacher) {
        name.setText(data.getName());
        price.setText(String.format("%d元/时", data.getPrice()));
        // An empty train field list shows fixed fallback text rather than a field name.
        training_field.setText(data.getTrain_fields().isEmpty() ? "训练场显示错误" : data.getTrain_fields().get(0).getName());
        // INVISIBLE keeps the field label's width in the layout, so the rest of the row lines up
        // the same whether or not the label is shown.
        if (isFieldteacher) {
            training_field.setVisibility(View.INVISIBLE);
        } else {
            training_field.setVisibility(View.VISIBLE);
        }
        rate.setRating(data.getRate());
        teach_number.setText(String.format("%d人学过", data.getHas_hour()));
        ViewUtils.setUserAvatarUrl(data.getAvatar_thumb_url(), avatar);
        teach_number.setVisibility(View.VISIBLE);
        mType.setText(data.getExam_type_word());
        // A has_hour of 0 hides the learner count. The rest label shows only for a status_flag of
        // 0, and a zero price is made invisible but still takes space.
        teach_number.setVisibility(data.getHas_hour() == 0 ? View.GONE : View.VISIBLE);
        rest.setVisibility(data.getStatus_flag() == 0 ? View.VISIBLE : View.GONE);
        price.setVisibility(data.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
