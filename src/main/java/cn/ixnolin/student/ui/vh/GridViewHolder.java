/*
 * Binds one hourly cell of a booking grid, where the holder's position plus POINT_TIME gives the
 * hour: position 0 is 6:00 and position 3 is 9:00.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.ViewHolder;

public class GridViewHolder extends ViewHolder {
    public static final int POINT_TIME = 6;
    private static final int THE_LAST = 14;

    @ViewById(R.id.grid_unit)
    private CheckedTextView mGridUnit;

    @ViewById(R.id.image)
    private ImageView mImage;

    public GridViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int isBook) {
        // isBook 0 shows only the image, and any other value shows only the hour label; either way
        // the label ends up unchecked.
        if (isBook == 0) {
            mImage.setVisibility(View.VISIBLE);
            mGridUnit.setVisibility(View.GONE);
        } else {
            String nameTime = (getPosition() + POINT_TIME) + ":00";
            mGridUnit.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
            mGridUnit.setText(nameTime);
        }
        mGridUnit.setChecked(false);
    }

    public void setOnClickUnitListener(View.OnClickListener onClickListener) {
        mGridUnit.setOnClickListener(onClickListener);
    }

    public void bindNew(int isBook, String[] startAndEndTime) {
        // An empty array leaves the cell as it was; otherwise the first two entries are the start
        // and end hours. Position 3 shows 9:00-10:00. With start 8 and end 12 that hour lies in
        // [8, 12) and stays enabled, unless isBook is 0, which shows 已预约 and disables it. Hours
        // outside the range are disabled but keep their label.
        if (startAndEndTime.length > 0) {
            mGridUnit.setEnabled(true);
            String name = (getPosition() + POINT_TIME) + ":00-" + ((getPosition() + POINT_TIME) + 1) + ":00";
            mGridUnit.setText(name);

            int startTimeTemp = Integer.valueOf(startAndEndTime[0]);
            int endTimeTemp = Integer.valueOf(startAndEndTime[1]);

            if (startTimeTemp <= (getPosition() + POINT_TIME) && (getPosition() + POINT_TIME) < endTimeTemp) {
                if (isBook == 0) {
                    mGridUnit.setText("已预约");
                    mGridUnit.setEnabled(false);
                } else {
                    mGridUnit.setChecked(false);
                }
            } else {
                mGridUnit.setEnabled(false);
            }
        }
    }
}
