/*
 * Shows the coach booking page and the field booking page in a ViewPager, with a bar of two
 * CheckBox toggles and a record label above them. Clicking a toggle opens one shared PopupWindow
 * whose content is swapped for either a district grid or a subject picker. A pick sets the filter
 * on whichever page is visible, stores its label in sortMap under a coach_ or field_ key, and
 * closes the popup. Page changes, the radio switch from HomeActivity and HourChangedEvent relabel
 * the bar from sortMap and the current user's has_hour count, and some of them refresh the child
 * fragments. Most methods rely on the views, child fragments and popup that onViewCreated sets up.
 */
package cn.ixnolin.student.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.model.CityPart;
import cn.ixnolin.student.model.District;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.SearchActivity;
import cn.ixnolin.student.ui.base.BaseFragment;
import cn.ixnolin.student.ui.widget.PageChangeListener;
import cn.ixnolin.student.ui.widget.SlideAdapter;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DensityUtil;

import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订教练 & 订场
 */
public class HomeTabBookFragment extends BaseFragment implements HomeActivity.ChangeShowListener, View.OnClickListener {
    public static final String TAG = HomeTabBookFragment.class.getSimpleName();

    public static final int USER_HAS_STUDY = 3;

    /**
     * The page index also picks the key prefix: TAB_COACH selects the coach_ entries in sortMap
     * and coachFragment, and any other index selects the field ones.
     */
    private ViewPager mViewPager;
    // 订教练
    public static final int TAB_COACH = 0;
    // 订场
    public static final int TAB_FIELD = 1;

    private BookCoachFragment coachFragment;
    private BookFieldFragment fieldFragment;
    private SlideAdapter adapter;
    /**
     * These toggles open the district and subject popups. Their checked state tracks the popup,
     * because the popup's dismiss listener unchecks the toggle that opened it.
     */
    private CheckBox mNearBy, mSubject;
    /**
     * Shows a history label when the user has hours and a recommended label otherwise; clicking it
     * puts the visible page into record mode.
     */
    private TextView mRecord;
    /**
     * This is the host activity, cast in onViewCreated, so an activity that does not implement
     * PageChangeListener causes a ClassCastException there.
     */
    private PageChangeListener listener;
    /**
     * One popup is reused for both menus; showSortMenu replaces its content view each time it
     * opens.
     */
    private PopupWindow mSortMenu;
    /**
     * Holds the district chips. It is looked up again each time the district menu opens, from the
     * freshly inflated content.
     */
    private FlowLayout mFlowLayout;
    /**
     * Holds four labels, field_district, field_subject, coach_district and coach_subject, so each
     * page keeps its own choices and the bar can show the visible page's pair.
     */
    private Map<String, String> sortMap = new HashMap<>();
    /**
     * This overlay is visible only while a sort popup is open.
     */
    private View mPopupBg;

    public HomeTabBookFragment() {
    }

