/*
 * Shows paged comments for one teacher, drawing the first row as a header that also shows the
 * total comment count passed in the intent. onCreate reads the teacher id and count and starts
 * page 1 through onRefresh. The base class then calls loadInBackground to pick a page from
 * mCurrentPage and onLoadComplete to replace or append rows.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.model.Comment;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.EvaluateListViewHolder;

import java.util.ArrayList;

/**
 * 学员评价
 */
public class StudentEvaluateActivity extends ListActivity<EvaluateListViewHolder, Comment, Void, Result<ArrayList<Comment>>> {

    public static final String TAG = StudentEvaluateActivity.class.getSimpleName();

    /**
     * 每页显示项
     */
    public static final int EVALUATE_LIST_COUNT = 10;

    private int mCurrentPage = 1;

    /**
     * 教练ID
     */
    private int mTeacherId;

    /**
     * Total taken from "extra_comment_count", defaulting to 0. It is used only when binding the
     * header row.
     */
    private int commentCount;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_evaluate);
        setMode(PullToRefreshMode.BOTH);
        // Passes the page size of 10 to the base list.
        setmListCount(EVALUATE_LIST_COUNT);

        // Defaults to 0 when the extra is missing, and that 0 is then sent as the teacher id on
        // every request.
        mTeacherId = getIntent().getIntExtra("extra_teacher_id", 0);

        commentCount = getIntent().getIntExtra("extra_comment_count", 0);

        onRefresh();
    }

    @Override
    public EvaluateListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType from getItemViewType picks the layout: position 0 inflates the header
        // layout, and every other position inflates the item layout.
        View convertView = LayoutInflater.from(StudentEvaluateActivity.this).inflate(viewType == TYPE_HEADER ?
                        R.layout.activity_student_evaluate_header : R.layout.activity_student_evaluate_item,
                parent, false);
        return new EvaluateListViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(EvaluateListViewHolder holder, int position) {

        // The first comment is bound into the header together with the count, so it appears inside
        // the header view rather than as a normal row.
        if (position == 0) {
            holder.bindHeader(getItem(position), commentCount);
        } else {
            holder.bind(getItem(position));
        }

        super.onBindViewHolder(holder, position);
    }

    @Override
    public Result<ArrayList<Comment>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        // With no current user nothing is fetched. onLoadComplete then receives null and only ends
        // the refresh.
        if (User.getCurrentUser() == null) return null;

        int page = isLoadMore() ? mCurrentPage + 1 : 1;
        return CoachLogic.getTeacherComments(mTeacherId, page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Comment>> data) {
        Log.e(TAG, ">>>onLoadComplete");

        if (data != null) {

            if (data.isSuccess()) {
                // Example: after pages 1 and 2 are merged, mCurrentPage is 2. An empty page 3
                // leaves it at 2, so the next load-more asks for page 3 again.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());

            } else {
                Toaster.showShort(StudentEvaluateActivity.this, data.getMsg());
            }
        }
        super.onRefreshComplete();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the list recycles
        // header and item views separately.
        return 2;
    }
}
