package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social sharing SDK (com.umeng.socialize, not served by any registry): the
 * content of a share to one platform: text, title, image and link.
 */
public abstract class BaseShareContent implements UMediaObject {

    private String shareContent;
    private String title;
    private String targetUrl;

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** the text share carries no image */
    public void setShareImage(UMImage shareImage) {
    }

    /** the text share carries no image */
    public void setShareMedia(UMImage image) {
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
