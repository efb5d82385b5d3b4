package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry):
 * Sina Weibo sign-on.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
