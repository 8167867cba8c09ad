/*
 * Runs the plug-in's start-up in Robolectric as a JUnit test and prints what reached Unity.
 * adsEventsListener is a dynamic proxy that turns every call on the four listener interfaces into
 * a UnitySendMessage, and startNimbus registers it with both Nimbus mediators before initializing
 * Nimbus. launch needs its order: the activity comes first, since later calls read
 * UnityPlayer.currentActivity, then the start-up entries, then the ready flag before the pending
 * events are asked for, and last an idle main looper so that posted work has run before the log is
 * read.
 */
package com.cydero.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydero.ads.NimbusBridge;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IMediatorEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.amazon.AmazonNimbusMediator;
import com.cydero.ads.networks.nimbus.NimbusMediator;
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

import java.lang.reflect.Proxy;

/**
 * Starts the plug-in the way Unity does: Unity's activity comes up, the game calls the plug-in's
 * start-up entries, marks the Cydero platform ready once its receivers exist and asks for the
 * events queued until then. Prints every message Unity received.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/** Unity's ads listener (an AndroidJavaProxy): each call goes to "AdsEventsListener" under its own name. */
	public interface AdsEventsListener extends IMediatorEventsListener, IAdViewEventsListener,
			IInterstitialEventsListener, IRewardedEventsListener {
	}

	/**
	 * Every listener method takes either no argument or one String. For no argument, args is null
	 * and the message is empty; otherwise the String is at index 0. Returning null is what a void
	 * method expects from the handler.
	 */
	public static final AdsEventsListener adsEventsListener = (AdsEventsListener) Proxy.newProxyInstance(
			AdsEventsListener.class.getClassLoader(), new Class<?>[]{AdsEventsListener.class}, (proxy, method, args) -> {
				UnityPlayer.UnitySendMessage("AdsEventsListener", method.getName(), args == null ? "" : (String) args[0]);
				return null;
			});

	/** Unity hands the Nimbus mediators its listeners, then starts Nimbus. */
	public static void startNimbus() {
		NimbusMediator.setMediatorEventsListener(adsEventsListener);
		NimbusMediator.setBannerEventsListener(adsEventsListener);
		NimbusMediator.setInterstitialEventsListener(adsEventsListener);
		NimbusMediator.setRewardedEventsListener(adsEventsListener);
		AmazonNimbusMediator.setInterstitialEventsListener(adsEventsListener);
		AmazonNimbusMediator.setRewardedEventsListener(adsEventsListener);
		NimbusBridge.initNimbus("example-publisher", "example-api-key", true);
	}

	@Test
	public void launch() {
		// setup() takes the activity through create, start, resume and visible.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		new FacebookUtils().activateApp(UnityPlayer.currentActivity.getApplication());
		NotificationFragment.start();
		MaxBridge.initMax("player-1", false, "[\"banner-unit\"]", "[\"bingo\"]");
		startNimbus();

		UnitySupport.setCyderoPlatformReady(true);
		PendingEventManager.sendPendingEvents();
		// Runs everything posted to the main looper so far, so that messages sent through a
		// Handler are logged before they are counted.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Unity received " + ShadowLog.getLogsForTag("Unity").size() + " message(s):");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("  " + item.msg);
		}
	}
}
