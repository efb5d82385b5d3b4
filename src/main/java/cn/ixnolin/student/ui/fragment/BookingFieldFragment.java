/*
 * Lists the training fields of the current user's school with pull-to-refresh, opens a coach list
 * for a tapped field, and shows a field's location on a map. The base list class calls
 * loadInBackground and passes its result to onLoadComplete, which merges it into getData and ends
 * the refresh. Each row reports taps on its distance back through onClickDistance, because this
 * fragment is passed to the view holder as its listener. Login, location and city events on the
 * default EventBus reload the list.
 */
package cn.ixnolin.student.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.CityChangeEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserLocationChangedEvent;
import cn.ixnolin.student.logic.TrainFieldLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.CoachListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.base.bookingFragment.BaseBookListFragment;
import cn.ixnolin.student.ui.vh.TrainFieldViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookingFieldFragment extends BaseBookListFragment<TrainFieldViewHolder, TrainField, Void, Result<ArrayList<TrainField>>> implements TrainFieldViewHolder.OnTrainFieldClickListener {
    public static final String TAG = BookingFieldFragment.class.getSimpleName();
    /**
     * Uses the same paging counter as the coach list: it is reset to 1 on refresh and advanced by
     * a load-more that returns items.
     */
    private int mCurrentPage = 1;

    public static BookingFieldFragment Instance() {
        BookingFieldFragment fragment = new BookingFieldFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events reach this fragment for as long as it
        // exists.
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
        return inflater.inflate(R.layout.fragment_book_field, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pull-from-start is enabled here, unlike the coach list, which allows both ends.
        setMode(PullToRefreshMode.PULL_FROM_START);
    }

    @Override
    public TrainFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_field_list_item, parent, false);
        TrainFieldViewHolder viewHolder = new TrainFieldViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TrainFieldViewHolder holder, int position) {
        TrainField data = getItem(position);

        // Passing this fragment lets each row call back into onClickDistance.
        holder.bind(data, this);
    }


    @Override
    public Result<ArrayList<TrainField>> loadInBackground() throws Exception {
        // Asks for page 1 on a refresh, and otherwise for the page after mCurrentPage.
        return TrainFieldLogic.schoolTrainField(User.getCurrentUser().getSchool().getId(), isLoadMore() ? mCurrentPage + 1 : 1);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<TrainField>> data) {
        // A null result shows a network toast, and an unsuccessful one leaves the list untouched.
        // In every case the refresh is ended at the bottom of this method.
        if (data != null) {
            if (data.isSuccess()) {
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    // A load-more page with no items leaves the counter unchanged, so the same
                    // page is requested next time.
                    if (data.getData().size() > 0) {
                        ++mCurrentPage;
                    }
                }
                getData().addAll(data.getData());
            }
        } else {
            Toaster.showShort(getActivity(), "返回数据为空，请检查网络是否正常");
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final TrainField trainField = getItem(position);
        // The coach list screen receives the tapped field serialized as JSON.
        ActivityUtils.startActivity(getActivity(), CoachListActivity.class, new HashMap<String, Object>() {{
            put("extra_trainfield", trainField.toJSONString());
        }});
    }

    @Subscribe
    public void onEvent(UserChangeEvent event) {
        if (UserLogic.isLogin()) {
            // Empties the old list before the reload starts.
            getData().clear();
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(UserLocationChangedEvent event) {
        // Reloads whether or not the user is logged in; the user and city handlers check login
        // first.
        onRefresh();
    }

    @Override
    public void onClickDistance(String name, String longitude, String latitude, String address) {

        try {
            // First tries the Baidu Map app through an intent URI. The URI puts a marker at
            // latitude,longitude (latitude first) and URL-encodes the name and address as its
            // title and content. A bad URI or a missing app ends up in the catch block.
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude
                    + "&title=" + Uri.encode(name)
                    + "&content=" + Uri.encode(address)
                    + "&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            //百度地图客户端不可用时改用网页版
            String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=示例公司|示例应用";
            Log.e("TRAIN", url);
            // The web page gets the same marker, title and content as the app intent, plus
            // output=html. It opens in whatever app handles the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

    }

    @Subscribe
    public void onEvent(CityChangeEvent event) {
        if (UserLogic.isLogin()) {
            onRefresh();
        }
    }
}
