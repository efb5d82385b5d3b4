/*
 * Lets a student book training sessions with a teacher. onCreate parses the teacher and an
 * optional bound training field from JSON intent extras, picks the initial field, may fetch
 * learning-content themes, and starts the schedule load. onLoadComplete builds one tab per
 * returned day, starting the day after today, and keeps each page's date in bookingDates at the
 * same index. Confirming reads the shown page's time and quantity into fields, checks theme choice
 * and shows a tips fragment. Its confirm callback, onConfirmOrderClick, sends those stored values
 * to OrderLogic.addOrder; on success it posts HourChangedEvent, opens PayCompletelyActivity and
 * finishes.
 */
package cn.ixnolin.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.LCTheme;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.LoaderActivity;
import cn.ixnolin.student.ui.fragment.BookingScheduleFragment;
import cn.ixnolin.student.ui.fragment.BookingTipsFragment;
import cn.ixnolin.student.ui.fragment.PickFieldFragment;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The loader takes no input and yields a Result holding one list of integers per day. Each inner
 * list is handed to its own BookingScheduleFragment.
 */
public class BookingActivity extends LoaderActivity<Void, Result<ArrayList<ArrayList<Integer>>>> implements
        PickFieldFragment.OnSelectFieldCallback,
        OrderLogic.GetLearningContentsCallback,
        BookingTipsFragment.ConfirmOrderCallback {

    public static final String TAG = BookingActivity.class.getSimpleName();
    public static final int DAY_LIMIT = 7;

    @ViewById(R.id.tab_viewpager)
    private ViewPager mViewPager;

    @ViewById(R.id.tab_layout)
    private TabLayout mTabLayout;

    @ViewById(R.id.field_name)
    private TextView mFieldName;

    @ViewById(R.id.select_field_layout)
    private LinearLayout mSelectFieldLayout;

    @ViewById(R.id.learning_contents)
    private FlowLayout learning_contents;

    private ViewPagerAdapter mAdapter;
    /**
     * Filled in the same loop that adds pages, so entry i is the yyyy-MM-dd date of pager page i.
     */
    private ArrayList<String> bookingDates = new ArrayList<>();

    @ViewById(R.id.theme_layout)
    private LinearLayout theme_layout;

    private Teacher mTeacher;
    /**
     * Set only from the extra_bind_field extra; while it is non-null, tapping the field row does
     * nothing, so the field cannot be changed.
     */
    private TrainField mTrainField;
    /**
     * These three are written by onClickConfirmBooking and read later by onConfirmOrderClick, so
     * an order uses the values from the most recent confirm click.
     */
    private String booking_date;
    private String booking_time;
    private int mQuantity;
    /**
     * Becomes true only when a theme list with at least one entry arrives; it then makes picking a
     * theme required before confirming.
     */
    private boolean needCheckTheme = false;

    /**
     * The field sent with the order; it stays null when no usable field is found, which blocks
     * confirmation.
     */
    private TrainField selectTrainField;

    /**
     * Capped at two entries by the chip click listener.
     */
    private List<LCTheme> selectedTheme = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        mTeacher = Teacher.parseObject(getIntent().getStringExtra("extra_teacher"));
        mTrainField = TrainField.parseObject(getIntent().getStringExtra("extra_bind_field"));

        mSelectFieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker offers the teacher's own field list, and only when no bound field was
                // passed in.
                if (mTrainField == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    PickFieldFragment pickFieldFragment = PickFieldFragment.newInstance(mTeacher.getTrain_fields());
                    FragmentTransaction mFragTransaction = fm.beginTransaction();
                    mFragTransaction.add(pickFieldFragment, "field");
                    mFragTransaction.commit();
                }
            }
        });

        // The teacher's field list wins over the bound field. A non-null but empty list shows the
        // error text and leaves selectTrainField null, even when a bound field was passed.
        if (mTeacher.getTrain_fields() != null) {
            if (!mTeacher.getTrain_fields().isEmpty()) {
                selectTrainField = mTeacher.getTrain_fields().get(0);
                mFieldName.setText(selectTrainField.getName());
            } else {
                mFieldName.setText("训练场显示错误");
            }
        } else if (mTrainField != null) {
            selectTrainField = mTrainField;
            mFieldName.setText(selectTrainField.getName());
        } else {
            mFieldName.setText("训练场显示错误");
        }

        // Themes are fetched only below status flag 7; at 7 or above, confirming skips the theme
        // check too. Every theme callback dismisses this progress dialog.
        if (User.getCurrentUser().getStatus_flag() < 7) {
            showProgressDialog("加载中...");
            OrderLogic.getLearningContents(this);
        }

        // The adapter must exist before the load starts, because onLoadComplete adds pages to it.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Starts loadInBackground; its result comes back in onLoadComplete.
        restartLoader();
    }

    @Override
    public Result<ArrayList<ArrayList<Integer>>> loadInBackground() throws Exception {
        return CoachLogic.getTeacherSchedule(mTeacher.getId());
    }

    @Override
    public void onLoadComplete(Result<ArrayList<ArrayList<Integer>>> data) {
        if (data != null) {
            if (data.isSuccess()) {
                // The calendar starts at now and moves forward one day before each page is built.
                // So with three inner lists, the pages are tomorrow, the day after and the day
                // after that.
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < data.getData().size(); i++ ) {
                    c.add(Calendar.DATE, 1);
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    Log.e(TAG, JSON.toJSONString(data.getData().get(i)));
                    // Tab title has two lines: month and day, then the weekday name.
                    String title = DateUtils.format("M月d日", c.getTimeInMillis()) + "\n" + DateUtils.toDayOfWeekStr(dayOfWeek);
                    bookingDates.add(DateUtils.format("yyyy-MM-dd", c.getTimeInMillis()));
                    // Each day's fragment also gets the teacher's date-setting filter time.
                    mAdapter.addFrag(BookingScheduleFragment.newInstance(data.getData().get(i), mTeacher.getDate_setting_filter().getTime()), title);
                }
                // The adapter is set only after all pages exist. setupWithViewPager then takes the
                // tab labels from getPageTitle.
                mViewPager.setAdapter(mAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
            } else {
                Toaster.showShort(this, data.getMsg());
            }
        } else {
            Toaster.showShort(this, "未知错误");
        }
    }

    public void onClickCallTeacher(View view) {
        if (mTeacher == null || TextUtils.isEmpty(mTeacher.getMobile())) {
            Toaster.showShort(this, "教练信息不完整！");
            return;
        }
        Uri uri = Uri.parse(String.format("tel:%s", mTeacher.getMobile()));
        Intent intent = new Intent();
        // ACTION_CALL places the call at once instead of opening the dialer, which needs the
        // CALL_PHONE permission.
        intent.setAction("android.intent.action.CALL");
        intent.setData(uri);
        startActivity(intent);
    }

    public void onClickConfirmBooking(View view) {
        if (selectTrainField != null) {
            // A count of zero means the schedule never loaded; the check keeps the bookingDates
            // lookup from failing on an empty list.
            if (mAdapter.getCount() == 0) {
                Toaster.showShort(this, "未知错误，请退出重新加载");
            } else {
                // This relies on the pager index matching the bookingDates index. The page is read
                // through instantiateItem, which returns the fragment the pager shows, also one
                // restored after the screen was recreated.
                booking_date = bookingDates.get(mViewPager.getCurrentItem());
                BookingScheduleFragment day = (BookingScheduleFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                booking_time = day.getBookingTime();
                mQuantity = day.getBookingQuantity();

                // A quantity of 0 means no slot was chosen on the shown day.
                if (TextUtils.isEmpty(booking_date) || TextUtils.isEmpty(booking_time) || mQuantity == 0){
                    Toaster.showShort(this, "请选择你要预约的时间");
                } else {
                    // Passes when no themes were offered, when the status flag is 7 or more, or
                    // when a theme is picked. For example, themes loaded, flag 3 and nothing
                    // picked gives the pick-a-theme toast.
                    if (!needCheckTheme || User.getCurrentUser().getStatus_flag() >= 7 || selectedTheme.size() != 0) {
                        FragmentManager fm = getSupportFragmentManager();
                        // The activity is passed as the confirm callback, so the tips fragment's
                        // confirm button leads to onConfirmOrderClick.
                        BookingTipsFragment bookingTipsFragment = BookingTipsFragment.newInstance(booking_date, booking_time, String.valueOf(mQuantity), selectTrainField.getName(), this);
                        FragmentTransaction mFragTransaction = fm.beginTransaction();
                        mFragTransaction.add(bookingTipsFragment, "tips");
                        mFragTransaction.commit();
                    } else {
                        Toaster.showShort(this, "请选择训练项目");
                    }
                }
            }

        } else {
            Toaster.showShort(BookingActivity.this, "训练场显示有问题哦，可以先联系小萌咨询哦~");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press dismisses any progress dialog and finishes; the event still goes on
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismissProgressDialog();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a child activity returns RESULT_OK for request code 9000.
        if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void OnSelectItem(TrainField trainField) {
        // Called by PickFieldFragment; it changes only the field sent with the order, not
        // mTrainField.
        selectTrainField = trainField;
        mFieldName.setText(trainField.getName());
    }

    /**
     * Pages are kept in two parallel lists, fragments and titles. getItem returns the stored
     * instance; the pager uses it unless it restored that page's fragment, so the confirm handler
     * reads the shown page through instantiateItem.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * addFrag appends to both lists together, so they always stay the same length and
         * index-aligned.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onGetLearningContentsSuccess(final ArrayList<LCTheme> themes) {
        Log.e(TAG, ">>>onGetLearningContentsSuccess");
        Log.e(TAG, JSON.toJSONString(themes));
        dismissProgressDialog();
        // An empty theme list hides the theme section and turns off the theme requirement.
        needCheckTheme = themes.size() > 0;
        ViewUtils.setGone(theme_layout, !needCheckTheme);
        // Old chips are removed first, so a repeat callback does not show themes twice.
        learning_contents.removeAllViews();
        for (final LCTheme theme : themes) {
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Inflated with no parent, so the flow layout params are set by hand on the next line.
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(BookingActivity.this).inflate(R.layout.activity_booking_learning_content_item, null);
            itemView.setLayoutParams(layoutParams);
            final CheckedTextView content = (CheckedTextView) itemView.findViewById(R.id.content);
            content.setText(theme.getName());
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping toggles the chip. Removal matches through LCTheme equality on the
                    // instance captured for this chip.
                    if (selectedTheme.contains(theme)) {
                        content.setChecked(false);
                        selectedTheme.remove(theme);
                    } else {
                        // A third pick is refused with a toast and the chip stays unchecked.
                        if (selectedTheme.size() >= 2) {
                            Toaster.showShort(BookingActivity.this, "一次只能选两个练车项目哦~");
                        } else {
                            content.setChecked(true);
                            selectedTheme.add(theme);
                        }
                    }
                }
            });
            learning_contents.addView(itemView);
        }
    }

    @Override
    public void onGetLearningContentsFailure(int errorCode, String errorMessage) {
        Log.e(TAG, ">>>onGetLearningContentsFailure");
        Toaster.showShort(this, errorMessage);
        dismissProgressDialog();
    }

    @Override
    public void onGetLearningContentsError(Exception error) {
        Log.e(TAG, ">>>onGetLearningContentsError");
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }

    @Override
    public void onConfirmOrderClick() {
        Log.e(TAG, ">>>onConfirmOrderClick");
        // Joins the picked theme codes with commas and no trailing comma: codes a and b give
        // "a,b", and no picks give an empty string.
        String themeCodes = "";
        if (!selectedTheme.isEmpty()) {
            for (int i = 0; i < selectedTheme.size(); i++) {
                themeCodes += selectedTheme.get(i).getCode();
                if (i < selectedTheme.size() - 1) {
                    themeCodes += ",";
                }
            }
        }
        // Uses the date, time and quantity saved by the last confirm click, plus the location from
        // AppConfig.
        OrderLogic.addOrder(
                mTeacher.getId(),
                booking_date,
                booking_time,
                mQuantity,
                selectTrainField.getId(),
                "",
                AppConfig.getLongitute(),
                AppConfig.getLatitude(),
                themeCodes,
                mTeacher.getTech_type(),
                new OrderLogic.AddOrderCallback() {
                    @Override
                    public void onAddOrderSuccess(final Order order) {
                        Log.e(TAG, ">>>onAddOrderSuccess");
                        // The event is posted before leaving. The order goes to the payment screen
                        // as JSON, and finish stops back from returning here.
                        EventBus.getDefault().post(new HourChangedEvent());
                        ActivityUtils.startActivity(BookingActivity.this, PayCompletelyActivity.class, new HashMap<String, Object>() {
                            {
                                put("extra_order", order.toJSONString());
                            }
                        });
                        finish();
                    }

                    @Override
                    public void onAddOrderFailure(int errorCode, String errorMessage) {
                        Log.e(TAG, ">>>onAddOrderFailure");
                        Toaster.showShort(BookingActivity.this, errorMessage);
                    }

                    @Override
                    public void onAddOrderError(Exception error) {
                        Log.e(TAG, ">>>onAddOrderError");
                        HandleErrorsLogic.def(BookingActivity.this, error);
                    }
                });
    }
}
