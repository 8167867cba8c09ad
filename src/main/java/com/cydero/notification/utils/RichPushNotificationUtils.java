/*
 * Builds the collapsed and expanded RemoteViews of a rich push notification from a PayloadData.
 * Header fields shared by both layouts (title, body, text color, title image, background image and
 * color, large icon) are applied through helpers that loop over an array of RemoteViews, so every
 * layout receives identical settings; the expanded layout then gets its big picture and a two-line
 * body. Each image is obtained from NotificationBitmapUtils during the call. Visibility is the
 * main state handled: a view whose text or image cannot be set is switched to GONE, and a loaded
 * image view is made VISIBLE.
 */
package com.cydero.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;
import com.cydero.sdk.notification.R;

public class RichPushNotificationUtils {

    /**
     * Caps in dp handed to the bitmap loader; the title image uses this 18 dp height with
     * MAX_BACKGROUND_SIDE_DP as its width.
     */
    private static final int MAX_TITLE_IMAGE_HEIGHT_DP = 18;
    private static final int MAX_BACKGROUND_SIDE_DP = 300;
    private static final int MAX_LARGE_ICON_SIDE_DP = 40;

    // Create custom views for the normal & expanded layouts of a RichPush notification
    // Loads bitmap assets from URLs & inserts text into the layouts
    // returns: Pair where first=Collapsed layout, second=Expanded layout
    public static Pair<RemoteViews, RemoteViews> createCustomLayoutViews(Context context, String packageName, PayloadData payloadData) {

        // Two independent view trees are built so the expanded one can diverge after the shared
        // header setup.
        RemoteViews collapsedRemoteViews = new RemoteViews(packageName, R.layout.rich_notification_collapsed);
        RemoteViews expandedRemoteViews = new RemoteViews(packageName, R.layout.rich_notification_expanded);

        // Set widget fields on normal & expanded view layouts
        configureHeaderLayouts(context,
                new RemoteViews[]{collapsedRemoteViews, expandedRemoteViews},
                payloadData,
                R.id.titleText,
                R.id.bodyText,
                R.id.titleImageTop,
                R.id.titleImageBot,
                R.id.rootLayout,
                R.id.notificationBackground,
                R.id.largeIcon);

        // Configure advanced widgets for Expanded layout only
        configureExpandedLayout(context, expandedRemoteViews, payloadData);
        return Pair.create(collapsedRemoteViews, expandedRemoteViews);
    }

    /////////////////////
    // Main setup functions.  Set field values based on PayloadData
    /////////////////////
    private static void configureHeaderLayouts(Context context,
                                               RemoteViews[] remoteViewsArray,
                                               PayloadData payloadData,
                                               int titleViewId,
                                               int bodyViewId,
                                               int titleTopImageViewId,
                                               int titleBottomImageViewId,
                                               int rootViewId,
                                               int bgImageViewId,
                                               int iconImageViewId) {
        // One try covers every header step: an exception, for example when getRichPushData returns
        // null, is logged and skips the remaining steps, while steps already applied stay in
        // place.
        try {
            // basic text fields
            setTextOnLayout(remoteViewsArray, titleViewId, payloadData.getTitle());
            // setTextOnLayout hides a view whose text is null or empty, in both layouts.
            setTextOnLayout(remoteViewsArray, bodyViewId, payloadData.getBody());

            // Rich Push fields
            RichPushData richPushData = payloadData.getRichPushData();

            // text colors
            setTextsColor(remoteViewsArray, titleViewId, bodyViewId, richPushData.getTextColor());

            // title image, shown above or below the title text
            setTitleImage(context,
                    remoteViewsArray,
                    titleTopImageViewId,
                    titleBottomImageViewId,
                    titleViewId,
                    richPushData.getTitleUrl(),
                    richPushData.isTitleImageBottom(),
                    MAX_TITLE_IMAGE_HEIGHT_DP, MAX_BACKGROUND_SIDE_DP);
            // Without a title image the title view is shown again; an empty title stays hidden.
            if (TextUtils.isEmpty(payloadData.getTitle())) hideViews(remoteViewsArray, titleViewId);

            // background image & color
            setBitmapFromUrl(context, remoteViewsArray, bgImageViewId, richPushData.getBackgroundUrl(), MAX_BACKGROUND_SIDE_DP, MAX_BACKGROUND_SIDE_DP, false);
            // Applied to the root view; an empty or unparsable color leaves the layout's own
            // background.
            setBackgroundColor(remoteViewsArray, rootViewId, richPushData.getBackgroundColor());

            // large icon
            setBitmapFromUrl(context, remoteViewsArray, iconImageViewId, payloadData.getLargeIconUrl(), MAX_LARGE_ICON_SIDE_DP, MAX_LARGE_ICON_SIDE_DP, true);

        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Exception creating rich push notification: %s", e);
        }
    }