    public static HomeTabBookFragment newInstance() {
        return new HomeTabBookFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registers so that onEvent receives HourChangedEvent; paired with the unregister in
        // onDestroy.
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
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_home_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mNearBy = (CheckBox) view.findViewById(R.id.nearby);
        mSubject = (CheckBox) view.findViewById(R.id.subject);
        mRecord = (TextView) view.findViewById(R.id.record);
        // The two page fragments are handed to SlideAdapter in the order coach, then field, which
        // matches TAB_COACH = 0 and TAB_FIELD = 1. Every filter and refresh call below reaches
        // these same instances.
        coachFragment = BookCoachFragment.Instance();
        fieldFragment = BookFieldFragment.Instance();
        // This is a starting label only; refreshData, onChangeShowFragment and onEvent replace it
        // based on has_hour.
        mRecord.setText("历史教练");
        // These defaults are what both toggles show on either page until the user picks something.
        sortMap.put("field_district", "附近");
        sortMap.put("field_subject", "科目二");
        sortMap.put("coach_district", "附近");
        sortMap.put("coach_subject", "科目二");
        mPopupBg = view.findViewById(R.id.popup_bg);
        mNearBy.setOnClickListener(this);
        mSubject.setOnClickListener(this);
        mRecord.setOnClickListener(this);
        adapter = new SlideAdapter(getChildFragmentManager(), coachFragment, fieldFragment);
        mViewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so filters set on the
        // hidden page are not lost to view recreation.
        mViewPager.setOffscreenPageLimit(2);
        listener = (PageChangeListener) getActivity();
        // This runs on swipes and on setCurrentItem calls that change the page. It tells the
        // activity, then swaps the toggle labels to the new page's stored pair.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageChange(position);
                // Any position other than TAB_FIELD is treated as the coach page.
                if (position == TAB_FIELD) {
                    mNearBy.setText(sortMap.get("field_district"));
                    mSubject.setText(sortMap.get("field_subject"));
                } else {
                    mNearBy.setText(sortMap.get("coach_district"));
                    mSubject.setText(sortMap.get("coach_subject"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The content inflated here is only a placeholder. It fills the screen width and wraps its
        // height, and showSortMenu sets the real content before every show.
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_dropdown_menu, null);
        mSortMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns to the coach page and relabels mRecord from has_hour. It then passes the same
     * has-hour flag to both children and refreshes both. For example, has_hour = 0 gives the
     * recommended label and setHasHour(false). With no current user the label is left unchanged
     * and both children get false.
     */
    public void refreshData() {
        mViewPager.setCurrentItem(TAB_COACH);
        if (User.getCurrentUser() != null) {
            if (mViewPager.getCurrentItem() == TAB_COACH) {
                mRecord.setText(User.getCurrentUser().getHas_hour() > 0 ? "历史教练" : "推荐教练");
            } else {
                mRecord.setText(User.getCurrentUser().getHas_hour() > 0 ? "历史训练场" : "推荐训练场");
            }
        }
        coachFragment.setHasHour(User.getCurrentUser() != null && User.getCurrentUser().getHas_hour() > 0);
        fieldFragment.setHasHour(User.getCurrentUser() != null && User.getCurrentUser().getHas_hour() > 0);
        coachFragment.onRefresh();
        fieldFragment.onRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the visible page index as extra_search_type: 0 from the coach page and 1 from the
        // field page.
        if (item.getItemId() == R.id.action_search) {
            ActivityUtils.startActivity(getActivity(), SearchActivity.class, new HashMap<String, Object>(){{
                put("extra_search_type", mViewPager.getCurrentItem());
            }});
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from HomeActivity's radio switch. It moves the pager and sets the record and toggle
     * labels directly, so the bar matches even if the page was already selected and onPageSelected
     * does not fire. Other ids change nothing.
     */
    @Override
    public void onChangeShowFragment(int checkedId) {
        if (checkedId == R.id.coach_radio) {
            mViewPager.setCurrentItem(TAB_COACH);
            mRecord.setText(User.getCurrentUser().getHas_hour() > 0 ? "历史教练" : "推荐教练");
            mNearBy.setText(sortMap.get("coach_district"));
            mSubject.setText(sortMap.get("coach_subject"));
        } else if (checkedId == R.id.field_radio) {
            mViewPager.setCurrentItem(TAB_FIELD);
            mRecord.setText(User.getCurrentUser().getHas_hour() > 0 ? "历史训练场" : "推荐训练场");
            mNearBy.setText(sortMap.get("field_district"));
            mSubject.setText(sortMap.get("field_subject"));
        }
    }

    /**
     * Fills the shared popup for layoutId, attaches the click handlers, anchors the popup under
     * checkBox and shows the overlay. Only the district and subject layouts get handlers; any
     * other layout is shown as inflated.
     */
    private void showSortMenu(final CheckBox checkBox, int layoutId) {
        // Each show inflates a new content view, so district chips from an earlier opening are not
        // carried over into the new flow layout.
        mSortMenu.setContentView(LayoutInflater.from(getActivity()).inflate(layoutId, null));
        switch (layoutId) {
            case R.layout.fragment_sort_district:
                mFlowLayout = (FlowLayout) mSortMenu.getContentView().findViewById(R.id.flow_layout);
                // With no current user the district grid stays empty, but the popup still opens.
                if (User.getCurrentUser() != null) {
                    // 默认的城市区域信息
                    if (AppConfig.getCityPart() == null) {
                        // When AppConfig has no city data, this JSON literal is stored as the
                        // default. It is a cities array, and each entry has a city name, a num and
                        // an area list of name/num entries.
                        String str = "{\n" +
                                "  \"cities\": [\n" +
                                "     {\n" +
                                "      \"city\": \"深圳\",\n" +
                                "      \"num\": \"0755\",\n" +
                                "      \"area\": [\n" +
                                "        {\n" +
                                "          \"name\": \"罗湖区\",\n" +
                                "          \"num\": \"440303\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"福田区\",\n" +
                                "          \"num\": \"440304\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"南山区\",\n" +
                                "          \"num\": \"440305\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"宝安区\",\n" +
                                "          \"num\": \"440306\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"龙岗区\",\n" +
                                "          \"num\": \"440307\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"盐田区\",\n" +
                                "          \"num\": \"440308\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"光明新区\",\n" +
                                "          \"num\": \"440311\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"龙华新区\",\n" +
                                "          \"num\": \"440312\"\n" +
                                "        }\n" +
                                "      ]\n" +
                                "    },\n" +
                                "    {\n" +
                                "      \"city\": \"武汉\",\n" +
                                "      \"num\": \"027\",\n" +
                                "      \"area\": [\n" +
                                "        {\n" +
                                "          \"name\": \"江岸区\",\n" +
                                "          \"num\": \"420102\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"江汉区\",\n" +
                                "          \"num\": \"420103\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"硚口区\",\n" +
                                "          \"num\": \"420104\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"汉阳区\",\n" +
                                "          \"num\": \"420105\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"武昌区\",\n" +
                                "          \"num\": \"420106\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"青山区\",\n" +
                                "          \"num\": \"420107\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"洪山区\",\n" +
                                "          \"num\": \"420111\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"东西湖区\",\n" +
                                "          \"num\": \"420112\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"汉南区\",\n" +
                                "          \"num\": \"420113\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"蔡甸区\",\n" +
                                "          \"num\": \"420114\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"江夏区\",\n" +
                                "          \"num\": \"420115\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"黄陂区\",\n" +
                                "          \"num\": \"420116\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"新洲区\",\n" +
                                "          \"num\": \"420117\"\n" +
                                "        }\n" +
                                "      ]\n" +
                                "    },\n" +
                                "    {\n" +
                                "      \"city\": \"重庆\",\n" +
                                "      \"num\": \"023\",\n" +
                                "      \"area\": [\n" +
                                "        {\n" +
                                "          \"name\": \"江北区\",\n" +
                                "          \"num\": \"400020\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"渝中区\",\n" +
                                "          \"num\": \"400015\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"渝北区\",\n" +
                                "          \"num\": \"401147\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"南岸区\",\n" +
                                "          \"num\": \"400060\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"九龙坡区\",\n" +
                                "          \"num\": \"400050\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"沙坪坝区\",\n" +
                                "          \"num\": \"400030\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"北碚区\",\n" +
                                "          \"num\": \"400700\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"巴南区\",\n" +
                                "          \"num\": \"401320\"\n" +
                                "        },\n" +
                                "        {\n" +
                                "          \"name\": \"大渡口区\",\n" +
                                "          \"num\": \"400080\"\n" +
                                "        }\n" +
                                "      ]\n" +
                                "    }" +
                                "  ]\n" +
                                "}";

                        // Once this is stored, later openings skip the literal and parse whatever
                        // AppConfig holds.
                        AppConfig.setCityPart(str);
                    }

                    // The first city whose num equals the user's city value is used. If none
                    // matches, the default-constructed City is used.
                    ArrayList<City> cityList = CityPart.parseObject(AppConfig.getCityPart()).getCities();
                    City currentCity = new City();
                    for (City city : cityList) {
                        if (city.getNum().equals(User.getCurrentUser().getCity())) {
                            currentCity = city;
                            break;
                        }
                    }
                    final ArrayList<District> districtList = currentCity.getArea();

                    // The loop runs one past the district count, making one chip per district plus
                    // a trailing 附近 chip. For example, 8 districts give 9 chips, and index 8 is
                    // 附近.
                    for (int i = 0; i < districtList.size() + 1; i++) {
                        View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_home_select_city_unit, null);
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        // Each chip gets 10dp margins on the right, bottom and top, converted to
                        // pixels for the layout params.
                        layoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 10);
                        layoutParams.bottomMargin = DensityUtil.dip2px(getActivity(), 10);
                        layoutParams.topMargin = DensityUtil.dip2px(getActivity(), 10);
                        tagView.setLayoutParams(layoutParams);
                        final CheckBox cityBox = (CheckBox) tagView.findViewById(R.id.city_unit);

                        if (i < districtList.size()) {
                            District district = districtList.get(i);
                            cityBox.setText(district.getName());
                        } else {
                            cityBox.setText("附近");
                        }

                        // The loop index is copied to a final local so the click listener can tell
                        // a district chip from the trailing 附近 chip.
                        final int index = i;
                        // The page is read when the chip is clicked, not when the menu was built,
                        // so the filter goes to whichever page is visible at that moment.
                        cityBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A district chip passes its District to the visible page's
                                // fragment and stores the district name as that page's label.
                                if (index < districtList.size()) {
                                    if (mViewPager.getCurrentItem() == TAB_COACH) {
                                        coachFragment.setmDistrict(districtList.get(index));
                                        sortMap.put("coach_district", districtList.get(index).getName());
                                    } else {
                                        fieldFragment.setmDistrict(districtList.get(index));
                                        sortMap.put("field_district", districtList.get(index).getName());
                                    }
                                    mNearBy.setText(districtList.get(index).getName());
                                } else {
                                    // Like a district chip, 附近 acts on the visible page only:
                                    // its filter and its stored label.
                                    if (mViewPager.getCurrentItem() == TAB_COACH) {
                                        coachFragment.setmDistrict(null);
                                        sortMap.put("coach_district", "附近");
                                    } else {
                                        fieldFragment.setmDistrict(null);
                                        sortMap.put("field_district", "附近");
                                    }
                                    mNearBy.setText("附近");
                                }
                                // Confirms the pick using the chip's own text, which is either the
                                // district name or 附近.
                                Toaster.showShort(getActivity(), "您选择了" + cityBox.getText());
                                // Closing the popup fires the dismiss listener below, which also
                                // unchecks the toggle.
                                dismissSortMenu();
                            }
                        });
                        mFlowLayout.addView(tagView);
                    }
                }
                break;
            // Subject 2 and subject 3 each set the numeric subject on the visible page's fragment
            // and store the matching label in sortMap.
            case R.layout.fragment_sort_subject:
                TextView subject_2 = (TextView) mSortMenu.getContentView().findViewById(R.id.subject_2);
                TextView subject_3 = (TextView) mSortMenu.getContentView().findViewById(R.id.subject_3);
                subject_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() == TAB_COACH) {
                            sortMap.put("coach_subject", "科目二");
                            coachFragment.setmSubject(2);
                        } else {
                            sortMap.put("field_subject", "科目二");
                            fieldFragment.setmSubject(2);
                        }
                        // The bar shows the label from string resources, while sortMap keeps the
                        // literal. A later page switch therefore shows the sortMap text.
                        mSubject.setText(getString(R.string.public_subject_two));
                        dismissSortMenu();
                    }
                });
                subject_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() == TAB_COACH) {
                            sortMap.put("coach_subject", "科目三");
                            coachFragment.setmSubject(3);
                        } else {
                            sortMap.put("field_subject", "科目三");
                            fieldFragment.setmSubject(3);
                        }
                        mSubject.setText(getString(R.string.public_subject_three));
                        dismissSortMenu();
                    }
                });
                break;
        }
        // Focusable plus outside-touchable lets a touch outside the popup or the back key close
        // it. The background drawable is set because PopupWindow on older platform versions only
        // dismisses on an outside touch when it has a background.
        mSortMenu.setFocusable(true);
        mSortMenu.setOutsideTouchable(true);
        mSortMenu.setBackgroundDrawable(new BitmapDrawable());
        // Every way the popup closes runs this listener, so the overlay and the toggle's checked
        // state always return to rest together.
        mSortMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupBg.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        });
        mSortMenu.showAsDropDown(checkBox);
        mPopupBg.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the popup is not showing. Hiding the overlay here duplicates the dismiss
     * listener but keeps this method complete on its own.
     */
    public void dismissSortMenu() {
        if (mSortMenu != null && mSortMenu.isShowing()) {
            mSortMenu.dismiss();
            mPopupBg.setVisibility(View.GONE);
        }
    }

    /**
     * By the time onClick runs, the CheckBox has already flipped its checked state. A checked
     * toggle opens its menu, and an unchecked one closes whatever menu is open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subject:
                if (mSubject.isChecked()) {
                    showSortMenu(mSubject, R.layout.fragment_sort_subject);
                } else {
                    dismissSortMenu();
                }
                break;
            case R.id.nearby:
                if (mNearBy.isChecked()) {
                    showSortMenu(mNearBy, R.layout.fragment_sort_district);
                } else {
                    dismissSortMenu();
                }
                break;
            // Only the visible page's fragment gets the has-hour flag and record mode; the other
            // page is left unchanged.
            case R.id.record:
                if (mViewPager.getCurrentItem() == TAB_COACH) {
                    // 是否有过约课学习记录
                    coachFragment.setHasHour(User.getCurrentUser().getHas_hour() > 0);
                    coachFragment.setRecord(true);
                } else {
                    fieldFragment.setHasHour(User.getCurrentUser().getHas_hour() > 0);
                    fieldFragment.setRecord(true);
                }
                break;
        }
    }

    /**
     * EventBus delivers this through the registration made in onCreate, on the posting thread
     * under the default thread mode. It relabels mRecord and refreshes only the visible page's
     * fragment, and does nothing when there is no current user.
     */
    @Subscribe
    public void onEvent(HourChangedEvent event) {
        // Logs the current has_hour, or null when no user is signed in.
        Log.e(TAG, ">>>HourChangedEvent:" + (User.getCurrentUser() != null ? User.getCurrentUser().getHas_hour() : null));
        if (User.getCurrentUser() != null) {
            if (mViewPager.getCurrentItem() == TAB_COACH) {
                mRecord.setText(User.getCurrentUser().getHas_hour() > 0 ? "历史教练" : "推荐教练");
                coachFragment.setHasHour(User.getCurrentUser().getHas_hour() > 0);
                coachFragment.onRefresh();
            } else {
                mRecord.setText(User.getCurrentUser().getHas_hour() > 0 ? "历史训练场" : "推荐训练场");
                fieldFragment.setHasHour(User.getCurrentUser().getHas_hour() > 0);
                fieldFragment.onRefresh();
            }
        }
    }
}
