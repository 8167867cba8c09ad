/*
 * Turns a push payload string into a PayloadData, copying the image URLs, the big-picture flag,
 * the deep link, the channel id and an optional rich layout. Missing keys leave strings null and
 * flags false. Since the opt getters never throw, only an unparsable payload reaches the catch,
 * and then the PayloadData comes back with nothing set.
 */
package com.cydero.notification.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a push payload, a JSON object with PascalCase keys, into a PayloadData. Title and body are
 * set by every caller, so they are not read here.
 */
public class PayloadDataReader {
    /**
     * Public, so other code can look up the channel under the same key.
     */
    public static final String CHANNEL_ID_KEY = "ChannelId";

    /** A null, empty or non-JSON payload gives an empty PayloadData. */
    public static PayloadData getPayloadData(String payload) {
        // Always returned, never null, even when nothing could be read.
        PayloadData payloadData = new PayloadData();
        if (TextUtils.isEmpty(payload))
            return payloadData;
        try {
            JSONObject json = new JSONObject(payload);
            payloadData.setLargeIconUrl(json.optString("LargeIconUrl", null));
            payloadData.setBigPictureUrl(json.optString("BigPictureUrl", null));
            // optBoolean gives false when the key is missing or its value cannot be read as a
            // boolean.
            payloadData.setShowBigPicture(json.optBoolean("ShowBigPicture"));
            payloadData.setUriDeepLink(json.optString("UriDeepLink", null));
            payloadData.setChannelId(json.optString(CHANNEL_ID_KEY, null));

            // A "RichPushData" value that is not a JSON object gives null here and leaves the rich
            // layout unset.
            JSONObject rich = json.optJSONObject("RichPushData");
            if (rich != null)
                payloadData.setRichPushData(new RichPushData(rich.optString("TextColor", null), rich.optString("TitleUrl", null),
                        rich.optBoolean("TitleImageBottom"), rich.optString("BackgroundUrl", null), rich.optString("BackgroundColor", null)));
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so the setters above have not run
            // and the PayloadData is still empty.
            Log.w("[NOTIFICATION-SDK]", "Push payload is not a JSON object: " + payload);
        }
        return payloadData;
    }
}
