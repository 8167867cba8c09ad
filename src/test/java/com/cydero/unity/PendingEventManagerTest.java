/*
 * Checks that PendingEventManager holds events for Unity while the platform is not ready, and
 * sends each distinct event once readiness is set and sendPendingEvents runs. Delivery is observed
 * through the "Unity" log lines read by UnityMessages.
 */
package com.cydero.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PendingEventManagerTest {
	@Before
	public void emptyQueue() {
		// Readiness is reset first, so no event from an earlier test is sent on the
		// sendPendingEvents call. The log is then cleared to start every test from no messages.
		UnitySupport.setCyderoPlatformReady(false);
		PendingEventManager.sendPendingEvents();
		UnityMessages.clear();
	}

	@Test
	public void queuesUntilReadyThenDeliversEachEventOnce() {
		// The two-argument form is expected to address the "CyderoPlatform" object, as the
		// assertion below shows.
		PendingEventManager.addEventsForUnity("HandleReady", "{}");
		PendingEventManager.addEventsForUnity("NotificationNativeBridge", "HandleNativePushToken", "token");
		// The same object, method and message twice: only one delivery is expected, so the count
		// below is 2, not 3.
		PendingEventManager.addEventsForUnity("NotificationNativeBridge", "HandleNativePushToken", "token");
		assertTrue(UnityMessages.received().isEmpty());

		UnitySupport.setCyderoPlatformReady(true);
		PendingEventManager.sendPendingEvents();

		// The events are compared as sets because delivery order is not asserted. The size check
		// that follows rules out duplicates that a set would hide.
		assertEquals(new HashSet<>(Arrays.asList("CyderoPlatform.HandleReady: {}",
						"NotificationNativeBridge.HandleNativePushToken: token")),
				new HashSet<>(UnityMessages.received()));
		assertEquals(2, UnityMessages.received().size());

		UnityMessages.clear();
		// A second send after delivery yields nothing, so the queue is emptied by the first send.
		PendingEventManager.sendPendingEvents();
		assertTrue(UnityMessages.received().isEmpty());
	}

	@Test
	public void sendsAtOnceWhenReady() {
		UnitySupport.setCyderoPlatformReady(true);
		// Once ready, adding an event sends it at once, without a call to sendPendingEvents.
		PendingEventManager.addEventsForUnity("NotificationNativeBridge", "HandleNativeNotificationStatus", "1");
		assertEquals(Arrays.asList("NotificationNativeBridge.HandleNativeNotificationStatus: 1"), UnityMessages.received());
	}
}
