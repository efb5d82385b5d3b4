/*
 * Shows the customer service screen, whose single call button opens a phone dialog.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.ui.fragment.ContactPhoneDialogFragment;

/**
 * 联系客服。拨打前由 ContactPhoneDialogFragment 的客服模式确认。
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.call)
    private Button mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        mCall.setOnClickListener(this);
    }

    /**
     * Only the call button is registered, so the view is not checked.
     */
    @Override
    public void onClick(View v) {
        // Passes false and the number from the customer_service_phone resource; the dialog is
        // shown through the support fragment manager under the tag "contact_phone".
        ContactPhoneDialogFragment.newInstance(false, getString(R.string.customer_service_phone))
                .show(getSupportFragmentManager(), "contact_phone");
    }
}
