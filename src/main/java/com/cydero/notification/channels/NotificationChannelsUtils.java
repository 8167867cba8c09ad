/*
 * Creates the one default channel and resolves which channel a notification goes to. Channels
 * exist only from Android O, so creation is skipped on earlier versions. Both public getChannelId
 * overloads take the id from the payload and share the private lookup, which falls back to
 * "default" unless the manager already knows the id. isChannelEnabled treats a missing channel as
 * disabled.
 */
package com.cydero.notification.channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.cydero.notification.NotificationUtils;
import com.cydero.notification.models.PayloadData;
import com.cydero.notification.utils.PayloadDataReader;

import org.json.JSONObject;

/** The notification channels of Android O and later: a payload may name its channel. */
public class NotificationChannelsUtils {
    private static final String DEFAULT_CHANNEL_ID = "default";

    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes the app's label as its visible name. Its id matches getChannelId's
            // fallback, so once this has run on O or later, the fallback names a channel that
            // exists.
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
            Uri soundUri = NotificationUtils.getNotificationSoundUri(context);
            // Without a custom sound, the channel keeps the system default sound.
            if (soundUri != null)
                channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
    }

    public static String getChannelId(NotificationManagerCompat manager, PayloadData payloadData) {
        return getChannelId(manager, payloadData.getChannelId());
    }

    public static String getChannelId(NotificationManagerCompat manager, JSONObject payload) {
        // optString gives "" when the key is absent, which the lookup treats as no channel.
        return getChannelId(manager, payload.optString(PayloadDataReader.CHANNEL_ID_KEY));
    }

    /** The payload's channel when the manager has it, else the default channel. */
    private static String getChannelId(NotificationManagerCompat manager, String channelId) {
        return !TextUtils.isEmpty(channelId) && manager.getNotificationChannel(channelId) != null ? channelId : DEFAULT_CHANNEL_ID;
    }

    public static boolean isChannelEnabled(NotificationManagerCompat manager, String channelId) {
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
