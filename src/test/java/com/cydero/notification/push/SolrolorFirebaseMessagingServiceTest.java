/*
 * Tests how SolrolorFirebaseMessagingService.onMessageReceived turns a data map into shown
 * notifications while the app is in the background. The push helper builds the map from key and
 * value pairs, delivers it, drains the main looper and waits, so each push gets its own id.
 * shown() then lists the title and text of everything posted. The cases cover plain keys, a JSON
 * message, pushes that must show nothing, and the summary added once pushes stack.
 */
package com.cydero.notification.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SolrolorFirebaseMessagingServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void appInTheBackground() throws Exception {
        // No current activity means the app counts as background, where pushes are shown.
        UnityPlayer.currentActivity = null;
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /** Delivers a push, then lets a wall-clock millisecond pass so that the next one gets its own id. */
    private void push(String... keysAndValues) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        // Arguments must come in key and value pairs; an odd count fails when reading the missing
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        SolrolorFirebaseMessagingService.onMessageReceived(data, "123456789", null, context);
        // Drains the work posted to the main thread, so the notification is in the manager before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2);
    }

    /** Title and text of each notification shown, in the order they were posted. */
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (Notification notification : notifications.getAllNotifications())
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + "/" + notification.extras.getString(Notification.EXTRA_TEXT));
        return shown;
    }

    @Test
    public void plainTitleAndBodyShowANotification() throws Exception {
        push("title", "Daily bonus", "body", "Collect your coins");
        assertEquals(List.of("Daily bonus/Collect your coins"), shown());
    }

    @Test
    public void jsonMessagePrefersAndroidKeysAndFallsBackToTheAppLabel() throws Exception {
        // An empty AndroidTitle falls back to Title, while a set AndroidText wins over Text.
        push("Message", "{\"AndroidTitle\":\"\",\"Title\":\"Shared title\",\"AndroidText\":\"Android text\",\"Text\":\"Shared text\"}");
        // The lowercase key is read too. A null AndroidTitle with no Title falls back to the app
        // label.
        push("message", "{\"AndroidTitle\":null,\"Text\":\"Shared text\"}");
        // Order is not asserted; the size check below rules out extra notifications.
        assertTrue(shown().containsAll(List.of("Shared title/Android text", "Bingo/Shared text")));
        assertEquals(2, shown().size());
    }

    @Test
    public void nothingShowsInTheForegroundForAMalformedMessageOrATitleAlone() throws Exception {
        // Invalid JSON and a title without a body each post nothing.
        push("Message", "{not json");
        push("title", "Only a title");
        // From here a resumed activity is current, so even a complete push is dropped. The count
        // of zero covers all three pushes.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        push("title", "Daily bonus", "body", "Collect your coins");
        assertEquals(0, notifications.size());
    }

    @Test
    public void fourCachedPushesAddASummaryWithTheirLines() throws Exception {
        for (int i = 1; i <= 4; i++)
            push("title", "Title " + i, "body", "Body " + i);

        // Four pushes plus one group summary.
        assertEquals(5, notifications.size());
        // The lookup is by notification id, and the summary is posted under id 0.
        Notification summary = notifications.getNotification(0);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("You have 4 unread messages", summary.extras.getString(Notification.EXTRA_TITLE_BIG));
        // The summary lines run newest first.
        assertArrayEquals(new CharSequence[]{"Body 4", "Body 3", "Body 2", "Body 1"}, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }
}
