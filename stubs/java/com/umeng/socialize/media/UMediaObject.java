package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry):
 * anything that can be shared.
 */
public interface UMediaObject {
}
