/*
 * Robolectric tests for what NotificationFragment sends to Unity when the game starts from a
 * notification. Each test first prepares a launch intent. Then launch() builds
 * UnityPlayerActivity, wipes the message log, starts the fragment and drains the main looper, so
 * UnityMessages holds only the messages that start produced, in order. Before each test the
 * current activity is cleared and the platform flag is set to ready.
 */
package com.cydero.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cydero.notification.push.SolrolorFirebaseMessagingService;
import com.cydero.unity.UnityMessages;
import com.cydero.unity.UnitySupport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {
    /**
     * Every recorded message is this prefix, then the bridge method name, a colon and a space,
     * then the argument.
     */
    private static final String BRIDGE = "NotificationNativeBridge.";
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Before
    public void unityIsReady() {
        // With no current activity, the push in the first test counts as background and gets
        // posted; the test needs that notification to read its content intent.
        UnityPlayer.currentActivity = null;
        UnitySupport.setCyderoPlatformReady(true);
    }

    private ActivityController<UnityPlayerActivity> launch(Intent intent) {
        ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        // Clearing after setup drops the messages from the activity's own start, so the asserts
        // see only those caused by start(). Clearing after start() would erase the messages under
        // test.
        UnityMessages.clear();
        NotificationFragment.start();
        // Runs the tasks posted to the main thread, so that messages sent from there are recorded
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        return unity;
    }

    @Test
    public void openingAPushTellsUnityOnceAndClearsTheShownNotifications() {
        SolrolorFirebaseMessagingService.onMessageReceived(Map.of("title", "Daily bonus", "body", "Collect"), "{\"Campaign\":7}", null, context);
        // The saved intent of the posted notification's content PendingIntent is exactly what
        // tapping the notification would launch.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        ActivityController<UnityPlayerActivity> unity = launch(open);

        List<String> received = UnityMessages.received();
        assertEquals(BRIDGE + "HandleNativeRemoteNotificationOpen: {\"Campaign\":7}", received.get(0));
        assertEquals(BRIDGE + "HandleNativeNotificationStatus: 1", received.get(1));
        // The token is checked only by its shape: 36 characters of hex digits and dashes.
        assertTrue(received.get(2).matches(BRIDGE + "HandleNativePushToken: [-0-9a-f]{36}"));
        assertEquals(3, received.size());
        // Opening empties both the cached stack and the set of shown notifications.
        assertEquals(0, StackingNotifications.getCachedNotifications(context).length());
        assertEquals(0, shadowOf(notifications).size());

        UnityMessages.clear();
        // A pause and resume cycle sends the status and the token again but not the open message,
        // so each open is reported only once.
        unity.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(received.get(1), received.get(2)), UnityMessages.received());
    }

    @Test
    public void aLocalOpenDisabledNotificationsAndATokenFailureAreReported() {
        shadowOf(notifications).setNotificationsEnabled(false);
        // With notifications off and no active network, the status below is 0 and the token
        // request fails with the text "Task failed".
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A launch intent built by hand: the id, the launch marker, the payload, and the local
        // flag that selects the local open message.
        launch(new Intent().putExtra("id", 9).putExtra("NotificationLaunch", true).putExtra("payload", "{\"reward\":\"coins\"}")
                .putExtra(NotificationUtils.INTENT_LOCAL_NOTIF_KEY, true));

        List<String> received = UnityMessages.received();
        assertEquals(BRIDGE + "HandleNativeLocalNotificationOpen: {\"reward\":\"coins\"}", received.get(0));
        assertEquals(BRIDGE + "HandleNativeNotificationStatus: 0", received.get(1));
        assertEquals(BRIDGE + "HandleNativePushTokenError: Task failed", received.get(2));
    }
}
