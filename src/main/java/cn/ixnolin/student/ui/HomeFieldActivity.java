/*
 * Shows a pull-to-refresh list of training fields for the school ID stored in AppConfig, fetched
 * page by page. The ListActivity base calls loadInBackground to fetch a page and onLoadComplete to
 * merge it into the list, and mCurrentPage links the two calls. Tapping a row opens the coach list
 * for that field. The distance action opens a map marker, first in the map app and otherwise in a
 * browser page.
 */
package cn.ixnolin.student.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.TrainFieldLogic;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.TrainFieldViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeFieldActivity extends ListActivity<TrainFieldViewHolder, TrainField, Void, cn.ixnolin.student.model.Result<ArrayList<TrainField>>> implements TrainFieldViewHolder.OnTrainFieldClickListener {

    /**
     * Last page merged into the list; it only moves forward when a load-more returns rows.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_nearby);
        setMode(PullToRefreshMode.PULL_FROM_START);

        // Starts the first load as soon as the screen is built.
        onRefresh();
    }

    @Override
    public TrainFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_field_list_item, parent, false);
        return new TrainFieldViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TrainFieldViewHolder holder, int position) {
        TrainField data = getItem(position);
        holder.bind(data, this);
    }

    @Override
    public cn.ixnolin.student.model.Result<ArrayList<TrainField>> loadInBackground() throws Exception {
        // A refresh always asks for page 1; a load-more asks for one past the last merged page, so
        // after page 2 it asks for page 3.
        int page = 1;
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        return TrainFieldLogic.schoolTrainField(AppConfig.getSchoolId(), page);
    }

    @Override
    public void onLoadComplete(cn.ixnolin.student.model.Result<ArrayList<TrainField>> data) {
        // On a successful refresh the list is cleared and the counter reset to 1; an empty
        // load-more page leaves the counter unchanged, so the next try asks for the same page. An
        // unsuccessful result leaves the list as it is, and a null result shows a network hint.
        if (data != null) {
            if (data.isSuccess()) {
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
            }
        } else {
            Toaster.showShort(this, "返回数据为空，请检查网络是否正常");
        }

        // Runs on every path so the refresh indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        final TrainField trainField = getItem(position);

        // Anonymous HashMap with an instance initializer; the tapped field travels as JSON under
        // extra_trainfield.
        ActivityUtils.startActivity(this, CoachListActivity.class, new HashMap<String, Object>() {
            {
                put("extra_trainfield", trainField.toJSONString());
            }
        });

    }

    @Override
    public void onClickDistance(String name, String longitude, String latitude, String address) {
        try {
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
        } catch (URISyntaxException | ActivityNotFoundException e) { // 手机未安装百度地图时改用网页版
            String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=示例公司|示例应用";
            Log.e("TRAIN", url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
