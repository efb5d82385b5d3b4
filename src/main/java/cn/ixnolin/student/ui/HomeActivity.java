/*
 * Runs the main three-page home screen: SlidingTabAdapter fills the pager with fragments picked by
 * login state and by whether the current user has an assigned coach, and onPageSelected shows only
 * the toolbar widgets that page needs. The activity listens on the default EventBus from onCreate
 * until onDestroy for push, user-change, city-loaded and school-selection events. Each onResume
 * refreshes the unread-message icon and replays any push message still attached to the launching
 * intent. A UserChangeEvent rebuilds the swappable pages, because getItemPosition reports those
 * fragment types as gone whenever notifyDataSetChanged runs.
 */
package cn.ixnolin.student.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.CityLoadedCompleteEvent;
import cn.ixnolin.student.event.JPushEvent;
import cn.ixnolin.student.event.SelectSchoolEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.logic.MessageLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.JPushMessage;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.ui.fragment.HomeBindCoachFragment;
import cn.ixnolin.student.ui.fragment.HomeTabBookingFragment;
import cn.ixnolin.student.ui.fragment.HomeTabCommunityFragment;
import cn.ixnolin.student.ui.fragment.HomeTabMeFragment;
import cn.ixnolin.student.ui.fragment.HomeTabShowFragment;
import cn.ixnolin.student.ui.widget.HomeSlidingTabLayout;
import cn.ixnolin.student.ui.widget.HomeViewPager;
import cn.ixnolin.student.ui.widget.PageChangeListener;
import cn.ixnolin.student.util.ActivityUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.update.UmengUpdateAgent;
import com.wefika.flowlayout.FlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as listener for the booking radio group, the sliding tab layout's page callbacks and the
 * toolbar buttons, so each callback below first sorts out which control fired.
 */
