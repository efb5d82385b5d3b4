/*
 * Shows a result screen whose only way out, by button or back, is to return to HomeActivity.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

public class PayProgressActivity extends BaseActivity {
    public static final String TAG = PayProgressActivity.class.getSimpleName();

    @ViewById(R.id.control)
    private Button mControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        mControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.goHome(PayProgressActivity.this, HomeActivity.class);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // goHome runs first, and then the default back handling finishes this screen.
        ActivityUtils.goHome(PayProgressActivity.this, HomeActivity.class);
        super.onBackPressed();
    }
}
