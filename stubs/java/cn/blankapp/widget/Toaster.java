/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): short and long toasts.
 */
package cn.blankapp.widget;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void showShort(Context context, CharSequence text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_LONG).show();
    }
}
