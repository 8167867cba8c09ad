/*
 * Checks that ForcedCrashNativeManager posts a delayed RuntimeException to the main looper and
 * that its two trigger methods throw directly in the caller.
 */
package com.solrolor.sdk.errorreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForcedCrashNativeManagerTest {
	@Test
	public void scheduledCrashThrowsOnTheMainLooperAfterItsDelay() {
		// The delay is given in seconds, so the crash is due 2000 ms later on the main looper.
		ForcedCrashNativeManager.ScheduleNativeCrash(2);
		// At 1999 ms the crash is not yet due, so nothing is thrown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));

		// The last millisecond runs the posted task. Its exception surfaces out of idleFor.
		RuntimeException crash = assertThrows(RuntimeException.class,
				() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)));
		assertEquals("Crashed after 2 seconds!", crash.getMessage());
	}

	@Test
	public void triggersThrowAtOnce() {
		// These throw on the calling thread at once, with no looper involved.
		assertThrows(RuntimeException.class, ForcedCrashNativeManager::TriggerRuntimeException);
		assertThrows(IndexOutOfBoundsException.class, ForcedCrashNativeManager::TriggerOutOfRangeException);
	}
}
