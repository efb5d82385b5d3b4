/*
 * Holds an exam list row; bind takes an Examination but sets no views.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;

import cn.ixnolin.student.model.Examination;
import cn.ixnolin.student.ui.base.ViewHolder;

public class  MyExamViewHolder extends ViewHolder{


    public MyExamViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Examination examination){

    }
}
