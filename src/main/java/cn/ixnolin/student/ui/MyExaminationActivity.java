/*
 * Lists the user's examinations in a pull-to-refresh list. loadInBackground makes no server call:
 * it builds a Result with status "success" holding ten newly constructed Examination objects.
 * onLoadComplete then merges these into the adapter data, and onBindViewHolder passes each item to
 * MyExamViewHolder. A failed result shows its message in a toast, and a null result shows a
 * generic retry message.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Examination;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.MyExamViewHolder;

import java.util.ArrayList;

public class MyExaminationActivity extends ListActivity<MyExamViewHolder, Examination, Void, Result<ArrayList<Examination>>> {

    public static final String TAG = MyExaminationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_examination);

        setMode(PullToRefreshMode.PULL_FROM_START);
        onRefresh();
    }

    @Override
    public MyExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_examination_list_item, parent, false);
        return new MyExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyExamViewHolder holder, int position) {
        holder.bind(getData().get(position));
    }

    @Override
    public Result<ArrayList<Examination>> loadInBackground() throws Exception {
        Result<ArrayList<Examination>> examResult = new Result<>();
        ArrayList<Examination> exams = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            exams.add(new Examination());
        }
        examResult.setData(exams);
        examResult.setStatus("success");
        return examResult;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Examination>> data) {
        if (data != null) {
            if (data.isSuccess()) {
                // Existing items are kept only when a further page is being appended. A refresh
                // replaces them.
                if (!isLoadMore()) {
                    getData().clear();
                }
                getData().addAll(data.getData());
            } else {
                // A non-success result leaves the current list untouched and only reports the
                // server message.
                Toaster.showShort(this, data.getMsg());
            }
        } else {
            Toaster.showShort(this, "加载数据异常，请重试");
        }
        // Reached on every path, so the refresh indicator stops even after a failure or a null
        // result.
        super.onRefreshComplete();
    }
}
