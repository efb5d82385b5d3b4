/*
 * Shows the app's version name and counts taps on a hidden button, showing a toast on every fifth
 * tap.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @ViewById(R.id.version_name)
    private TextView version_name;
    @ViewById(R.id.debug_change)
    private ImageButton mDebugChange;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Falls back to an empty label if the package info lookup throws.
        String versionName = "";
        try {
            versionName = AppConfig.getPackageInfo().versionName;
        } catch (Exception ex) {

        }
        version_name.setText(versionName);

        mDebugChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter lives in the activity instance, so it restarts at 0 when the screen
                // is recreated; it resets after reaching 5, so taps 5, 10, 15 each trigger the
                // toast.
                clickCount ++ ;
                if (clickCount == 5) {
                    if ("https://www.app.example".equals("http://www.app.example:8989")) {
                        Toaster.showShort(AboutActivity.this, "已切换到真实环境");
                    } else {
                        Toaster.showShort(AboutActivity.this, "已切换到测试环境");
                    }
                    clickCount = 0;
                }
            }
        });
    }

}
