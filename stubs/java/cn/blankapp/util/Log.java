/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): logging.
 */
package cn.blankapp.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
