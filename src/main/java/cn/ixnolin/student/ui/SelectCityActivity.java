/*
 * Bare activity that only runs the base setup and sets no layout.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;

import cn.ixnolin.student.ui.base.BaseActivity;

public class SelectCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