public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PageChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Page indexes shared by onPageSelected and the adapter's getItem switch; they also index the
     * adapter's title and icon arrays, so their order must match those arrays.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_BOOKING = 1;
    public static final int TAB_ME = 2;

    public static final int REQUEST_UNLOGIN = 1111;

    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewById(R.id.sliding_tabs)
    private HomeSlidingTabLayout mSlidingTabLayout;
    @ViewById(R.id.viewpager)
    private HomeViewPager mViewPager;
    @ViewById(R.id.booking_radio_group)
    private RadioGroup mRadioGroup;
    @ViewById(R.id.title)
    private TextView mTitle;
    @ViewById(R.id.coach_radio)
    private RadioButton mCoachRadio;
    @ViewById(R.id.field_radio)
    private RadioButton mFieldRadio;
    @ViewById(R.id.subject)
    private CheckBox mSubject;

    private HomeTabCommunityFragment mCommunityFragment;
    private HomeTabBookingFragment mBookingFragment;

    @ViewById(R.id.school)
    private Button mSchool;

    @ViewById(R.id.message_box)
    public ImageButton mMessageBox;
    private SlidingTabAdapter mSlidingTabAdapter;
    @ViewById(R.id.debug)
    private TextView debug;
    /**
     * Armed by the first back press and cleared 2000 ms later; a second press while it is set
     * exits the app.
     */
    private boolean mConfirmExit = false;

    /**
     * Built empty in onCreate; updateMenu fills it with the subject menu only when a user is
     * signed in.
     */
    private PopupWindow mDropdownPopupWindow;
    private FlowLayout mFlowLayout;
    private View mPopupBg;
    private LinearLayout mSubjectOne;
    private LinearLayout mSubjectTwo;
    private LinearLayout mSubjectThree;
    private LinearLayout mSubjectFour;

    /**
     * Set by showJpushMessage for tweet comment, like and reply pushes, then read once by the
     * unread-count callback to show a toast and cleared there.
     */
    public boolean isJPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Registered here and unregistered in onDestroy, so events reach this activity only while
        // it exists.
        EventBus.getDefault().register(this);

        debug.setVisibility(View.GONE);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(null);
        mToolbar.setNavigationIcon(null);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Stored in the static mScreenWidth; a 1080 px wide screen gives the tab layout an offset
        // of 360 px below.
        mScreenWidth = metric.widthPixels;

        mRadioGroup.setOnCheckedChangeListener(this);
        mSlidingTabAdapter = new SlidingTabAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mSlidingTabAdapter);
        // With getCount fixed at 3, a limit of 3 keeps every page alive instead of letting the
        // pager drop far pages.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setEnabled(false);
        mSlidingTabLayout.setCustomTabView(R.layout.activity_home_sliding_tab_item, R.id.title, R.id.icon);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setOffset(mScreenWidth / 3);
        // Whatever tab click the custom layout reports opens the login screen.
        mSlidingTabLayout.setOnClickTabListener(new HomeSlidingTabLayout.OnClickTabListener() {
            @Override
            public void OnClickTab() {
                ActivityUtils.startActivity(HomeActivity.this, LoginActivity.class);
            }
        });

        mPopupBg = findViewById(R.id.popup_bg);
        mDropdownPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must follow creating the popup window, because updateMenu sets the popup's content view.
        updateMenu();

        mSubject.setOnClickListener(this);
        mSchool.setOnClickListener(this);
        // Starting label from AppConfig; the SelectSchoolEvent handler replaces it later.
        mSchool.setText(AppConfig.getSchoolName());
        mMessageBox.setOnClickListener(this);

        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 仅登录用户加载科目下拉菜单
    private void updateMenu() {
        User user = User.getCurrentUser();
        if (user != null) {
            // Each call inflates a new menu and rebinds the four subject rows to this activity,
            // replacing whatever content the popup had before.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_home_dropdown_menu, null);
            mSubjectOne = (LinearLayout) view.findViewById(R.id.subject_1);
            mSubjectTwo = (LinearLayout) view.findViewById(R.id.subject_2);
            mSubjectThree = (LinearLayout) view.findViewById(R.id.subject_3);
            mSubjectFour = (LinearLayout) view.findViewById(R.id.subject_4);
            mSubjectOne.setOnClickListener(this);
            mSubjectTwo.setOnClickListener(this);
            mSubjectThree.setOnClickListener(this);
            mSubjectFour.setOnClickListener(this);
            mDropdownPopupWindow.setContentView(view);
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG, ">>>onResume");

        super.onResume();
        // Restores the signed-in home toolbar on return, but only while the home page is the one
        // showing.
        if (UserLogic.isLogin() && mViewPager.getCurrentItem() == TAB_HOME) {
            mTitle.setVisibility(View.VISIBLE);
            mSchool.setVisibility(View.GONE);
            mMessageBox.setVisibility(View.VISIBLE);
        }

        if (UserLogic.isLogin()) {
            // Swaps the message icon by unread count: any count above zero shows the mention icon,
            // zero shows the normal icon; failures and errors leave the icon as it was.
            MessageLogic.getNoReadMessage(new MessageLogic.NoReadMessageCallback() {
                @Override
                public void onNoReadMessageSuccess(int count) {
                    if (count > 0) {
                        // The toast appears only for the first positive count after a flagged
                        // tweet push, since the flag is cleared right away.
                        if (isJPush) {
                            Toaster.showShort(HomeActivity.this, "您有新消息，请注意查收~");
                            isJPush = false;
                        }
                        mMessageBox.setImageResource(R.mipmap.ic_home_message_mention);
                    } else {
                        mMessageBox.setImageResource(R.mipmap.ic_home_message_normal);
                    }
                }

                @Override
                public void onNoReadMessageFailure() {

                }

                @Override
                public void onNoReadMessageError(Exception e) {

                }
            });
        }

        // Runs on every resume with the same intent; showJpushMessage removes the extra once
        // handled so the same push is not posted twice.
        showJpushMessage(getIntent());
    }

    private void showJpushMessage(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_jpush_message")) {
            try {
                JPushMessage jPushMessage = JSON.parseObject(intent.getStringExtra("extra_jpush_message"), JPushMessage.class);

                if (jPushMessage != null) {
                    // Only tweet-related types set the flag; every parsed message is still posted,
                    // and the JPushEvent handler decides which ones open a dialog.
                    if (jPushMessage.getType().equals("tweet_comment") || jPushMessage.getType().equals("tweet_like") || jPushMessage.getType().equals("tweet_reply")) {
                        isJPush = true;
                    }
                    EventBus.getDefault().post(new JPushEvent(jPushMessage));
                }

                // Skipped when parsing throws, since the catch below takes over before this line.
                intent.removeExtra("extra_jpush_message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Focusable plus outside-touchable with a background drawable lets a tap outside close the
     * popup; the dismiss listener then hides the dim backdrop and unchecks the box, keeping the
     * checkbox in step with the popup.
     */
    public void showDropdownMenu(final CheckBox checkBox) {
        mDropdownPopupWindow.setFocusable(true);
        mDropdownPopupWindow.setOutsideTouchable(true);
        mDropdownPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mDropdownPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupBg.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        });
        mDropdownPopupWindow.showAsDropDown(checkBox);

        mPopupBg.setVisibility(View.VISIBLE);
    }

    public void dismissDropdownMenu() {
        // Safe to call when the popup is already closed; it then does nothing.
        if (mDropdownPopupWindow != null && mDropdownPopupWindow.isShowing()) {
            mDropdownPopupWindow.dismiss();
            mPopupBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e(TAG, ">>>onCheckedChanged");

        if (mBookingFragment != null) {
            mBookingFragment.onChangeShowFragment(checkedId);
        }
    }

    @Override
    public void onPageChange(int page) {
        if (page == 0) {
            mCoachRadio.setChecked(true);
            mFieldRadio.setChecked(false);
        } else {
            mCoachRadio.setChecked(false);
            mFieldRadio.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        mTitle.setVisibility(View.GONE);
        mSubject.setVisibility(View.GONE);
        mRadioGroup.setVisibility(View.GONE);
        mSchool.setVisibility(View.GONE);
        mMessageBox.setVisibility(View.GONE);

        switch (position) {
            case TAB_HOME: {
                if (UserLogic.isLogin()) {
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(R.string.app_name);
                    mMessageBox.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(getString(R.string.app_name));
                    mSchool.setVisibility(View.VISIBLE);
                }
            }
            break;
            case TAB_BOOKING: {
                // Users with an assigned coach get a fixed title; the rest get the coach/field
                // radio switch.
                if (isPackingUser()) {
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(getString(R.string.home_tab_coach));
                } else {
                    mRadioGroup.setVisibility(View.VISIBLE);
                }
            }
            break;
            case TAB_ME: {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getString(R.string.home_tab_mine));
            }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.school: {
                ActivityUtils.startActivity(this, SchoolSelectActivity.class);
            }
            break;
            case R.id.message_box: {
                ActivityUtils.startActivity(this, MessageBoxActivity.class);
            }
            break;
            case R.id.subject: {
                // The checkbox has already toggled by the time the click arrives, so checked means
                // the menu should open.
                if (mSubject.isChecked()) {
                    showDropdownMenu(mSubject);
                } else {
                    dismissDropdownMenu();
                }

            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // First press shows a warning and arms the flag; a second press within 2000 ms exits
        // through ActivityUtils.appExit.
        if (!mConfirmExit) {
            mConfirmExit = true;
            Toaster.showShort(this, R.string.app_exit_warning);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConfirmExit = false;
                }
            }, 2000);
        } else {
            ActivityUtils.appExit(this);
        }
    }

    public boolean isPackingUser() {
        // True only when a current user exists and reports an assigned coach; a signed-out state
        // counts as not assigned.
        User user = User.getCurrentUser();
        return user != null && user.getHas_assign();
    }

    /**
     * Event
     */
    @Subscribe
    public void onEvent(JPushEvent event) {
        // Only exam tips, order cancellations and order reminders open the dialog activity; the
        // message is passed along as JSON under the same extra key that showJpushMessage reads.
        JPushMessage jPushMessage = event.getjPushMessage();
        if (jPushMessage != null && (jPushMessage.getType().equals("exam_tip") || jPushMessage.getType().equals("order_cancel") || jPushMessage.getType().equals("order_remind"))) {
            Intent intent = new Intent(this, JPushDialogActivity.class);
            // Needed to start an activity in a new task; the dialog activity reads the message
            // back from the extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_jpush_message", JSON.toJSONString(event.getjPushMessage()));
            startActivity(intent);
        }
    }

    /**
     * 监听登录用户改变事件 刷新数据
     */
    @Subscribe
    public void onEvent(UserChangeEvent event) {
        Log.e(TAG, ">>>UserChangeEvent");

        // Along with getItemPosition returning POSITION_NONE, this makes the pager rebuild the
        // login-dependent pages, then jumps back to the first page.
        mSlidingTabAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0);

        updateMenu();
        // A signed-in user with a live booking fragment just has its data reloaded; in every other
        // case the stored reference is dropped.
        if (UserLogic.isLogin() && mBookingFragment != null) {
            mBookingFragment.refreshData();
        } else {
            mBookingFragment = null;
        }
    }

    @Subscribe
    public void onEvent(CityLoadedCompleteEvent event) {
        // Rebuilds the subject menu so the popup content is replaced once city data has loaded.
        updateMenu();
    }


    @Subscribe
    public void onEvent(SelectSchoolEvent event) {
        Log.e(TAG, ">>>SelectSchoolEvent");
        mSchool.setText(event.getName());
    }


    /**
     * Builds page fragments on demand and writes the created community and booking fragments into
     * the activity's fields, which is how the activity reaches them later.
     */
    public class SlidingTabAdapter extends FragmentStatePagerAdapter {

        /**
         * Indexed by position with no bounds check; getCount keeps positions within 0 to 2.
         */
        private final int[] mTitle = new int[]{R.string.home_tab_home, R.string.home_tab_coach, R.string.home_tab_mine};
        private final int[] mIcon = new int[]{R.drawable.default_home_tab_home, R.drawable.default_home_tab_coach, R.drawable.default_home_tab_me};

        private Context mContext;

        public SlidingTabAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mTitle[position]);
        }

        public int getPageIconResId(int position) {
            return mIcon[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_HOME: {
                    if (UserLogic.isLogin()) {
                        // Signed-in users get the community feed on the home page; signed-out
                        // users get the show page.
                        mCommunityFragment = HomeTabCommunityFragment.newInstance();
                        fragment = mCommunityFragment;
                    } else {
                        fragment = HomeTabShowFragment.newInstance();
                    }
                }
                break;
                case TAB_BOOKING: {
                    if (isPackingUser()) {
                        Log.e(TAG, ">>>HomeBindCoachFragment");
                        // The booking fragment this page held is gone, so its reference goes too.
                        mBookingFragment = null;
                        fragment = HomeBindCoachFragment.newInstance();
                    } else {
                        mBookingFragment = HomeTabBookingFragment.newInstance();
                        fragment = mBookingFragment;
                    }
                }
                break;
                case TAB_ME: {
                    fragment = HomeTabMeFragment.newInstance();
                }
                break;
                // Positions outside the three tabs get a plain empty fragment.
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;

        }

        @Override
        public int getItemPosition(Object object) {
            // Matching by class name marks the four fragment types that depend on login or coach
            // assignment as gone, so notifyDataSetChanged destroys and recreates them;
            // HomeTabMeFragment falls through to the default, which keeps its current position.
            if (object.getClass().getName().equals(HomeTabCommunityFragment.class.getName()) ||
                    object.getClass().getName().equals(HomeTabShowFragment.class.getName()) ||
                    object.getClass().getName().equals(HomeBindCoachFragment.class.getName()) ||
                    object.getClass().getName().equals(HomeTabBookingFragment.class.getName())) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Callback shape that receives the checked radio id, the same value onCheckedChanged passes to
     * the booking fragment.
     */
    public interface ChangeShowListener {
        public void onChangeShowFragment(int showFlag);
    }

    /**
     * Zero until onCreate measures the screen.
     */
    public static int mScreenWidth = 0;

}
