/*
 * Runs AppConfig.init once per process, before any activity is created.
 */
package cn.ixnolin.student;

import android.app.Application;

public class StudentApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
    }
}
