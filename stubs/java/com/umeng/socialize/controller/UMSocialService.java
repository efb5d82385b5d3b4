package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): the
 * share service. No platform SDK is present, so a share is handed on as an ordinary Android text
 * share (ACTION_SEND through the chooser) holding the title, the text and the link of the content
 * set last; the user then picks the app to share with.
 */
public class UMSocialService {

    /** the status codes of a share that went out, and of one no app could take */
    private static final int SUCCESS = 200;
    private static final int FAILURE = 40000;

    private final SocializeConfig config = new SocializeConfig();
    private UMediaObject shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, share(context) ? SUCCESS : FAILURE, new SocializeEntity());
    }

    /** the share board: the chooser offers every app that takes a text share */
    public void openShare(Activity activity, boolean forceLogin) {
        share(activity);
    }

    private boolean share(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (shareMedia instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) shareMedia;
            String text = content.getShareContent() == null ? "" : content.getShareContent();
            if (!TextUtils.isEmpty(content.getTargetUrl()) && !text.contains(content.getTargetUrl())) {
                text = text + " " + content.getTargetUrl();
            }
            send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(send, "分享到");
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
