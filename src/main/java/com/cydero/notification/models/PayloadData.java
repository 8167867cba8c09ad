/*
 * A mutable holder with a getter and setter per field and no checks. A new instance has every
 * String and the rich-push data null, and showBigPicture false.
 */
package com.cydero.notification.models;

/** What a notification shows and where it leads, read from a push payload by PayloadDataReader. */
public class PayloadData {
    private String title;
    private String body;
    private String largeIconUrl;
    private String bigPictureUrl;
    /**
     * Kept apart from bigPictureUrl, so a URL may be set while the big picture is not shown.
     */
    private boolean showBigPicture;
    /**
     * The setter keeps the reference it is given, so later changes to that object show through
     * here.
     */
    private RichPushData richPushData;
    private String uriDeepLink;
    /**
     * Read by NotificationChannelsUtils.getChannelId, where null or empty means the default
     * channel.
     */
    private String channelId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public boolean isShowBigPicture() {
        return showBigPicture;
    }

    public void setShowBigPicture(boolean showBigPicture) {
        this.showBigPicture = showBigPicture;
    }

    public RichPushData getRichPushData() {
        return richPushData;
    }

    public void setRichPushData(RichPushData richPushData) {
        this.richPushData = richPushData;
    }

    public String getUriDeepLink() {
        return uriDeepLink;
    }

    public void setUriDeepLink(String uriDeepLink) {
        this.uriDeepLink = uriDeepLink;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
