/*
 * Fills a training field row and builds its tag chips. bind writes the name, address and coach
 * count. It also wires the navigation button so that, once its scale animation ends, the field's
 * name, coordinates and address go to an OnTrainFieldClickListener. The comma-separated good and
 * bad tag strings are split into chips inside a FlowLayout. The divider line and the chip area are
 * shown together when either tag string is non-empty and hidden together otherwise.
 */
package cn.ixnolin.student.ui.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DensityUtil;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.wefika.flowlayout.FlowLayout;

public class TrainFieldViewHolder extends ViewHolder {

    public static final String TAG = TrainFieldViewHolder.class.getSimpleName();

    @ViewById(R.id.field_name)
    private TextView name;
    @ViewById(R.id.address)
    private TextView address;
    @ViewById(R.id.teacher_count)
    private TextView teacher_count;
    @ViewById(R.id.navigation)
    private ImageButton navigation;
    @ViewById(R.id.flow_layout)
    private FlowLayout mFlowLayout;
    @ViewById(R.id.divide_line)
    private View mDivideLine;

    public TrainFieldViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * data must be non-null, while listener may be null, in which case a navigation tap only plays
     * the animation. Calling bind again replaces the click handler and rebuilds the chips, which
     * is what lets a recycled row show its new field.
     */
    public void bind(final TrainField data, final OnTrainFieldClickListener listener) {
        name.setText(data.getName());
        address.setText(data.getAddress());
        // The coach count is formatted with %d, so 8 coaches shows as 教练：8人.
        teacher_count.setText(String.format("教练：%d人", data.getTeacher_num()));

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called from onAnimationEnd rather than directly, so the scale
                // feedback finishes before the listener handles the tap.
                AnimationSet animationSet = ViewUtils.setAnimationWithScale(v);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            listener.onClickDistance(data.getName(), data.getLongitude(), data.getLatitude(), data.getAddress());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        if (!TextUtils.isEmpty(data.getGood_tags()) || !TextUtils.isEmpty(data.getBad_tags())) {
            // Old chips must be removed before adding new ones, or a reused row would keep the
            // tags from its previous field.
            mFlowLayout.removeAllViews();
            mDivideLine.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getGood_tags())) {
                // Each element of the comma split becomes one chip, and all good tags are added
                // before any bad tags.
                String[] advantage = TextUtils.divisionStringbyChar(data.getGood_tags(), ",");
                for (int i = 0; i < advantage.length; i++) {
                    // With a null parent the inflated root keeps no layout params, so FlowLayout
                    // params with 5 dp right, bottom and top margins are built and set here.
                    View button = LayoutInflater.from(itemView.getContext()).inflate(R.layout.widget_train_field_flag_unit, null);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    button.setLayoutParams(layoutParams);
                    TextView textFlag = (TextView) button.findViewById(R.id.text_flag);
                    textFlag.setText(advantage[i]);
                    // Good tags use primaryGrayPre text with the advantage background. Bad tags
                    // below use primaryGray text with the disadvantage background.
                    textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGrayPre));
                    textFlag.setBackgroundResource(R.drawable.widget_field_flag_advantage);
                    mFlowLayout.addView(button);
                }
            }
            if (!TextUtils.isEmpty(data.getBad_tags())) {
                String[] disadvantage = TextUtils.divisionStringbyChar(data.getBad_tags(), ",");
                for (int i = 0; i < disadvantage.length; i++) {
                    View button = LayoutInflater.from(itemView.getContext()).inflate(R.layout.widget_train_field_flag_unit, null);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    layoutParams.bottomMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    layoutParams.topMargin = DensityUtil.dip2px(itemView.getContext(), 5);
                    button.setLayoutParams(layoutParams);
                    TextView textFlag = (TextView) button.findViewById(R.id.text_flag);
                    textFlag.setText(disadvantage[i]);
                    textFlag.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));
                    textFlag.setBackgroundResource(R.drawable.widget_field_flag_disadvantage);
                    mFlowLayout.addView(button);
                }
            }
        } else {
            // With no tags at all, both the divider and the chip area are hidden; old chips stay
            // attached but unseen until a later bind clears them.
            mDivideLine.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Receives a tap on a row's navigation button. Longitude and latitude arrive as strings,
     * exactly as the TrainField getters return them, in longitude-then-latitude order.
     */
    public interface OnTrainFieldClickListener {
        void onClickDistance(String name, String longitude, String latitude, String address);
    }

}
