package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's analytics agent TCAgent (not served by any registry). There is no
 * analytics server here: the page and activity visits the app reports are only logged.
 */
public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }
}
