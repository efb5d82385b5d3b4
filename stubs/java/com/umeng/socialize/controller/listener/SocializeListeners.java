package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): the
 * listeners of a share.
 */
public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** eCode 200: the share went out */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
