package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): an
 * image given by its URL. The stand-in's text share carries no image.
 */
public class UMImage implements UMediaObject {

    public UMImage(Context context, String url) {
    }
}
