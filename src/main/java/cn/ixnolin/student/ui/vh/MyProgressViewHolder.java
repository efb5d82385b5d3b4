/*
 * Holds a progress list row; bind takes a Progress but sets no views.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;

import cn.ixnolin.student.model.Progress;
import cn.ixnolin.student.ui.base.ViewHolder;

public class MyProgressViewHolder extends ViewHolder {


    public MyProgressViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Progress progress) {

    }
}
