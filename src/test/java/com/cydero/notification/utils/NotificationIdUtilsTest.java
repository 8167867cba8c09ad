/*
 * Tests NotificationIdUtils: the two-way mapping between int notification ids and UUID strings,
 * the list of scheduled ids kept in prefs, and the checks for whether an id is in use or
 * delivered. An id counts as in use only while both exist: a matching broadcast PendingIntent to
 * LocalNotificationReceiver and its prefs entry.
 */
package com.cydero.notification.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.cydero.notification.local.LocalNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationIdUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void internalIdsMapToUuidsAndBack() {
        // The int's four bytes fill the last eight hex digits in reversed order, with zeros
        // elsewhere. So 1 gives 01000000 and -1 gives ffffffff.
        assertEquals("00000000-0000-0000-0000-000001000000", NotificationIdUtils.internalIdToUuid(1));
        assertEquals("00000000-0000-0000-0000-0000ffffffff", NotificationIdUtils.internalIdToUuid(-1));
        // Negative ids survive the round trip.
        assertEquals(-123456789, NotificationIdUtils.uuidToInternalId(NotificationIdUtils.internalIdToUuid(-123456789)));
        assertTrue(NotificationIdUtils.isValidUuid(NotificationIdUtils.internalIdToUuid(5)));
        assertFalse(NotificationIdUtils.isValidUuid("not-a-uuid"));
    }

    @Test
    public void scheduledIdsAreKeptOnceAndRemovedOneByOne() {
        NotificationIdUtils.addScheduledNotificationIdToPrefs(context, "a");
        NotificationIdUtils.addScheduledNotificationIdToPrefs(context, "b");
        // Adding an id twice keeps one copy, in first-insertion order.
        NotificationIdUtils.addScheduledNotificationIdToPrefs(context, "a");
        assertArrayEquals(new String[]{"a", "b"}, NotificationIdUtils.getAllScheduledNotificationIdFromPrefs(context));

        // Removing an id that is not there changes nothing.
        NotificationIdUtils.removeScheduledNotificationIdFromPrefs(context, "c");
        NotificationIdUtils.removeScheduledNotificationIdFromPrefs(context, "a");
        assertArrayEquals(new String[]{"b"}, NotificationIdUtils.getAllScheduledNotificationIdFromPrefs(context));
        assertTrue(NotificationIdUtils.existsScheduledNotificationIdInPrefs(context, "b"));

        NotificationIdUtils.clearScheduledNotificationIdFromPrefs(context);
        assertArrayEquals(new String[0], NotificationIdUtils.getAllScheduledNotificationIdFromPrefs(context));
    }

    @Test
    public void anIdIsInUseWhileScheduledWithItsPrefsEntryOrDelivered() {
        // Creates a broadcast PendingIntent to LocalNotificationReceiver with request code 3. On
        // its own this does not put id 3 in use.
        PendingIntent.getBroadcast(context, 3, new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        assertFalse("alarm without prefs entry", NotificationIdUtils.isInternalIdOnUse(context, 3));
        NotificationIdUtils.addScheduledNotificationIdToPrefs(context, NotificationIdUtils.internalIdToUuid(3));
        assertTrue(NotificationIdUtils.isInternalIdOnUse(context, 3));

        // Id 4 has a prefs entry but no PendingIntent, so it is not in use.
        NotificationIdUtils.addScheduledNotificationIdToPrefs(context, NotificationIdUtils.internalIdToUuid(4));
        assertFalse("prefs entry without alarm", NotificationIdUtils.isInternalIdOnUse(context, 4));
        // Delivered is judged by a posted notification with that id, here posted on the default
        // channel.
        context.getSystemService(NotificationManager.class).notify(4, new Notification.Builder(context, "default").build());
        assertTrue(NotificationIdUtils.isInternalIdDelivered(context, 4));
    }
}
