package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): the
 * content of a share to the WeChat moments.
 */
public class CircleShareContent extends BaseShareContent {
}