    private static void configureExpandedLayout(Context context,
                                                RemoteViews expandedRemoteViews,
                                                PayloadData payloadData) {
        // setBitmapFromUrl takes height before width, so the big picture is capped at 192 dp high
        // and 384 dp wide, and it is hidden if it cannot be loaded.
        setBitmapFromUrl(context, new RemoteViews[]{expandedRemoteViews}, R.id.bigPicture, payloadData.getBigPictureUrl(), 192, 384, true);

        // Only the expanded body wraps, to at most two lines; the collapsed body keeps its layout
        // settings.
        expandedRemoteViews.setBoolean(R.id.bodyText, "setSingleLine", false);
        expandedRemoteViews.setInt(R.id.bodyText, "setMaxLines", 2);
    }

    /////////////////////
    // helpers
    /////////////////////

    private static boolean setBitmapOnLayout(Context context,
                                             RemoteViews[] remoteViewsArray,
                                             int targetViewId,
                                             String url,
                                             int maxHeightDp, int maxWidthDp,
                                             boolean backFullRect) {

        // Returns true only after the bitmap is set on every layout. An empty URL returns false
        // without touching visibility, leaving that to the caller, while a null download or an
        // exception hides the view here.
        try {
            if (TextUtils.isEmpty(url)) {
                Log.w("[NOTIFICATION-SDK]", String.format("Image URL: %s is empty", url));
                return false;
            }
            // Width and height are passed to the loader in the opposite order from this method's
            // parameters.
            Bitmap bitmap = NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(context, url, maxWidthDp, maxHeightDp, backFullRect);
            if (bitmap == null) {
                Log.w("[NOTIFICATION-SDK]", String.format("Image download failed for URL: %s", url));
                hideViews(remoteViewsArray, targetViewId);
                return false;
            }

            // We got a bitmap from URL, apply it to the image view in each layout
            for (RemoteViews remoteViews : remoteViewsArray) {
                // The same Bitmap object is set on every layout.
                remoteViews.setImageViewBitmap(targetViewId, bitmap);
            }
            return true;
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to set image for URL: %s", url, e));
            // Don't use the image if it couldn't be set
            hideViews(remoteViewsArray, targetViewId);
            return false;
        }
    }

    /**
     * Non-empty text is set without changing visibility, so the view keeps whatever state the
     * layout or an earlier call gave it.
     */
    private static void setTextOnLayout(RemoteViews[] remoteViewsArray, int targetViewId, String textVal) {
        if (!TextUtils.isEmpty(textVal)) {
            for (RemoteViews remoteViews : remoteViewsArray) {
                remoteViews.setTextViewText(targetViewId, textVal);
            }
        } else {
            hideViews(remoteViewsArray, targetViewId);
        }
    }

