/*
 * Checks two NotificationUtils methods. canReceiveNotification needs notifications enabled and the
 * payload's channel enabled. wrap turns Java values into values that a JSON object or array can
 * hold.
 */
package com.cydero.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Point;

import com.cydero.notification.channels.NotificationChannelsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    @Test
    public void canReceiveNeedsNotificationsAndTheResolvedChannelEnabled() throws Exception {
        JSONObject plain = new JSONObject();
        // Before createNotificationChannels runs there is no channel to resolve, so the answer is
        // false.
        assertFalse("no channel yet", NotificationUtils.canReceiveNotification(context, plain));

        NotificationChannelsUtils.createNotificationChannels(context);
        // A channel at IMPORTANCE_NONE counts as disabled.
        manager.createNotificationChannel(new NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE));
        assertTrue(NotificationUtils.canReceiveNotification(context, plain));
        // An empty payload and an unknown ChannelId both resolve to the default channel.
        assertTrue("unknown channel, default used", NotificationUtils.canReceiveNotification(context, new JSONObject("{\"ChannelId\":\"other\"}")));
        assertFalse(NotificationUtils.canReceiveNotification(context, new JSONObject("{\"ChannelId\":\"muted\"}")));
        // A null payload gives false instead of an exception.
        assertFalse("error", NotificationUtils.canReceiveNotification(context, null));

        // The app-wide switch overrides an enabled channel.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationUtils.canReceiveNotification(context, plain));
    }

    @Test
    public void wrapGivesJsonValues() {
        // null becomes JSONObject.NULL.
        assertSame(JSONObject.NULL, NotificationUtils.wrap(null));
        JSONArray array = new JSONArray();
        // A JSONArray comes back as the very same instance.
        assertSame(array, NotificationUtils.wrap(array));
        // Arrays become JSONArrays element by element, and a null element stays null.
        assertEquals("[1,null]", NotificationUtils.wrap(new Integer[]{1, null}).toString());
        assertEquals("[\"a\"]", NotificationUtils.wrap(List.of("a")).toString());
        assertEquals("{\"k\":\"v\"}", NotificationUtils.wrap(Map.of("k", "v")).toString());
        // A Long stays as it is, while a BigDecimal becomes its string, so the trailing zero of
        // 1.50 survives.
        assertEquals(7L, NotificationUtils.wrap(7L));
        assertEquals("1.50", NotificationUtils.wrap(new BigDecimal("1.50")));
        // A type with no JSON form gives null.
        assertNull(NotificationUtils.wrap(new Point(1, 2)));
    }
}
