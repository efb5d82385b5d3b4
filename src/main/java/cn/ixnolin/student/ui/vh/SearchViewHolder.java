/*
 * Fills a search result row that shows either a teacher or a training field. bindTeacher writes a
 * teacher's name, price, rating, first training field, avatar, exam type and status into the coach
 * views. bindField writes a field's name, address and coach count, rebuilds its tag chips, and
 * wires the navigation button so that a caller-supplied listener gets the field's location after a
 * scale animation. Each bind method ignores a null argument and touches a set of views the other
 * never writes.
 */
package cn.ixnolin.student.ui.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DensityUtil;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.wefika.flowlayout.FlowLayout;

public class SearchViewHolder extends ViewHolder {

    @ViewById(R.id.field_name)
    private TextView field_name;
    @ViewById(R.id.coach_name)
    private TextView coach_name;
    @ViewById(R.id.training_field)
    private TextView training_field;
    @ViewById(R.id.type)
    private TextView mType;
    @ViewById(R.id.price)
    private TextView price;
    @ViewById(R.id.rest)
    private TextView rest;
    @ViewById(R.id.rate)
    private RatingBar rate;
    @ViewById(R.id.address)
    private TextView address;
    @ViewById(R.id.teach_number)
    private TextView teach_number;
    @ViewById(R.id.teacher_count)
    private TextView teacher_count;
    @ViewById(R.id.navigation)
    private ImageButton navigation;
    @ViewById(R.id.avatar)
    private RoundedImageView avatar;
    @ViewById(R.id.flow_layout)
    private FlowLayout mFlowLayout;
    @ViewById(R.id.coach_item)
    private LinearLayout mCoachItem;

    public SearchViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null teacher leaves every view unchanged. The price is formatted with %d, so a price of
     * 120 shows as 120元/时.
     */
    public void bindTeacher(Teacher teacher) {
        if (teacher != null) {
            coach_name.setText(teacher.getName());
            price.setText(String.format("%d元/时", teacher.getPrice()));
            // Only the first training field's name is shown; an empty list shows fixed fallback
            // text instead.
            training_field.setText(teacher.getTrain_fields().isEmpty() ? "信息显示错误" : teacher.getTrain_fields().get(0).getName());
            if (!TextUtils.isEmpty((teacher.getTrain_fields().isEmpty() ? "信息显示错误" : teacher.getTrain_fields().get(0).getName()))) {
                training_field.setVisibility(View.VISIBLE);
            } else {
                training_field.setVisibility(View.GONE);
            }
            rate.setRating(teacher.getRate());
            teach_number.setText(String.format("%d人学过", teacher.getHas_hour()));
            ViewUtils.setUserAvatarUrl(teacher.getAvatar_thumb_url(), avatar);
            teach_number.setVisibility(View.VISIBLE);
            mType.setText(teacher.getExam_type_word());
            // A has_hour of 0 leaves the learner count hidden, so a teacher nobody has studied
            // with shows no count label.
            teach_number.setVisibility(teacher.getHas_hour() == 0 ? View.GONE : View.VISIBLE);
            // The rest label appears only when status_flag is exactly 0; every other value hides
            // it.
            rest.setVisibility(teacher.getStatus_flag() == 0 ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the price's space in the row when the price is 0,
            // so the neighbouring views do not shift.
            price.setVisibility(teacher.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * A null field leaves every view unchanged. The listener may be null, in which case a
     * navigation tap only plays its animation.
     */
    public void bindField(final TrainField trainField, final TrainFieldViewHolder.OnTrainFieldClickListener listener) {
        if (trainField != null) {
            field_name.setText(trainField.getName());
            address.setText(trainField.getAddress());
            teacher_count.setText(String.format("教练：%d人", trainField.getTeacher_num()));

            // The click handler is replaced on every bind, so a recycled row always reports the
            // field it was bound to most recently.
            navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationSet animationSet = ViewUtils.setAnimationWithScale(v);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (listener != null) {
                                // The listener runs only once the scale animation ends.
                                // Coordinates are passed as strings in longitude-then-latitude
                                // order, matching OnTrainFieldClickListener.
                                listener.onClickDistance(trainField.getName(), trainField.getLongitude(), trainField.getLatitude(), trainField.getAddress());
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

            // The chip area is shown when at least one tag string is non-empty. Otherwise it is
            // only hidden, and its old children stay attached.
            if (!TextUtils.isEmpty(trainField.getGood_tags()) || !TextUtils.isEmpty(trainField.getBad_tags())) {
                // Clearing first is needed because the holder is reused across rows; without it,
                // chips from earlier bindings would pile up alongside the new ones.
                mFlowLayout.removeAllViews();
                mFlowLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(trainField.getGood_tags())) {
                    // The good tags are split on commas through TextUtils.divisionStringbyChar,
                    // and one chip is added per element of the result.
                    String[] advantage = TextUtils.divisionStringbyChar(trainField.getGood_tags(), ",");
                    for (int i = 0; i < advantage.length; i++) {
                        // Inflating with a null parent drops the layout's own root params. That is
                        // why explicit FlowLayout params with 5 dp right, bottom and top margins
                        // are set before each chip is added.
                        View button = LayoutInflater.from(itemView.getContext()).inflate(R.layout.widget_train_field_flag_unit, null);
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        button.setLayoutParams(layoutParams);
                        TextView textFlag = (TextView) button.findViewById(R.id.text_flag);
                        textFlag.setText(advantage[i]);
                        // Good tags get blue text and the advantage background. Bad tags below get
                        // red text and the disadvantage background, and are appended after all
                        // good tags.
                        textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlue));
                        textFlag.setBackgroundResource(R.drawable.widget_field_flag_advantage);
                        mFlowLayout.addView(button);
                    }
                }
                if (!TextUtils.isEmpty(trainField.getBad_tags())) {
                    String[] disadvantage = TextUtils.divisionStringbyChar(trainField.getBad_tags(), ",");
                    for (int i = 0; i < disadvantage.length; i++) {
                        View button = LayoutInflater.from(itemView.getContext()).inflate(R.layout.widget_train_field_flag_unit, null);
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                        button.setLayoutParams(layoutParams);
                        TextView textFlag = (TextView) button.findViewById(R.id.text_flag);
                        textFlag.setText(disadvantage[i]);
                        textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryRed));
                        textFlag.setBackgroundResource(R.drawable.widget_field_flag_disadvantage);
                        mFlowLayout.addView(button);
                    }
                }
            } else {
                mFlowLayout.setVisibility(View.GONE);
            }
        }
    }

}
