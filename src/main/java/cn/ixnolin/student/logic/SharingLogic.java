/*
 * Shares text, an optional image and an optional link to WeChat chats, WeChat Moments, Sina Weibo
 * and QQ through the Umeng social SDK, and can open its share board. Each share method builds
 * platform-specific content, registers an SSO handler on the single static UMSocialService, then
 * calls startShare. startShare posts the content and maps the result code onto ShareCallback.
 * Because the controller and its configuration are shared static state, the most recent call
 * decides which handler and media are active. Activities forward onActivityResult here so that a
 * pending SSO authorization can complete.
 */
package cn.ixnolin.student.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ixnolin.student.R;
import cn.ixnolin.student.util.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SharingLogic {
    public static final String TAG = SharingLogic.class.getSimpleName();
    /**
     * One controller for the whole process, obtained by its descriptor string; every method below
     * reads or changes its config and media.
     */
    private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Looks up the SSO handler registered for requestCode and passes it the result; a request code
     * with no handler is ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public static void shareToWeixin(Context context, String content, String icon, String link, final ShareCallback callback) {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";

        // The handler is added to the SDK and set as the SSO handler before startShare, so it is
        // in place when the post is made.
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        wxHandler.addToSocialSDK();

        mController.getConfig().setSsoHandler(wxHandler);

        // The title is the app name; an empty icon or link leaves the image or target URL unset,
        // and then only text is shared.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(context.getString(R.string.app_name));

        if (!TextUtils.isEmpty(icon)) {
            UMImage circleImage = new UMImage(context, icon);
            weixinContent.setShareMedia(circleImage);
        }

        if (!TextUtils.isEmpty(link)) {
            weixinContent.setTargetUrl(link);
        }

        startShare(context, SHARE_MEDIA.WEIXIN, weixinContent, callback);

    }

    public static void shareToWeixinCircle(Context context, String content, String icon, String link, final ShareCallback callback) {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";

        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
        // setToCircle(true) makes this handler post to Moments instead of a chat, which is the
        // only difference in setup from shareToWeixin.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        // For Moments the title is the content text itself rather than the app name.
        circleMedia.setTitle(content);
        if (!TextUtils.isEmpty(icon)) {
            UMImage localImage = new UMImage(context, icon);
            circleMedia.setShareMedia(localImage);
        }
        if (!TextUtils.isEmpty(link)) {
            circleMedia.setTargetUrl(link);
        }

        mController.getConfig().setSsoHandler(wxCircleHandler);

        startShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, circleMedia,callback);

    }

    public static void shareToWeibo(Context context, String content, String icon, String link, final ShareCallback callback) {
        //sina weibo share
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // Sets the OAuth redirect address the Sina handler uses during authorization.
        mController.getConfig().setSinaCallbackUrl("https://api.weibo.com/oauth2/default.html");

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(content);
        sinaShareContent.setTitle(context.getString(R.string.app_name));

        if (!TextUtils.isEmpty(icon)) {
            UMImage localImage = new UMImage(context, icon);
            sinaShareContent.setShareMedia(localImage);
        }

        if (!TextUtils.isEmpty(link)) {
            sinaShareContent.setTargetUrl(link);
            // With a link, the text becomes content, a space, then the link: content "Hi" and link
            // L give "Hi L", so the link appears in the post text as well as in the target URL.
            sinaShareContent.setShareContent(content + " " + link);
        }

        startShare(context, SHARE_MEDIA.SINA, sinaShareContent,callback);

    }

    /**
     * context must be an Activity, since the QQ handler constructor receives it through a cast;
     * any other Context throws ClassCastException.
     */
    public static void shareToQQ(Context context, String content, String icon, String link, final ShareCallback callback) {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // QQ share
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qqSsoHandler);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(context.getString(R.string.app_name));

        if (!TextUtils.isEmpty(icon)) {
            UMImage localImage = new UMImage(context, icon);
            // QQ content takes its image through setShareImage rather than setShareMedia.
            qqShareContent.setShareImage(localImage);
        }

        if (!TextUtils.isEmpty(link)) {
            qqShareContent.setTargetUrl(link);
        }

        startShare(context, SHARE_MEDIA.QQ, qqShareContent,callback);

    }

    /**
     * A null shareMedia leaves in place whatever media the controller last held. The listener
     * treats only eCode 200 as success; any other code calls onShareFailure, and onStart does
     * nothing.
     */
    public static void startShare(Context context, SHARE_MEDIA platform, UMediaObject shareMedia, final ShareCallback callback) {
        if (shareMedia != null) {
            mController.setShareMedia(shareMedia);
        }
        mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    callback.onShareSuccess();
                } else {
                    callback.onShareFailure();
                }
            }
        });
    }

    /**
     * Limits the board to the four platforms these methods cover and opens it; context is cast to
     * Activity, so it must be one. The false flag is passed unchanged to openShare.
     */
    public static void shareBoard(Context context) {
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        mController.openShare((Activity) context, false);
    }

    /**
     * startShare drives onShareSuccess and onShareFailure from the platform's result code.
     */
    public static interface ShareCallback {
        void onShareSuccess();

        void onShareFailure();

        void onShareError(Exception e);
    }

}
