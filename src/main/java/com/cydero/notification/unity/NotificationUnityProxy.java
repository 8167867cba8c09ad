/*
 * Static entry points called from Unity that schedule or clear local notifications and ask for
 * notification permission, using UnityPlayer.currentActivity as the context.
 */
package com.cydero.notification.unity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.cydero.notification.local.LocalNotificationUtils;
import com.cydero.unity.PermissionManager;
import com.unity3d.player.UnityPlayer;

public class NotificationUnityProxy {

    public static void scheduleLocalNotification(String title, String message, int secondsFromNow, String largeIcon, String[] extrasKeys, String[] extrasValues) {
        Activity activity = UnityPlayer.currentActivity;
        // Without a current activity the schedule request is dropped silently.
        if (activity != null) {
            LocalNotificationUtils.scheduleNotification(getTitle(activity, title), message, secondsFromNow, true, largeIcon, extrasKeys, extrasValues);
        }
    }

    public static void clearLocalNotifications() {
        LocalNotificationUtils.clearNotifications();
    }

    public static void tryToApproveNotifications(){
        // Below API 33 notifications need no runtime permission, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+, ask for runtime permission to send notifications
            PermissionManager.requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private static String getTitle(Activity activity, String titleString) {
        // A null, empty or whitespace-only title, such as "  ", is replaced by the app label.
        if (titleString == null || titleString.trim().isEmpty()) {
            titleString = activity.getString(activity.getApplicationInfo().labelRes);
        }
        return titleString;
    }
}
