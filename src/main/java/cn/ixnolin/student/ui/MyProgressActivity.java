/*
 * Lists the user's progress records in a pull-to-refresh list, using the same load flow as the
 * examination list. loadInBackground builds a "success" Result of ten newly constructed Progress
 * objects without any network call. onLoadComplete merges them into the adapter data, and
 * onBindViewHolder hands each item to MyProgressViewHolder. A null or failed result ends in a
 * toast, and the refresh indicator is stopped in every case.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Progress;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.MyProgressViewHolder;

import java.util.ArrayList;

public class MyProgressActivity extends ListActivity<MyProgressViewHolder, Progress, Void, Result<ArrayList<Progress>>> {

    public static final String TAG = MyExaminationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_progress);

        // Only pulling from the top is enabled, so each load is a full refresh rather than a
        // further page.
        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();
    }

    @Override
    public MyProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_progress_list_item, parent, false);
        return new MyProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyProgressViewHolder holder, int position) {
        holder.bind(getData().get(position));
    }

    @Override
    public Result<ArrayList<Progress>> loadInBackground() throws Exception {
        Result<ArrayList<Progress>> progressResult = new Result<>();
        ArrayList<Progress> progresses = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            progresses.add(new Progress());
        }
        progressResult.setData(progresses);
        progressResult.setStatus("success");
        return progressResult;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Progress>> data) {
        if (data != null) {
            if (data.isSuccess()) {
                // A refresh clears the old rows first. Only a load-more completion would append to
                // them.
                if (!isLoadMore()) {
                    getData().clear();
                }
                getData().addAll(data.getData());
            } else {
                // On failure the previously shown rows stay in place, and the server message is
                // shown.
                Toaster.showShort(this, data.getMsg());
            }
        } else {
            Toaster.showShort(this, "加载数据异常，请重试");
        }
        // Runs after success, failure and null alike, so the pull indicator never stays spinning.
        super.onRefreshComplete();
    }
}
