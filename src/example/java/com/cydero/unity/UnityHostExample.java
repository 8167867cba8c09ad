package com.cydero.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydero.facebooklibrary.FacebookUtils;
import com.cydero.notification.NotificationFragment;
import com.solrolor.sdk.ads.max.MaxBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in the way Unity does: Unity's activity comes up, the game calls the plug-in's
 * start-up entries, marks the Cydero platform ready once its receivers exist and asks for the
 * events queued until then. Prints every message Unity received.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void launch() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		new FacebookUtils().activateApp(UnityPlayer.currentActivity.getApplication());
		NotificationFragment.start();
		MaxBridge.initMax("player-1", false, "[\"banner-unit\"]", "[\"bingo\"]");

		UnitySupport.setCyderoPlatformReady(true);
		PendingEventManager.sendPendingEvents();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Unity received " + ShadowLog.getLogsForTag("Unity").size() + " message(s):");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("  " + item.msg);
		}
	}
}
