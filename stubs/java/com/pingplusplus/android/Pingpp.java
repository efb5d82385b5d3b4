package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the Ping++ payment SDK's Pingpp (not served by any registry). The real SDK opens
 * the channel's payment screen for the charge and answers through the calling activity's
 * onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data), "pay_result" in the data being
 * "success", "fail", "cancel" or "invalid". No payment channel is reachable here, so nothing is
 * ever paid: the answer is always "fail", delivered the same way on the main thread.
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 241;

    public static void createPayment(final Activity activity, String charge) {
        final Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "channel_unreachable");
        data.putExtra("extra_msg", "no payment channel is reachable, the charge was not paid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
    }

    /** calls the activity's own (protected) onActivityResult, as the framework would */
    private static void deliver(Activity activity, Intent data) {
        for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method onActivityResult = type.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
