package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update agent (not served by any registry). The real agent asks Umeng's
 * server whether a newer version of the app exists and then prompts to install it; no update
 * server is reachable here, so there is never a newer version and nothing is shown.
 */
public class UmengUpdateAgent {

    public static void forceUpdate(Context context) {
        Log.d("UmengUpdateAgent", "update check: no update server, the installed version is the latest");
    }
}
