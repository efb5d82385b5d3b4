/*
 * Fills one question row from a Question with its title, content and arrow icon. While isShowing
 * is true the content is visible and the arrow points up; otherwise the content is gone and the
 * arrow points down.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Question;
import cn.ixnolin.student.ui.base.ViewHolder;

public class QuestionViewHolder extends ViewHolder {

    @ViewById(R.id.title)
    private TextView title;
    @ViewById(R.id.content)
    private TextView content;
    @ViewById(R.id.arrow)
    private ImageView arrow;
    @ViewById(R.id.tag)
    private TextView tag;

    public QuestionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The holder keeps no state of its own, so bind must be called again after a Question's
     * showing flag changes to refresh the expanded or collapsed look.
     */
    public void bind(Question data) {
        title.setText(data.getTitle());
        content.setText(data.getContent());
        tag.setText(data.getTag());
        content.setVisibility(data.isShowing() ? View.VISIBLE : View.GONE);
        tag.setVisibility(data.isShowing() ? View.VISIBLE : View.GONE);
        tag.setVisibility(View.GONE);
        arrow.setImageResource(data.isShowing() ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down);
    }

}
