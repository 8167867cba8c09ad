/*
 * Handles the alarm broadcast set by LocalNotificationUtils. It first forgets the alarm's recorded
 * id, then gathers the prefixed extras into a JSON object and posts the notification through
 * NotificationUtils.
 */
package com.cydero.notification.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.notification.NotificationUtils;
import com.cydero.notification.utils.NotificationIdUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a local notification when its alarm fires. Unity gets the scheduled extras, as a JSON
 * object, when the user opens it.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationIdUtils.removeScheduledNotificationIdFromPrefs(context,
                NotificationIdUtils.internalIdToUuid(intent.getIntExtra(LocalNotificationUtils.INTERNAL_ID_KEY, 0)));

        Map<String, String> extras = new HashMap<>();
        for (String key : intent.getExtras().keySet()) {
            // Only keys with the data prefix are user extras, and the prefix is removed, e.g. a
            // key "<prefix>level" becomes "level".
            if (key.startsWith(NotificationUtils.INTENT_EXTRA_DATA_PREFIX))
                extras.put(key.substring(NotificationUtils.INTENT_EXTRA_DATA_PREFIX.length()), intent.getStringExtra(key));
        }

        // Showing only in the background is the default when that extra is missing.
        NotificationUtils.createNotification(context,
                intent.getStringExtra(NotificationUtils.INTENT_TITLE_KEY),
                intent.getStringExtra(NotificationUtils.INTENT_MESSAGE_KEY),
                new JSONObject(extras).toString(),
                intent.getBooleanExtra(LocalNotificationUtils.ONLY_IN_BACKGROUND_KEY, true),
                intent.getStringExtra(NotificationUtils.LARGE_ICON_URL_KEY), null, false);
    }
}
