/*
 * Binds a training field row: its name, a checkbox showing the given checked state, and a click
 * handler on the whole row that reports the field and the row's position to a
 * ListItemClickListener.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ViewHolder;

public class PickFieldViewHolder extends ViewHolder {

    public interface ListItemClickListener{
        void onItemClick(TrainField trainField, int position);
    }

    @ViewById(R.id.field_name)
    private TextView mFieldName;

    @ViewById(R.id.select)
    private CheckBox mSelect;

    @ViewById(R.id.list_item)
    private LinearLayout mListItem;

    public PickFieldViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final TrainField trainField, boolean isCheck, final ListItemClickListener listItemClickListener) {
        mFieldName.setText(trainField.getName());
        mSelect.setChecked(isCheck);
        mListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, and the
                // listener must be non-null.
                listItemClickListener.onItemClick(trainField,getPosition());
            }
        });
    }
}
