/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): starts activities
 * with their extras.
 */
package cn.blankapp.util;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityUtils {

    /**
     * Each value is put under its own type, so the receiver reads a String with getStringExtra
     * and an Integer with getIntExtra; other values go in as Serializable.
     */
    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> extras) {
        Intent intent = new Intent(activity, cls);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            Object value = extra.getValue();
            if (value instanceof String) {
                intent.putExtra(extra.getKey(), (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(extra.getKey(), (int) (Integer) value);
            } else {
                intent.putExtra(extra.getKey(), (Serializable) value);
            }
        }
        activity.startActivity(intent);
    }
}
