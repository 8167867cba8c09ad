/*
 * Tests the static NotificationUnityProxy calls that Unity makes: scheduling a local notification
 * as an alarm, delivering it when the alarm fires, clearing all alarms, and asking for the
 * notification permission. Each test builds and resumes a fresh UnityPlayerActivity. The proxy
 * calls take no context, and the alarm, notification and permission state checked is that of this
 * activity. Scheduled ids are tracked in prefs through NotificationIdUtils and must be gone after
 * delivery or clearing.
 */
package com.cydero.notification.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.cydero.notification.NotificationUtils;
import com.cydero.notification.utils.NotificationIdUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUnityProxyTest {
    private ActivityController<UnityPlayerActivity> unity;
    private UnityPlayerActivity activity;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = unity.get();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private NotificationManager notifications() {
        return activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void scheduledNotificationShowsInTheBackgroundWithTheAppLabelForABlankTitle() {
        // A blank title, a 60 second delay, and keys and values passed as parallel arrays that
        // become the payload.
        NotificationUnityProxy.scheduleLocalNotification(" ", "Your bonus is ready", 60, null, new String[]{"reward"}, new String[]{"coins"});
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 60 seconds ahead, less one second of slack for the time spent in the call.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 59_000);
        // The first notification scheduled in a fresh test takes internal id 1.
        assertTrue(NotificationIdUtils.isInternalIdScheduled(activity, 1));

        // Pausing and stopping sends the app to the background. The next test shows that a resumed
        // activity drops the notification.
        unity.pause().stop();
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The blank title was replaced by the app label.
        assertEquals("Bingo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bonus is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The parallel key and value arrays were zipped into one JSON object.
        assertEquals("{\"reward\":\"coins\"}", open.getStringExtra("payload"));
        // The local flag marks the launch as coming from a local notification.
        assertTrue(open.getBooleanExtra(NotificationUtils.INTENT_LOCAL_NOTIF_KEY, false));
        // Delivery removes the id from the scheduled list.
        assertArrayEquals(new String[0], NotificationIdUtils.getAllScheduledNotificationIdFromPrefs(activity));
    }

    @Test
    public void scheduledNotificationIsDroppedInTheForeground() {
        // This alarm fires while the activity is still resumed.
        NotificationUnityProxy.scheduleLocalNotification("Title", "Message", 1, null, new String[0], new String[0]);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void clearCancelsEveryScheduledAlarm() {
        NotificationUnityProxy.scheduleLocalNotification("A", "first", 10, null, new String[0], new String[0]);
        NotificationUnityProxy.scheduleLocalNotification("B", "second", 20, null, new String[0], new String[0]);
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The second schedule takes the next id, 2.
        assertTrue(NotificationIdUtils.isInternalIdScheduled(activity, 2));

        NotificationUnityProxy.clearLocalNotifications();

        // Clearing cancels every alarm and empties the prefs list.
        assertNull(alarms().peekNextScheduledAlarm());
        assertArrayEquals(new String[0], NotificationIdUtils.getAllScheduledNotificationIdFromPrefs(activity));
    }

    @Test
    public void approvingAsksForThePostNotificationsPermissionOnlyWhileItIsNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationUnityProxy.tryToApproveNotifications();
        // The permission is already granted, so no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationUnityProxy.tryToApproveNotifications();
        // Once the permission is denied, exactly POST_NOTIFICATIONS is requested.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
