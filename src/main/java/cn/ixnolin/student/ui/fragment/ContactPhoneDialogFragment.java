/*
 * Shows a dialog that offers a phone call, either worded for calling a student or in the default
 * style, and places the call when the user confirms. onCreate reads the mode and the number from
 * the arguments, and onCreateView inflates the layout and finds its views. onViewCreated then
 * adjusts those views for the mode, so it depends on that call order. The call button starts
 * ACTION_CALL on a tel: URI and then closes the dialog.
 */
package cn.ixnolin.student.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnolin.student.R;
import cn.ixnolin.student.util.DensityUtil;

public class ContactPhoneDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button mCancel;
    private Button mCall;
    /**
     * When true, onViewCreated switches the layout to the student variant.
     */
    private boolean isContactStudent;
    private String phoneNumber;
    private TextView mPhoneView;
    private ImageView mPhoneIcon;
    private TextView mServiceTime;
    private TextView mTitle;
    private View mLine;
    private ImageView mTitleIcon;
    private FrameLayout mIconLayout;

    public static ContactPhoneDialogFragment newInstance(boolean isContactStudent, String phoneNumber) {
        ContactPhoneDialogFragment fragment = new ContactPhoneDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_contact_student", isContactStudent);
        args.putString("phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_service_dialog, container, false);
        mCancel = (Button) v.findViewById(R.id.cancel);
        mCall = (Button) v.findViewById(R.id.call);
        mPhoneIcon = (ImageView) v.findViewById(R.id.phone_icon);
        mTitle = (TextView) v.findViewById(R.id.title);
        mPhoneView = (TextView) v.findViewById(R.id.phoneView);
        mServiceTime = (TextView) v.findViewById(R.id.service_time);
        mLine = v.findViewById(R.id.line);
        mTitleIcon = (ImageView) v.findViewById(R.id.title_icon);
        mIconLayout = (FrameLayout) v.findViewById(R.id.icon_layout);
        mCancel.setOnClickListener(this);
        mCall.setOnClickListener(this);
        // setCancelable(false) in onCreate stops back from closing the dialog, so the back key is
        // handled here instead. Only key-down dismisses, so one press closes the dialog once, and
        // returning true consumes the event.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // A transparent window means only the inflated layout is seen, with no default dialog
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isContactStudent = getArguments().getBoolean("is_contact_student");
        phoneNumber = getArguments().getString("phone_number");
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Student mode hides the title, divider, service hours and phone icon. It shows a question
        // with the number and relabels the call button as a confirm button.
        if (isContactStudent) {
            mTitle.setVisibility(View.GONE);
            mTitleIcon.setBackgroundResource(R.mipmap.ic_dial_student);
            mLine.setVisibility(View.GONE);
            mServiceTime.setVisibility(View.GONE);
            mPhoneView.setText(String.format("%s%s", "现在立即联系学员吗?", "\n拨打电话: " + phoneNumber));

            mPhoneView.setTextSize(16);
            mPhoneIcon.setVisibility(View.GONE);

            mCall.setBackgroundResource(R.drawable.btn_default_orange_circle);
            mCall.setText("确定");
        } else {
            // Otherwise only the icon frame changes: it is resized to 30 dp square, converted to
            // pixels for this screen.
            ViewGroup.LayoutParams params = mIconLayout.getLayoutParams();
            params.height = DensityUtil.dip2px(getActivity(), 30);
            params.width = DensityUtil.dip2px(getActivity(), 30);
            mIconLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.call:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // ACTION_CALL places the call directly instead of opening the dialer with the
                // number filled in.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                dismiss();
                break;
        }
    }
}
