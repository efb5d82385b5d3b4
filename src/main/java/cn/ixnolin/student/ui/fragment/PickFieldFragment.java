/*
 * Shows a frameless dialog listing training fields, one checkbox row each, and reports the tapped
 * field to the host activity. newInstance hands in the list. onViewCreated fills a per-row checked
 * map and attaches an adapter that binds each row through PickFieldViewHolder, with this fragment
 * as the click listener. A tap marks only that row checked, closes the dialog and passes the field
 * to the host, which must implement OnSelectFieldCallback.
 */
package cn.ixnolin.student.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.ListAdapter;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.vh.PickFieldViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PickFieldFragment extends DialogFragment implements PickFieldViewHolder.ListItemClickListener {
    public static final String TAG = PickFieldFragment.class.getSimpleName();
    /**
     * Checked flag per row, keyed by the row index as a string, such as "0" or "1"; every row
     * starts as false.
     */
    private HashMap<String, Boolean> states = new HashMap<>();
    private ArrayList<TrainField> trainFields = new ArrayList<>();

    private ListView mListView;
    private PickFieldAdapter adapter;

    public interface OnSelectFieldCallback {
        public void OnSelectItem(TrainField trainField);
    }
    public static PickFieldFragment newInstance(ArrayList<TrainField> trainFields) {
        PickFieldFragment fragment = new PickFieldFragment();
        // The list is stored in the field directly, not in the arguments Bundle.
        fragment.trainFields = trainFields;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, ">>>onCreate");
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_field, container, false);
        //设置对话框背景色透明,使自定义背景色显示完全
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e(TAG, ">>>onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list);
        adapter = new PickFieldAdapter();
        if (!trainFields.isEmpty()) {
            for (int i = 0; i < trainFields.size(); i++) {
                states.put(String.valueOf(i), false);
            }
        }
        mListView.setAdapter(adapter);
    }

    private class PickFieldAdapter extends ListAdapter<PickFieldViewHolder, TrainField> {

        @Override
        public PickFieldViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pick_field_list_item, viewGroup, false);
            return new PickFieldViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PickFieldViewHolder holder, int i) {
            // Passes this fragment as the listener, so a tap on the row reaches onItemClick.
            holder.bind(trainFields.get(i),states.get(String.valueOf(i)),PickFieldFragment.this);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return trainFields.size();
        }
    }

    @Override
    public void onItemClick(TrainField trainField, int position) {
        // Clears every flag before setting the tapped one, so at most one row is checked; tapping
        // row 2 of 4 leaves only "2" true.
        for(int i = 0; i < adapter.getData().size(); i ++) {
            states.put(String.valueOf(i), false);
        }
        states.put(String.valueOf(position), true);
        adapter.notifyDataSetChanged();

        // Dismisses first and then looks up the host; the cast requires the host activity to
        // implement OnSelectFieldCallback.
        dismiss();
        OnSelectFieldCallback callback = (OnSelectFieldCallback) getActivity();
        callback.OnSelectItem(trainField);
    }
}
