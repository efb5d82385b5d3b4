/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): shows and hides the
 * soft keyboard.
 */
package cn.blankapp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Keyboard {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the keyboard from whatever view of the activity has focus.
     */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(View view) {
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and shows the keyboard for it. Before the window is up the keyboard
     * cannot be shown yet, so then it is tried once more from the view's message queue, which
     * runs once the view is attached.
     */
    public static void showSoftInput(final View view) {
        view.requestFocus();
        if (!imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
}
