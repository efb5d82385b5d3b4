/*
 * Shows a grid of hourly slots for booking a training field. The user may pick one slot or two
 * adjacent ones, and the fragment reports the chosen start time and the number of hours.
 * newInstance stores the slot values and the work time as arguments; onViewCreated reads them and
 * builds the grid through the inner adapter. The adapter keeps the selection in selectedTimes,
 * keyed by grid position. The host reads getBookingTime and getBookingQuantity once the user has
 * picked.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;

import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseFragment;
import cn.ixnolin.student.ui.vh.GridViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingScheduleFragment extends BaseFragment {

    /**
     * Slot values from the arguments. The adapter copies only indices 6 to 20 of this list.
     */
    private ArrayList<Integer> timeList = new ArrayList<>();
    /**
     * Passed unchanged to every cell's bindNew.
     */
    private String[] workTime;
    private GridView timeGridview;
    private GridViewAdapter adapter;
    /**
     * Selected grid positions. A position is a key only while its cell is checked, and the map
     * holds at most two positions, which are adjacent.
     */
    private HashMap<Integer, Boolean> selectedTimes = new HashMap<>();

    public static BookingScheduleFragment newInstance(ArrayList<Integer> timeList, String[] workTime) {
        BookingScheduleFragment bookingScheduleFragment = new BookingScheduleFragment();
        // Kept as arguments, so a fragment restored after its screen is recreated has them too.
        Bundle args = new Bundle();
        args.putIntegerArrayList("time_list", timeList);
        args.putStringArray("work_time", workTime);
        bookingScheduleFragment.setArguments(args);
        return bookingScheduleFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read only here, so the fragment must have been created through
        // newInstance.
        timeList = getArguments().getIntegerArrayList("time_list");
        workTime = getArguments().getStringArray("work_time");
        timeGridview = (GridView) view.findViewById(R.id.time_gridview);
        adapter = new GridViewAdapter();
        adapter.updateList(timeList);
        timeGridview.setAdapter(adapter);
    }

    /**
     * Takes the smallest selected position as the start, because with two adjacent picks the
     * earlier one begins the booking. The hour is GridViewHolder.POINT_TIME plus that position,
     * padded to two digits: an hour of 8 gives "08:00" and 14 gives "14:00". With nothing selected
     * it returns an empty string.
     */
    public String getBookingTime() {
        Integer minPosition = null;
        for (Integer position : selectedTimes.keySet()) {
            if (minPosition == null) {
                minPosition = position;
                continue;
            }
            if (position < minPosition) {
                minPosition = position;
            }
        }
        String bookingTime = "";
        if (minPosition != null) {
            int hour = GridViewHolder.POINT_TIME + minPosition;
            bookingTime = hour < 10 ? "0" + hour + ":00" : hour + ":00";
        }
        return bookingTime;
    }

    /**
     * Hours booked, which is 0, 1 or 2, one for each selected cell.
     */
    public int getBookingQuantity() {
        return selectedTimes.size();
    }

    private class GridViewAdapter extends ListAdapter<GridViewHolder, Integer> {

        private ArrayList<Integer> list = new ArrayList<>();

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View currentView = LayoutInflater.from(BookingScheduleFragment.this.getActivity()).inflate(R.layout.widget_schedule_title_unit, viewGroup, false);
            GridViewHolder gridViewHolder = new GridViewHolder(currentView);
            return gridViewHolder;
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, final int position) {
            // The selection map stores the grid position captured here, not the hour.
            holder.bindNew(list.get(position), workTime);
            holder.setOnClickUnitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 限制用户只能先定两个小时的场地训练
                     */
                    if (selectedTimes.containsKey(position)) {
                        // Tapping a checked cell always unchecks it, even when one pick is left
                        // afterwards.
                        selectedTimes.remove(position);
                    } else {
                        if (selectedTimes.size() == 0) {
                            selectedTimes.put(position, true);
                        } else if (selectedTimes.size() == 1) {
                            // A second pick must sit directly next to the first: with position 3
                            // selected, only 2 or 4 are accepted. Any other tap shows a toast and
                            // returns early, so the cell's checked state does not change.
                            Boolean left = selectedTimes.get(position - 1);
                            Boolean right = selectedTimes.get(position + 1);
                            if (left == null && right == null) {
                                Toaster.showShort(getActivity(), "请选择连续的时间哦");
                                return;
                            }
                            selectedTimes.put(position, true);
                        } else if (selectedTimes.size() == 2) {
                            Toaster.showShort(getActivity(), "一次只能预约2个小时哦");
                            return;
                        }
                    }
                    // Redraws the cell from the map, so it is checked exactly when its position is
                    // a key.
                    CheckedTextView view = (CheckedTextView) v;
                    Boolean status = selectedTimes.get(position);
                    if (status == null) {
                        status = false;
                    }
                    view.setChecked(status);
                }
            });
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void updateList(ArrayList<Integer> list) {
            // Clearing the selection keeps the map from pointing at positions in an old list.
            selectedTimes.clear();
            this.list.clear();
            // Always gives 15 cells, taken from indices 6 to 20, and any index past the end of the
            // source list becomes 1. With a 10-entry source, cells 0 to 3 take entries 6 to 9, and
            // the other 11 cells are 1.
            for (int i = 6; i <= 20; i++) {
                try {
                    this.list.add(list.get(i));
                } catch (IndexOutOfBoundsException e) {
                    this.list.add(1);
                }
            }
            notifyDataSetChanged();
        }
    }

}
