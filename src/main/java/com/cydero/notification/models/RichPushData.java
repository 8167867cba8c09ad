/*
 * An immutable holder for the rich push layout: its values are set once in the constructor and
 * then only read. PayloadDataReader builds it from the "RichPushData" object of a payload, so each
 * string field is null when its key was absent.
 */
package com.cydero.notification.models;

/** The custom layout of a rich push: text colour, title image and background. */
public class RichPushData {
    private final String textColor;
    private final String titleUrl;
    /**
     * False when the payload's "TitleImageBottom" key is missing, since the reader uses
     * optBoolean's default.
     */
    private final boolean titleImageBottom;
    private final String backgroundUrl;
    private final String backgroundColor;

    public RichPushData(String textColor, String titleUrl, boolean titleImageBottom, String backgroundUrl, String backgroundColor) {
        this.textColor = textColor;
        this.titleUrl = titleUrl;
        this.titleImageBottom = titleImageBottom;
        this.backgroundUrl = backgroundUrl;
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public boolean isTitleImageBottom() {
        return titleImageBottom;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
