/*
 * scheduleNotification and clearNotifications share the ids recorded through NotificationIdUtils:
 * scheduling adds one per alarm, and clearing cancels every recorded alarm and then empties the
 * record.
 */
package com.cydero.notification.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydero.notification.NotificationUtils;
import com.cydero.notification.utils.NotificationIdUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Schedules local notifications as alarms for LocalNotificationReceiver, with Unity's activity as
 * context. Each alarm has a free internal id, its PendingIntent's request code, and the id's UUID is
 * recorded in the prefs until the alarm fires or is cleared.
 */
public class LocalNotificationUtils {
    static final String INTERNAL_ID_KEY = "InternalId";
    static final String ONLY_IN_BACKGROUND_KEY = "OnlyInBackground";

    public static void scheduleNotification(String title, String message, int secondsFromNow, boolean onlyInBackground, String largeIcon, String[] extrasKeys, String[] extrasValues) {
        Context context = UnityPlayer.currentActivity;
        // Takes the lowest id not in use, e.g. with 1 and 2 scheduled the next is 3, and once 1
        // has fired it is reused.
        int internalId = 1;
        while (NotificationIdUtils.isInternalIdOnUse(context, internalId))
            internalId++;

        Intent intent = new Intent(context, LocalNotificationReceiver.class)
                .putExtra(INTERNAL_ID_KEY, internalId)
                .putExtra(ONLY_IN_BACKGROUND_KEY, onlyInBackground)
                .putExtra(NotificationUtils.INTENT_TITLE_KEY, title)
                .putExtra(NotificationUtils.INTENT_MESSAGE_KEY, message)
                .putExtra(NotificationUtils.LARGE_ICON_URL_KEY, largeIcon);
        // Keys and values are matched by index, so extrasValues needs at least as many entries as
        // extrasKeys.
        for (int i = 0; i < extrasKeys.length; i++)
            intent.putExtra(NotificationUtils.INTENT_EXTRA_DATA_PREFIX + extrasKeys[i], extrasValues[i]);

        // The request code keeps each alarm's PendingIntent apart, and FLAG_UPDATE_CURRENT
        // replaces the extras when an id is reused.
        PendingIntent alarm = PendingIntent.getBroadcast(context, internalId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is computed in long so large values do not overflow int, e.g. 30 days is
        // 2,592,000 s, or 2,592,000,000 ms. RTC_WAKEUP wakes the device when the alarm fires.
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L, alarm);
        NotificationIdUtils.addScheduledNotificationIdToPrefs(context, NotificationIdUtils.internalIdToUuid(internalId));
    }

    public static void clearNotifications() {
        Context context = UnityPlayer.currentActivity;
        for (String id : NotificationIdUtils.getAllScheduledNotificationIdFromPrefs(context)) {
            // The lookup Intent has no extras, which is enough because PendingIntent matching
            // ignores extras. FLAG_NO_CREATE returns null instead of creating an intent when none
            // exists.
            PendingIntent alarm = PendingIntent.getBroadcast(context, NotificationIdUtils.uuidToInternalId(id),
                    new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (alarm != null) {
                context.getSystemService(AlarmManager.class).cancel(alarm);
                alarm.cancel();
            }
        }
        // Cleared after the loop, so ids with no live alarm are dropped as well.
        NotificationIdUtils.clearScheduledNotificationIdFromPrefs(context);
    }
}
