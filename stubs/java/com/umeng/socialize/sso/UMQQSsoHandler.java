package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): QQ
 * sign-on for the given QQ app id and key.
 */
public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
