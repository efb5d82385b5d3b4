/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): a BaseAdapter in
 * the view-holder style, keeping its rows in getData().
 */
package cn.blankapp.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.blankapp.annotation.Injector;

public abstract class ListAdapter<VH extends ListAdapter.ViewHolder, Data> extends BaseAdapter {

    private final List<Data> mData = new ArrayList<Data>();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public List<Data> getData() {
        return mData;
    }

    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    /**
     * Adapters that keep their own rows may report more rows than getData() holds; those give
     * null.
     */
    @Override
    public Data getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    /**
     * A new holder is made for a view that holds none; the holder's position is set before it is
     * bound.
     */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        holder.mPosition = position;
        onBindViewHolder(holder, position);
        return convertView;
    }

    public static class ViewHolder {

        public final View itemView;

        int mPosition = -1;

        /**
         * Fills the subclass's {@link cn.blankapp.annotation.ViewById} fields from itemView.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
            Injector.inject(this, itemView);
        }

        /**
         * The adapter position this holder was last bound to.
         */
        public int getPosition() {
            return mPosition;
        }
    }
}
