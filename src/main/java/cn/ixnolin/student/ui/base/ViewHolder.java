/*
 * Wraps one row's view for the list adapter, passing it straight to the superclass holder.
 */
package cn.ixnolin.student.ui.base;

import android.view.View;

/**
 * 自定义ViewHolder
 */
public class ViewHolder extends cn.blankapp.widget.ListAdapter.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
