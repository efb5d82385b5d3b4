/*
 * Shows one toast describing an exception from an API call. Every toast casts the context to
 * Activity, so the context must be an Activity or the cast throws. A RetrofitError is reported by
 * its kind; any other exception shows its own message.
 */
package cn.ixnolin.student.logic;

import android.app.Activity;
import android.content.Context;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;

import retrofit.RetrofitError;

public class HandleErrorsLogic {
    public static final String TAG = HandleErrorsLogic.class.getSimpleName();
    
    public static void def(Context context, Exception e) {
        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;
            switch (error.getKind()) {
                case CONVERSION:
                    Toaster.showShort((Activity) context, R.string.json_parser_failed);
                    break;
                case HTTP:
                    // Only HTTP errors use the long toast. The status fills the string's
                    // placeholder; for example, a 404 response shows 404.
                    Toaster.showLong((Activity) context, context.getString(R.string.http_status_code_error, error.getResponse().getStatus()));
                    break;
                case NETWORK:
                    Toaster.showShort((Activity) context, R.string.network_not_connected);
                    break;
                case UNEXPECTED:
                    // Shows the message of the wrapped cause rather than the message of the
                    // RetrofitError.
                    Toaster.showShort((Activity) context, error.getCause().getMessage());
                    break;
            }
        } else {
            Toaster.showShort((Activity) context, e.getMessage());
        }
    }
}
