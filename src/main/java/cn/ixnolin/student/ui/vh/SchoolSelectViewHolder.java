/*
 * Shows a school's name and address in a selection list row by copying both strings into their
 * text views.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.School;
import cn.ixnolin.student.ui.base.ViewHolder;

public class SchoolSelectViewHolder extends ViewHolder {

    @ViewById(R.id.school_name)
    private TextView mSchoolName;
    @ViewById(R.id.school_address)
    private TextView mSchoolAddress;

    public SchoolSelectViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null school is ignored, so both views keep whatever text they held before.
     */
    public void bind(School school) {
        if (school != null) {
            mSchoolName.setText(school.getName());
            mSchoolAddress.setText(school.getAddress());
        }
    }

}
