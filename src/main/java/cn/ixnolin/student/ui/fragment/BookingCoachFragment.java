/*
 * Shows the teachers of the current user's school as a pull-to-refresh list that can also load
 * further pages, and opens a teacher's detail screen on tap. The base list class drives loading:
 * loadInBackground fetches one page for the user's school, and onLoadComplete merges it into the
 * shared list from getData, updates the page counter and ends the refresh. Login, location and
 * city events on the default EventBus start a reload, but only while the user is logged in.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.util.ActivityUtils;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.CityChangeEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserLocationChangedEvent;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.TeacherDetailActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.base.bookingFragment.BaseBookListFragment;
import cn.ixnolin.student.ui.vh.TeacherViewHolder;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookingCoachFragment extends BaseBookListFragment<TeacherViewHolder, Teacher, Void, Result<ArrayList<Teacher>>> {
    public static final String TAG = BookingCoachFragment.class.getSimpleName();
    /**
     * Last page merged into the list. A refresh resets it to 1, and a load-more that returns items
     * advances it.
     */
    private int mCurrentPage = 1;

    public static BookingCoachFragment Instance() {
        BookingCoachFragment fragment = new BookingCoachFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods below get
        // events for the whole life of the fragment, not only while its view exists.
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
        return inflater.inflate(R.layout.fragment_book_coach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pulling works from both ends of this list; the field list allows only the start.
        setMode(PullToRefreshMode.BOTH);
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_coach_list_item, parent, false);
        TeacherViewHolder viewHolder = new TeacherViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        holder.bind(getData().get(position), false);
    }

    @Override
    public Result<ArrayList<Teacher>> loadInBackground() throws Exception {
        // A refresh always asks for page 1. A load-more asks for the page after mCurrentPage: with
        // two pages merged, it asks for page 3.
        return CoachLogic.schoolTeacher(User.getCurrentUser().getSchool().getId(), isLoadMore() ? mCurrentPage + 1 : 1);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Teacher>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        // A null result means nothing came back, and the only response is a toast asking the user
        // to check the network. A result whose isSuccess is false is dropped, and the list stays
        // as it was.
        if (data != null) {
            Log.e(TAG, JSON.toJSONString(data));
            if (data.isSuccess()) {
                // A refresh replaces the list and restarts the counter. A load-more appends, and
                // it advances the counter only when the page had items, so an empty page is asked
                // for again next time. Example: with the counter at 2, a load-more that returns 10
                // teachers sets it to 3, and the next load-more asks for page 4.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    if (data.getData().size() > 0) {
                        ++mCurrentPage;
                    }
                }
                getData().addAll(data.getData());
            }
        } else {
            Toaster.showShort(getActivity(), "返回数据为空，请检查网络是否正常");
        }
        // Runs on every path, including null and failed results, so the pull indicator is always
        // cleared.
        onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Teacher data = getData().get(position);
        if (data != null) {
            Log.e(TAG, data.toJSONString());
            // The detail screen gets both the teacher id and the whole teacher as JSON.
            ActivityUtils.startActivity(getActivity(), TeacherDetailActivity.class, new HashMap<String, Object>() {{
                put("extra_teacher_id", data.getId());
                put("extra_teacher", data.toJSONString());
            }});
        }
    }


    @Subscribe
    public void onEvent(UserChangeEvent event) {
        // Events are ignored while logged out, because loadInBackground reads the current user's
        // school.
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(UserLocationChangedEvent event) {
        // A location change refreshes with the same login check as the other two events.
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(CityChangeEvent event) {
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }
}
