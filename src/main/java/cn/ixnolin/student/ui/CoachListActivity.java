/*
 * Shows a paged, pull-to-refresh list of the teachers at one training field, which is read as JSON
 * from the extra_trainfield extra. A refresh loads page 1 and replaces the list; a load-more asks
 * for the page after mCurrentPage and appends it. Tapping a row opens TeacherDetailActivity with
 * that teacher as JSON.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.util.ActivityUtils;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.TeacherViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class CoachListActivity extends ListActivity<TeacherViewHolder, Teacher, Void, Result<ArrayList<Teacher>>> {

    private TrainField trainField;
    /**
     * The last page added to the list; it is reset to 1 on refresh.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers);

        trainField = TrainField.parseObject(getIntent().getStringExtra("extra_trainfield"));

        setMode(PullToRefreshMode.BOTH);
        onRefresh();
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_coach_list_item, parent, false);
        return new TeacherViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        Teacher data = getItem(position);
        holder.bind(data, true);
    }

    @Override
    public Result<ArrayList<Teacher>> loadInBackground() throws Exception {
        // After pages 1 and 2 have loaded, mCurrentPage is 2, so a load-more asks for page 3.
        final int page = !isLoadMore() ? 1 : (mCurrentPage + 1);

        return CoachLogic.getTeacherListByTrainFieldId(trainField.getId(), page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Teacher>> data) {
        if (data != null && data.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
                mCurrentPage = 1;
            } else if (data.getData().size() > 0) {
                mCurrentPage++;
            }
            getData().addAll(data.getData());
        }
        // Called on failure too, so the refresh indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Teacher data = getItem(position);
        ActivityUtils.startActivity(this, TeacherDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_teacher", data.toJSONString());
        }});
    }
}
