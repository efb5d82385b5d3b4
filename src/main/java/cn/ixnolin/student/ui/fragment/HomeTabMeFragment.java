/*
 * Shows the "me" tab: the current user's avatar, name, learning hours and a status-dependent
 * layout, plus rows that open other screens. Views are looked up in onViewCreated, and each click
 * goes through the single onClick switch keyed by view id. updateView reads User.getCurrentUser()
 * afresh on each call. It runs once when the view is created and again on four EventBus events,
 * registered in onCreate and unregistered in onDestroy. The options menu adds a settings entry.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.event.SignUpProductEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserUpdateEvent;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.AwardRecommendActivity;
import cn.ixnolin.student.ui.BrowserActivity;
import cn.ixnolin.student.ui.FAQsActivity;
import cn.ixnolin.student.ui.FeedbackActivity;
import cn.ixnolin.student.ui.ModifyProfileActivity;
import cn.ixnolin.student.ui.MyCouponsActivity;
import cn.ixnolin.student.ui.MyOrderActivity;
import cn.ixnolin.student.ui.MyTweetActivity;
import cn.ixnolin.student.ui.SchoolSelectActivity;
import cn.ixnolin.student.ui.SettingsActivity;
import cn.ixnolin.student.ui.base.BaseFragment;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DensityUtil;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class HomeTabMeFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = HomeTabMeFragment.class.getSimpleName();
    /**
     * View references are null until onViewCreated fills them, so updateView must not run before
     * the view exists.
     */
    private RoundedImageView mAvatar;
    private TextView mName;
    private TextView mLearningHour;
    private ImageView mSubject;
    private LinearLayout mProfileLayout;
    private LinearLayout mMyOrders;
    private LinearLayout mStudyProgress;
    private LinearLayout mAwardRecommend;
    private LinearLayout mMyCoin;
    private LinearLayout mSignUpLayout;
    private LinearLayout mNotSignUpOrders;
    private LinearLayout mToSignUp;
    private LinearLayout mNotSignUpLayout;
    private LinearLayout mNotSignUpCoupon;
    private LinearLayout mMyTweetLayout;
    private LinearLayout mMyQuestion;
    private LinearLayout mMyFeedback;

    public static HomeTabMeFragment newInstance() {
        HomeTabMeFragment fragment = new HomeTabMeFragment();
        return fragment;
    }

    public HomeTabMeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAvatar = (RoundedImageView) view.findViewById(R.id.avatar);
        mName = (TextView) view.findViewById(R.id.name);
        mLearningHour = (TextView) view.findViewById(R.id.learning_hour);
        mSubject = (ImageView) view.findViewById(R.id.subject);
        mProfileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
        mMyOrders = (LinearLayout) view.findViewById(R.id.my_orders);
        mStudyProgress = (LinearLayout) view.findViewById(R.id.study_progress);
        mAwardRecommend = (LinearLayout) view.findViewById(R.id.award_recommend);
        mMyCoin = (LinearLayout) view.findViewById(R.id.my_coin);
        mSignUpLayout = (LinearLayout) view.findViewById(R.id.user_sign_up_layout);
        mNotSignUpLayout = (LinearLayout) view.findViewById(R.id.user_not_sign_up_layout);
        mNotSignUpOrders = (LinearLayout) view.findViewById(R.id.sign_up_orders);
        mToSignUp = (LinearLayout) view.findViewById(R.id.to_sign_up);
        mNotSignUpCoupon = (LinearLayout) view.findViewById(R.id.no_signup_my_coupons);
        mMyTweetLayout = (LinearLayout) view.findViewById(R.id.my_tweet);
        mMyQuestion = (LinearLayout) view.findViewById(R.id.my_question);
        mMyFeedback = (LinearLayout) view.findViewById(R.id.my_feedback);
        // Every listener is this fragment, so onClick decides by view id. The avatar is the only
        // non-row view made clickable.
        mNotSignUpOrders.setOnClickListener(this);
        mSignUpLayout.setOnClickListener(this);
        mMyOrders.setOnClickListener(this);
        mStudyProgress.setOnClickListener(this);
        mAwardRecommend.setOnClickListener(this);
        mMyCoin.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mToSignUp.setOnClickListener(this);
        mNotSignUpCoupon.setOnClickListener(this);
        mMyTweetLayout.setOnClickListener(this);
        mMyQuestion.setOnClickListener(this);
        mMyFeedback.setOnClickListener(this);

        // First fill from the stored user; later fills come from events.
        updateView();
    }

    private void updateView() {
        User user = User.getCurrentUser();
        // With no current user, the views keep their layout defaults.
        if (user != null) {
            Log.e(TAG, ">>>updateView");
            ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mAvatar);
            // The nickname is shown when set; otherwise the name is used.
            if (!TextUtils.isEmpty(user.getNickname())) {
                mName.setText(user.getNickname());
            } else {
                mName.setText(user.getName());
            }

            // The hour count is inserted into a string resource; status flag 10 below replaces
            // this text.
            mLearningHour.setText(String.format(getString(R.string.mine_learning_hour), user.getHas_hour()));
            // A flag below 1 shows the sign-up entry and hides study progress; 1 or more does the
            // opposite. For example, flag 0 shows sign-up and flag 5 shows study progress.
            if (user.getStatus_flag() < 1) {
                mToSignUp.setVisibility(View.VISIBLE);
                mStudyProgress.setVisibility(View.GONE);
            } else {
                mToSignUp.setVisibility(View.GONE);
                mStudyProgress.setVisibility(View.VISIBLE);
            }
            // Picks the subject icon by status flag. Flags 6 and 8 share an icon, 5 to 9 show it,
            // 0 and 10 hide it. Unlisted values leave the icon and its visibility as they were.
            switch (user.getStatus_flag()) {
                case 0:
                    mSubject.setVisibility(View.GONE);
                    break;
                case 5:
                    mSubject.setImageResource(R.mipmap.ic_subject_1);
                    mSubject.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    mSubject.setImageResource(R.mipmap.ic_subject_2);
                    mSubject.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    mSubject.setImageResource(R.mipmap.ic_subject_3);
                    mSubject.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    mSubject.setImageResource(R.mipmap.ic_subject_2);
                    mSubject.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    mSubject.setImageResource(R.mipmap.ic_subject_4);
                    mSubject.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    mSubject.setVisibility(View.GONE);
                    // Besides replacing the hour text, this case sets the profile block's top
                    // margin to -5dp and bottom to 15dp, converted to pixels; left and right
                    // become 0. The other cases do not set these margins.
                    mLearningHour.setText("已拿驾照");
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mProfileLayout.getLayoutParams();
                    layoutParams.setMargins(0, DensityUtil.dip2px(getActivity(), -5F), 0, DensityUtil.dip2px(getActivity(), 15F));
                    mProfileLayout.setLayoutParams(layoutParams);
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu holding action_settings, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_home_me, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings opens its screen; every item, including settings, then goes on to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            ActivityUtils.startActivity(getActivity(), SettingsActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sent as the extra_sign_school value when opening school selection, and public so other code
     * can match it.
     */
    public static final int SCHOOL_SIGNUP = 2456;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                ActivityUtils.startActivity(getActivity(), ModifyProfileActivity.class);
                break;
            case R.id.my_feedback:
                ActivityUtils.startActivity(getActivity(), FeedbackActivity.class);
                break;
            case R.id.my_question:
                ActivityUtils.startActivity(getActivity(), FAQsActivity.class);
                break;
            case R.id.my_orders:
                ActivityUtils.startActivity(getActivity(), MyOrderActivity.class);
                break;
            case R.id.my_tweet:
                ActivityUtils.startActivity(getActivity(), MyTweetActivity.class);
                break;
            case R.id.study_progress:
                // The page URL carries the user id (%d) and token, read at click time, as query
                // parameters; extra_browser gives the page title.
                ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {
                    {
                        put("extra_url", "https://www.drivingschool.example/api/v1/history" + String.format("?user_id=%d&token=%s", User.getCurrentId(), User.getCurrentToken()));
                        put("extra_browser", "学习进度");
                    }
                });
                break;
            case R.id.to_sign_up:
                ActivityUtils.startActivity(getActivity(), SchoolSelectActivity.class, new HashMap<String, Object>() {{
                    put("extra_sign_school", SCHOOL_SIGNUP);
                }});

                break;
            case R.id.award_recommend:
                ActivityUtils.startActivity(getActivity(), AwardRecommendActivity.class);
                break;
            case R.id.my_coin:
                // Same pattern as study progress, with token and user id appended by
                // concatenation.
                ActivityUtils.startActivity(getActivity(), BrowserActivity.class, new HashMap<String, Object>() {{
                    put("extra_url", "https://www.drivingschool.example/m/my_mb?token=" + User.getCurrentToken() + "&user_id=" + User.getCurrentId());
                    put("extra_browser", "我的萌币");
                }});
                break;
            case R.id.no_signup_my_coupons:
                ActivityUtils.startActivity(getActivity(), MyCouponsActivity.class);
                break;
            // Both the sign_up_orders row and the my_orders row open the order list.
            case R.id.sign_up_orders:
                ActivityUtils.startActivity(getActivity(), MyOrderActivity.class);
                break;
        }
    }

    @Subscribe
    public void onEvent(UserUpdateEvent event) {
        updateView();
    }

    @Subscribe
    public void onEvent(HourChangedEvent event) {
        updateView();
    }

    @Subscribe
    public void onEvent(UserChangeEvent event) {
        updateView();
    }

    @Subscribe
    public void onEvent(SignUpProductEvent event) {
        updateView();
    }
}
