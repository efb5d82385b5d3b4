/*
 * Asks the user to confirm a field booking in a dialog that cannot be dismissed by back or outside
 * touches. The message is built from the date, start time, hour count and field name, and
 * confirming calls ConfirmOrderCallback. onCreate restores the texts and the callback,
 * onViewCreated fills in the message and wires both buttons to onClick, and either button closes
 * the dialog.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.ixnolin.student.R;

/**
 * Booking confirmation dialog. Its texts and callback come from newInstance; a recreated dialog
 * keeps the texts and reports to its host activity.
 */
public class BookingTipsFragment extends DialogFragment implements View.OnClickListener {
    private String bookingDate;
    private String bookingTime;
    private String quantity;
    private String field_name;
    private TextView mTipsView;
    private Button mCancel;
    private Button mSure;
    private ConfirmOrderCallback callback;

    public static BookingTipsFragment newInstance(String bookingDate, String bookingTime, String quantity, String field_name, ConfirmOrderCallback callback) {
        BookingTipsFragment bookingTipsDialog = new BookingTipsFragment();
        Bundle args = new Bundle();
        args.putString("booking_date", bookingDate);
        args.putString("booking_time", bookingTime);
        args.putString("quantity", quantity);
        args.putString("field_name", field_name);
        bookingTipsDialog.setArguments(args);
        // A callback cannot go into a Bundle, so it is kept only on this instance.
        bookingTipsDialog.callback = callback;
        return bookingTipsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The texts come back from the arguments and, once recreated, the callback is the host.
        bookingDate = getArguments().getString("booking_date");
        bookingTime = getArguments().getString("booking_time");
        quantity = getArguments().getString("quantity");
        field_name = getArguments().getString("field_name");
        if (callback == null && getActivity() instanceof ConfirmOrderCallback) {
            callback = (ConfirmOrderCallback) getActivity();
        }
        // Back presses and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Fragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_tips_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTipsView = (TextView) view.findViewById(R.id.tips_View);
        mCancel = (Button) view.findViewById(R.id.cancel);
        mSure = (Button) view.findViewById(R.id.sure);
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Puts the date and start time, then a line break, then the field name and the hour count
        // into a single question.
        mTipsView.setText("您是否要预约 " + bookingDate + " " + bookingTime + "开始,\n在 " + field_name + " 练车" + quantity + "小时？");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // Confirm notifies the callback if one was found and then closes the dialog;
                // cancel only closes it.
                if (this.callback != null) {
                    this.callback.onConfirmOrderClick();
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Implemented by whoever opens the dialog, or by the host activity that is picked up after the
     * dialog is recreated.
     */
    public interface ConfirmOrderCallback {
        void onConfirmOrderClick();
    }
}
