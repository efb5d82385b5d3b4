/*
 * Fills a student comment row, and through bindHeader also the list header with the total comment
 * count.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Comment;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DateUtils;

public class EvaluateListViewHolder extends ViewHolder {

    @ViewById(R.id.content)
    private TextView mContent;

    @ViewById(R.id.evaluate_time)
    private TextView mEvaluateTime;

    @ViewById(R.id.header_count)
    private TextView mHeaderCount;

    @ViewById(R.id.rate_count)
    private RatingBar mRateCount;

    @ViewById(R.id.student_name)
    private TextView mStudentName;

    public EvaluateListViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Comment comment) {
        if (comment != null) {
            if(comment.getUser() != null) {
                String anonymous = comment.getAnonymous();
                // A value of "1" masks the name as *****. Otherwise anonymous must be null or a
                // decimal string, since Integer.valueOf throws on anything else. A null user
                // leaves the name view unchanged.
                if(anonymous != null && Integer.valueOf(anonymous) == 1)
                    mStudentName.setText("*****");
                else
                    mStudentName.setText(comment.getUser().getName());
            }
            mContent.setText(comment.getContent());
            mEvaluateTime.setText(DateUtils.toYyyyMMdd(comment.getCreated_at()));
            mRateCount.setRating(comment.getRate());
        }
    }

    public void bindHeader(Comment comment, int totalCount) {
        if (comment != null) {
            // A totalCount of 12 shows 学员评论(12); a null comment sets neither the header nor the
            // row.
            mHeaderCount.setText(String.format("学员评论(%d)", totalCount));
            bind(comment);
        }
    }
}
