/*
 * Fetches an image over HTTP, decodes it, and shrinks it to fit a box given in dp and converted to
 * pixels with the screen density. The two public shortcuts fix the box size for a notification's
 * large icon and for its big picture. Both always ask for the full-box result. Every failure in
 * download, decoding or scaling ends as a logged warning and a null return, so callers only have
 * to check for null.
 */
package com.cydero.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads notification images and scales them down to fit a box given in dp. */
public class NotificationBitmapUtils {
    /**
     * A square box, 64 dp on each side.
     */
    private static final int LARGE_ICON_SIDE_DP = 64;
    /**
     * The big picture box is 384 by 192 dp, a 2:1 ratio.
     */
    private static final int BIG_PICTURE_WIDTH_DP = 384;
    private static final int BIG_PICTURE_HEIGHT_DP = 192;

    public static Bitmap getLargeIconFromUrl(Context context, String url) {
        return getBitmapFromUrlWithMaxDp(context, url, LARGE_ICON_SIDE_DP, LARGE_ICON_SIDE_DP, true);
    }

    public static Bitmap getBigPictureFromUrl(Context context, String url) {
        return getBitmapFromUrlWithMaxDp(context, url, BIG_PICTURE_WIDTH_DP, BIG_PICTURE_HEIGHT_DP, true);
    }

    /**
     * The image keeps its aspect ratio and is only ever scaled down. With backFullRect the result
     * is the whole box, the image centred in it. Null on any failure.
     */
    public static Bitmap getBitmapFromUrlWithMaxDp(Context context, String url, int maxWidthDp, int maxHeightDp, boolean backFullRect) {
        try {
            // A URL that is not http or https opens a different connection type, so the cast
            // throws ClassCastException. A null or malformed URL throws as well. The catch below
            // turns both into null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not a decodable image, which is
                // handled just below.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The connection is released whether or not decoding succeeded.
                connection.disconnect();
            }
            if (bitmap == null)
                return null;

            float density = context.getResources().getDisplayMetrics().density;
            int maxWidth = Math.round(maxWidthDp * density);
            int maxHeight = Math.round(maxHeightDp * density);
            // Example at density 2 with the icon box of 128 by 128 px: a 512 by 256 image gives
            // min(1, min(0.25, 0.5)) = 0.25. The outer min with 1 keeps a smaller image at its own
            // size.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            // The Math.max(1, ...) keeps each side at least one pixel wide. For example, a 1000 by
            // 1 image scaled by 0.128 would otherwise round to a height of 0, which
            // createScaledBitmap rejects.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (!backFullRect)
                return scaled;

            // A new ARGB_8888 bitmap starts fully transparent, so the area around the image stays
            // clear.
            Bitmap box = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            // Continuing the example: the 128 by 64 image is drawn at (0, 32), centred vertically
            // in the 128 by 128 box.
            new Canvas(box).drawBitmap(scaled, (maxWidth - scaled.getWidth()) / 2f, (maxHeight - scaled.getHeight()) / 2f, null);
            return box;
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Failed to get image from URL: " + url, e);
            return null;
        }
    }
}
