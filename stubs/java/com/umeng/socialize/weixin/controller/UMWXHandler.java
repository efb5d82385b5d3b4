package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry):
 * WeChat sign-on for the given WeChat app id and secret, to a friend or to the moments.
 */
public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /** friend or moments: the stand-in's share goes through the chooser either way */
    public void setToCircle(boolean toCircle) {
    }
}
