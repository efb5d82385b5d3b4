/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): small view helpers.
 */
package cn.blankapp.util;

import android.widget.TextView;

public class ViewUtils {

    /**
     * Shows the error on the field (an EditText in the callers); null clears it.
     */
    public static void setError(TextView textView, CharSequence error) {
        textView.setError(error);
    }
}
