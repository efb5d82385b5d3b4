package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): a
 * platform's single sign-on. The stand-in signs in nowhere, so there is never an authorization
 * result to take.
 */
public abstract class UMSsoHandler {

    /** adds the platform to those the share service offers; all are offered here */
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
