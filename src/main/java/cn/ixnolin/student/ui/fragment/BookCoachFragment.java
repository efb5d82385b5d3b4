/*
 * Lists coaches for booking, fetched page by page from one of four CoachLogic queries chosen by
 * the record, class-hour, district and subject settings. Setters other than setHasHour store a
 * setting and refresh at once; setHasHour only affects the next load. loadInBackground turns
 * mCurrentPage into the page to request, and onLoadComplete advances it, clearing rows on a
 * refresh and appending on a load more. EventBus events about the user, location and city also
 * trigger a refresh, and tapping a row opens the teacher detail screen.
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
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.CityChangeEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserLocationChangedEvent;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.District;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.TeacherDetailActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.base.bookingFragment.BaseBookListFragment;
import cn.ixnolin.student.ui.vh.TeacherViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookCoachFragment extends BaseBookListFragment<TeacherViewHolder, Teacher, Void, Result<ArrayList<Teacher>>> {

    public static BookCoachFragment Instance(){
        BookCoachFragment bookCoachFragment = new BookCoachFragment();
        return bookCoachFragment;
    }

    private District mDistrict;
    /**
     * The last page appended. A refresh resets it to 1, and only a load more that returns rows
     * raises it.
     */
    private int mCurrentPage = 1;
    private boolean isRecord = false;
    /**
     * Subject code sent to the nearby and district queries; it stays 2 unless setmSubject changes
     * it.
     */
    private int mSubject = 2;

    public static final String TAG = BookCoachFragment.class.getSimpleName();
    private boolean isHasHour = false;

    public void setHasHour(boolean hasHour) {
        isHasHour = hasHour;
    }

    /**
     * Leaves mDistrict as it is, whereas setmSubject and setmDistrict turn record mode off.
     */
    public void setRecord(boolean record) {
        isRecord = record;
        onRefresh();
    }

    public void setmSubject(int mSubject) {
        this.mSubject = mSubject;
        isRecord = false;
        onRefresh();
    }

    public void setmDistrict(District mDistrict) {
        this.mDistrict = mDistrict;
        isRecord = false;
        onRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so events can arrive while the fragment has no
        // view.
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

        // Enables both pull-to-refresh and load more.
        setMode(PullToRefreshMode.BOTH);

    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_coach_list_item, parent, false);
        return new TeacherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        holder.bind(getData().get(position),false);
    }

    @Override
    public Result<ArrayList<Teacher>> loadInBackground() throws Exception {

        Log.e(TAG,">>>>LATITUDE:"+AppConfig.getLatitude()+";;>>>LONGITUTE:"+AppConfig.getLongitute());

        // A refresh asks for page 1; a load more asks for the page after mCurrentPage, so 1 gives
        // 2.
        int page = 1;
        if (!isLoadMore()) {
            page = 1;
        } else {
            page += mCurrentPage;
        }

        // Record mode picks history teachers when isHasHour is set, and great teachers otherwise.
        // Outside record mode it queries nearby coaches by the stored latitude and longitude when
        // no district is set. Otherwise it queries by the district's number and the current user's
        // city. Only the non-record queries pass mSubject.
        return isRecord ? (isHasHour ? CoachLogic.getHistoryTeacher(page) : CoachLogic.getGreatTeachers(page)) : (mDistrict == null ? CoachLogic.nearbyCoach(AppConfig.getLatitude(),
                AppConfig.getLongitute(), mSubject, page) : CoachLogic.districtCoach(mDistrict.getNum(), User.getCurrentUser().getCity(), mSubject, page));

    }

    @Override
    public void onLoadComplete(Result<ArrayList<Teacher>> data) {
        Log.e(TAG,">>>onLoadComplete");
        // A null result shows a toast and a failed result changes nothing. Both still reach
        // onRefreshComplete, which ends the gesture and restores the views.
        if (data != null) {
            if (data.isSuccess()) {
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    // An empty page leaves the counter, so the next load more asks for the same
                    // page again. With 2 stored, an empty page 3 keeps it at 2, and the next
                    // request is again 3.
                    if (data.getData().size() > 0) {
                        mCurrentPage++;
                    }
                }
                getData().addAll(data.getData());

                // Shown only when mSubject is 3 and this page is empty, on a load more as well.
                if (data.getData().isEmpty() && mSubject == 3) {
                    Toaster.showShort(getActivity(), "该地区暂时没有科目三的教练哦~");
                }
            }
        } else {
            Toaster.showShort(getActivity(), "返回数据为空，请检查网络是否正常");
        }
        onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Teacher data = getData().get(position);
        if (data != null) {
            Log.e(TAG,data.toJSONString());
            // An anonymous HashMap subclass carries the teacher's id and JSON to
            // TeacherDetailActivity.
            ActivityUtils.startActivity(getActivity(), TeacherDetailActivity.class, new HashMap<String, Object>() {{
                put("extra_teacher_id", data.getId());
                put("extra_teacher", data.toJSONString());
            }});
        }
    }


    @Subscribe
    public void onEvent(UserChangeEvent event) {
        // User and city changes refresh only while a user is logged in; a location change always
        // refreshes.
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(UserLocationChangedEvent event) {
        onRefresh();
    }

    @Subscribe
    public void onEvent(CityChangeEvent event) {
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }


}