    // Load the texture at the URL, and apply it to the target
    private static void setBitmapFromUrl(Context context, RemoteViews[] remoteViewsArray, int targetViewId, String url, int maxHeightDp, int maxWidthDp, boolean backFullRect) {
        try {
            // VISIBLE on success and GONE otherwise, which also covers the empty-URL case that
            // setBitmapOnLayout leaves alone.
            boolean success = setBitmapOnLayout(context, remoteViewsArray, targetViewId, url, maxHeightDp, maxWidthDp, backFullRect);
            if (success) {
                showViews(remoteViewsArray, targetViewId);
            } else {
                hideViews(remoteViewsArray, targetViewId);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to configure rich notification image: %s", e));
            // Don't show an image view that doesn't have a texture on it.
            hideViews(remoteViewsArray, targetViewId);
        }
    }

    private static void hideView(RemoteViews remoteViews, int targetViewId) {
        // GONE, unlike INVISIBLE, also frees the view's space in the layout.
        remoteViews.setViewVisibility(targetViewId, View.GONE);
    }

    private static void hideViews(RemoteViews[] remoteViewsArray, int targetViewId) {
        for (RemoteViews remoteViews : remoteViewsArray) {
            hideView(remoteViews, targetViewId);
        }
    }

    private static void showView(RemoteViews remoteViews, int targetViewId) {
        remoteViews.setViewVisibility(targetViewId, View.VISIBLE);
    }

    private static void showViews(RemoteViews[] remoteViewsArray, int targetViewId) {
        for (RemoteViews remoteViews : remoteViewsArray) {
            showView(remoteViews, targetViewId);
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a name like "red"; other
     * strings throw and are logged, leaving the background unchanged.
     */
    private static void setBackgroundColor(RemoteViews[] remoteViewsArray, int targetViewId, String color) {
        try {
            if (!TextUtils.isEmpty(color)) {
                int parsedColor = Color.parseColor(color);
                for (RemoteViews remoteViews : remoteViewsArray) {
                    remoteViews.setInt(targetViewId, "setBackgroundColor", parsedColor);
                }
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to configure rich notification background color: %s", e));
        }
    }

    // The title image is shown in the top or bottom image view, replacing the title text view;
    // if no image can be set, only the title text view is shown
    private static void setTitleImage(Context context, RemoteViews[] remoteViewsArray, int topViewId, int botViewId, int titleViewId, String url, boolean titleImageBottom, int maxHeightDp, int maxWidthDp) {
        // titleImageBottom picks the bottom view when true and the top view otherwise.
        int viewId = titleImageBottom ? botViewId : topViewId;
        // On success the chosen image replaces the title text: with titleImageBottom true, the
        // bottom view is shown while the top view and the title text view are hidden.
        try {
            boolean success = setBitmapOnLayout(context, remoteViewsArray, viewId, url, maxHeightDp, maxWidthDp, false);
            if (success) {
                for (RemoteViews remoteViews : remoteViewsArray) {
                    showView(remoteViews, titleImageBottom ? botViewId : topViewId);
                    hideView(remoteViews, titleImageBottom ? topViewId : botViewId);
                    hideView(remoteViews, titleViewId);
                }
            } else {
                // Any failure, including an empty URL, falls back to the title text with both
                // image views hidden.
                showOnlyTitleTextView(remoteViewsArray, topViewId, botViewId, titleViewId);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to configure rich notification images: %s", e));
            // Don't show images that don't have a texture on them.
            showOnlyTitleTextView(remoteViewsArray, topViewId, botViewId, titleViewId);
        }
    }

    /**
     * Shows the title text view even when the title is empty, which is why configureHeaderLayouts
     * checks for an empty title after setTitleImage.
     */
    private static void showOnlyTitleTextView(RemoteViews[] remoteViewsArray, int topViewId, int botViewId, int titleViewId) {
        for (RemoteViews remoteViews : remoteViewsArray) {
            hideView(remoteViews, topViewId);
            hideView(remoteViews, botViewId);
            showView(remoteViews, titleViewId);
        }
    }

    /**
     * Changes text color in both layouts.
     */
    private static void setTextsColor(RemoteViews[] remoteViewsArray, int titleViewId, int bodyViewId, String color) {
        // null marks "no color parsed", in which case both text views keep the theme colors.
        Integer parsedColor = null;

        try {
            if (!TextUtils.isEmpty(color)) {
                parsedColor = Color.parseColor(color);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Unable to parse Text Color field, using theme colors " + e);
        }

        // Title and body always receive the same color.
        if (parsedColor != null) {
            setTextColor(remoteViewsArray, titleViewId, parsedColor);
            setTextColor(remoteViewsArray, bodyViewId, parsedColor);
        }
    }

    private static void setTextColor(RemoteViews[] remoteViewsArray, int targetViewId, int color) {
        for (RemoteViews remoteViews : remoteViewsArray) {
            remoteViews.setTextColor(targetViewId, color);
        }
    }
}
