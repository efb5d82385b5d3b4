/*
 * Shows the booked-coach and booked-field lists as two pages of a ViewPager and reports each page
 * change to the host activity. HomeActivity's radio switch chooses a page through
 * onChangeShowFragment. refreshData returns to the coach page and reloads both lists, and the
 * search action opens SearchActivity with the visible page index. The pager and child fragments
 * used by these methods are set up in onViewCreated.
 */
package cn.ixnolin.student.ui.fragment;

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

import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.SearchActivity;
import cn.ixnolin.student.ui.base.BaseFragment;
import cn.ixnolin.student.ui.widget.PageChangeListener;
import cn.ixnolin.student.ui.widget.SlideAdapter;
import cn.ixnolin.student.util.ActivityUtils;

import com.wefika.flowlayout.FlowLayout;

import java.util.HashMap;

/**
 * 约课 约场
 */
public class HomeTabBookingFragment extends BaseFragment implements HomeActivity.ChangeShowListener, View.OnClickListener {
    public static final String TAG = HomeTabBookingFragment.class.getSimpleName();

    private ViewPager mViewPager;
    // 已约教练
    public static final int TAB_COACH = 0;
    // 已约场地
    public static final int TAB_FIELD = 1;

    private BookingCoachFragment coachFragment;
    private BookingFieldFragment fieldFragment;
    private SlideAdapter adapter;
    private PageChangeListener listener;
    private FlowLayout mFlowLayout;

    public HomeTabBookingFragment() {
    }

    public static HomeTabBookingFragment newInstance() {
        return new HomeTabBookingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_booking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        coachFragment = BookingCoachFragment.Instance();
        fieldFragment = BookingFieldFragment.Instance();

        // The fragments are passed in the order coach, then field, which matches TAB_COACH = 0 and
        // TAB_FIELD = 1.
        adapter = new SlideAdapter(getChildFragmentManager(), coachFragment, fieldFragment);
        mViewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive.
        mViewPager.setOffscreenPageLimit(2);
        // The host activity must implement PageChangeListener, or this cast throws a
        // ClassCastException.
        listener = (PageChangeListener) getActivity();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns to the coach page, then reloads both lists, including the one not on screen.
     */
    public void refreshData() {
        mViewPager.setCurrentItem(TAB_COACH);
        coachFragment.onRefresh();
        fieldFragment.onRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            ActivityUtils.startActivity(getActivity(), SearchActivity.class, new HashMap<String, Object>() {{
                // The extra is 0 from the coach page and 1 from the field page.
                put("extra_search_type", mViewPager.getCurrentItem());
            }});
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChangeShowFragment(int checkedId) {
        Log.e(TAG, ">>>onChangeShowFragment");
        if (checkedId == R.id.coach_radio) {
            mViewPager.setCurrentItem(TAB_COACH);
        } else if (checkedId == R.id.field_radio) {
            mViewPager.setCurrentItem(TAB_FIELD);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
