/*
 * Starts screens, with optional extras, and keeps a weak list of registered activities so whole
 * stacks can be finished: back to the topmost home screen, reset to a new starting screen, or all
 * at once. Registration only adds. Entries whose activity was collected stay in the list and are
 * skipped, and only finishAll empties it.
 */
package cn.ixnolin.student.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ixnolin.student.ui.HomeActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面跳转，以及已打开页面的登记（回到首页、退出应用时用）
 */
public class ActivityUtils {

    /**
     * 按打开顺序登记的页面。弱引用，已结束的页面不必移除
     */
    private static final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * extras 的值按实际类型放入 Intent，接收方用 getStringExtra / getIntExtra 读取
     */
    public static void startActivity(Context context, Class<?> cls, HashMap<String, Object> extras) {
        context.startActivity(newIntent(context, cls, extras));
    }

    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> extras, int requestCode) {
        activity.startActivityForResult(newIntent(activity, cls, extras), requestCode);
    }

    /**
     * 打开 cls 作为新的起点：之前登记的页面全部结束
     */
    public static void goHome(Activity activity, Class<?> cls) {
        // The new screen is started before the old ones are finished. finishAll then clears the
        // registry, and the caller is finished as well in case it was never registered.
        activity.startActivity(new Intent(activity, cls));
        finishAll();
        activity.finish();
    }

    /**
     * 结束首页之上的所有页面，回到首页
     */
    public static void backHomeActivity() {
        // Scans from the newest entry for a live HomeActivity, then finishes everything registered
        // after it. With [Home, A, B], home is 0 and B then A are finished. With no live home,
        // home stays -1 and every entry is finished, but the list is kept.
        int home = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity instanceof HomeActivity && !activity.isFinishing()) {
                home = i;
                break;
            }
        }
        for (int i = activities.size() - 1; i > home; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：结束所有页面
     */
    public static void appExit(Context context) {
        finishAll();
    }

    private static void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    private static Intent newIntent(Context context, Class<?> cls, HashMap<String, Object> extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    intent.putExtra(entry.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    // Integers go in as int extras so getIntExtra works. Any other type, such as
                    // Long or Boolean, goes in as a Serializable extra and must be read with
                    // getSerializableExtra. A value that is not Serializable throws
                    // ClassCastException here, and a null value is stored as a null extra.
                    intent.putExtra(entry.getKey(), ((Integer) value).intValue());
                } else {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                }
            }
        }
        return intent;
    }
}
