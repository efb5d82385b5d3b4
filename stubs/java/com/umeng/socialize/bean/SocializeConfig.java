package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): the
 * settings of a share service. The stand-in signs in to no platform (no SSO), so handlers and the
 * Weibo callback URL are accepted and none ever waits for an activity result.
 */
public class SocializeConfig {

    /** the SSO handler waiting for this request code's result: none, as no sign-in is started */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void setSinaCallbackUrl(String url) {
    }

    /** the platforms the share board offers; the stand-in's board is the system chooser */
    public void setPlatforms(SHARE_MEDIA... platforms) {
    }
}
