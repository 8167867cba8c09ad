/*
 * Robolectric tests that drive NimbusBridge the way Unity does and check what reaches Unity.
 * UnityMessages records each outgoing message, and events() reduces them to method names with
 * failure reasons. Because ads run through the main looper, later() advances its clock to deliver
 * answers, fades, timers and time-outs. The mediators keep static state across tests, so setUp
 * resets it through reflection and drains the looper before clearing messages.
 */
package com.cydero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.networks.nimbus.banner.NimbusBannerMediator;
import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialAdListener;
import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedAdListener;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.unity.UnityHostExample;
import com.cydero.unity.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;
import com.adsbynimbus.NimbusError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NimbusBridgeTest {
	private Activity activity;

	@Before
	public void startNimbus() throws Exception {
		// Static fields outlive a test, so the banner container and its 20-second time-out are
		// restored here before each run.
		ReflectionHelpers.setStaticField(NimbusBannerMediator.class, "viewGroup", null);
		ReflectionHelpers.setStaticField(NimbusBannerMediator.class, "loadTimeOutSeconds", 20.0);
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityHostExample.startNimbus();
		// Dismisses any interstitial or rewarded ad left showing by an earlier test.
		NimbusBridge.dismissInterstitialNimbus();
		NimbusBridge.dismissRewardedNimbus();
		NimbusBridge.setNimbusInterstitialLoadTimeOut(5);
		NimbusBridge.setNimbusRewardedLoadTimeOut(5);
		// Runs the work already posted to the main looper, so its messages land before the clear
		// just below.
		later(0);
		UnityMessages.clear();
	}

	@Test
	public void initNimbusReportsSuccessOrFailure() {
		// The repeat start brings the success event. The blank " " argument to initNimbus brings
		// the failure, which carries an empty payload after the colon.
		UnityHostExample.startNimbus();
		NimbusBridge.initNimbus("publisher", " ", false);
		assertEquals(Arrays.asList("OnInitializationSucceeded", "OnInitializationFailure"), events());
		assertTrue(UnityMessages.received().get(1).endsWith("OnInitializationFailure: "));
	}

	@Test
	public void consentGivenBeforeInitGoesWithTheRequests() {
		// Consent set before startNimbus must still show in the request the load sends, as read
		// from the "Nimbus" log.
		NimbusBridge.setNimbusGdprConsent(false);
		NimbusBridge.setDataSharingConsentStatusNimbus("1YYN");
		UnityHostExample.startNimbus();
		NimbusBridge.loadRewardedNimbus("rewarded", 1f);
		later(0);
		assertEquals(Arrays.asList("Request rewarded (aps null): gdpr consent false, us_privacy 1YYN"), nimbusRequests());
	}

	@Test
	public void bannerLoadsShowsFadesAndHides() throws Exception {
		NimbusBridge.setBannerLayoutNimbus(10, 20, 640, 100);
		NimbusBridge.loadBannerNimbus("banner");
		later(0);
		ViewGroup banner = banner();
		// The second argument to setBannerLayoutNimbus is the top margin.
		assertEquals(20, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.getChildAt(0).performClick();
		assertEquals(Arrays.asList("OnAdViewLoaded", "OnAdViewWillShow", "OnAdViewShown", "OnAdViewClicked"), events());

		// A 0.5 s fade is over after one second of looper time, and the banner ends GONE.
		NimbusBridge.fadeOutBannerNimbus(0.5f);
		later(1);
		assertEquals(View.GONE, banner.getVisibility());
		NimbusBridge.fadeInBannerNimbus(0.5f);
		later(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// After fading in, alpha must be back to fully opaque.
		assertEquals(1f, banner.getAlpha(), 0f);

		UnityMessages.clear();
		// The thread is joined before later(0), so both calls are posted before the main looper
		// runs them. The hide that follows the load means no load events reach Unity.
		Thread unity = new Thread(() -> { // Unity calls from its own thread
			NimbusBridge.loadBannerNimbus("banner");
			NimbusBridge.hideBannerNimbus();
		});
		unity.start();
		unity.join();
		later(0);
		assertTrue(events().isEmpty());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void bannerErrorTearsTheBannerDown() {
		NimbusBridge.setBannerLayoutNimbus(0, 0, 640, 100);
		NimbusBridge.loadBannerNimbus("banner");
		later(0);
		UnityMessages.clear();
		// An empty ad unit gets a NO_FILL answer. The error removes the banner's child and hides
		// the container.
		NimbusBridge.loadBannerNimbus("");
		later(0);
		assertEquals(Arrays.asList("OnAdViewLoadFailed NO_FILL"), events());
		assertEquals(View.GONE, banner().getVisibility());
		assertEquals(0, banner().getChildCount());
	}

	@Test
	public void bannerLoadTimeOutFailsTheLoadAndDropsTheLateAd() throws Exception {
		// A time-out of zero makes the timer fire at the first second of looper time.
		ReflectionHelpers.setStaticField(NimbusBannerMediator.class, "loadTimeOutSeconds", 0.0);
		NimbusBridge.setBannerLayoutNimbus(0, 0, 640, 100);
		NimbusBridge.loadBannerNimbus("banner");
		later(1);
		assertEquals(Arrays.asList("OnAdViewLoadFailed TIMEOUT"), events());
		assertTrue(UnityMessages.received().get(0).contains("NIMBUS_BANNER_TIMER"));
		// A timed-out banner is INVISIBLE, not GONE. No OnAdViewLoaded follows, so the late answer
		// is dropped.
		assertEquals(View.INVISIBLE, banner().getVisibility());
	}

	@Test
	public void bannerLoadedAgainReplacesTheOldAdAndDropsTheOldLoad() {
		NimbusBridge.setBannerLayoutNimbus(0, 0, 640, 100);
		// This first load is hidden before the looper runs, so it brings no events.
		NimbusBridge.loadBannerNimbus("banner");
		NimbusBridge.hideBannerNimbus();
		later(0);
		NimbusBridge.loadBannerNimbus("banner");
		later(0);
		NimbusBridge.fadeOutBannerNimbus(0.5f);
		later(1);
		// Loading over a faded-out banner must leave one child, visible and fully opaque again.
		NimbusBridge.loadBannerNimbus("banner");
		later(0);
		assertEquals(1, banner().getChildCount());
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(1f, banner().getAlpha(), 0f);
		// The first load's 20-second timer runs out here, and it must add no failure event.
		later(20); // the hidden load's time-out
		assertEquals(Arrays.asList("OnAdViewLoaded", "OnAdViewWillShow", "OnAdViewShown", "OnAdViewLoaded", "OnAdViewWillShow", "OnAdViewShown"), events());
	}

	@Test
	public void aLoadStartedAgainDropsTheEarlierLoadsAnswerAndTimeOut() {
		NimbusBridge.loadInterstitialNimbus("interstitial", 1f);
		NimbusBridge.loadRewardedNimbus("rewarded", 1f);
		// Each runOneTask sends one request but leaves its answer queued. The loads at bid 2 then
		// replace the loads at bid 1.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the requests are sent, their answers not yet in
		shadowOf(Looper.getMainLooper()).runOneTask();
		NimbusBridge.loadInterstitialNimbus("interstitial", 2f);
		NimbusBridge.loadRewardedNimbus("rewarded", 2f);
		// Five seconds is the load time-out set in setUp. Only the second answers count, shown by
		// bid_raw "2.0".
		later(5);
		assertEquals(Arrays.asList("OnInterstitialLoaded", "OnRewardedLoaded"), events());
		assertTrue(UnityMessages.received().get(0).contains("\"bid_raw\":\"2.0\""));
		assertTrue(NimbusBridge.isInterstitialAvailableNimbus());
		assertTrue(NimbusBridge.isRewardedAvailableNimbus());
	}

	@Test
	public void interstitialLoadsShowsWithEndCardAndCloses() {
		NimbusBridge.setNimbusInterstitialVideoDuration(5, 20);
		NimbusBridge.setNimbusInterstitialCloseButtonDelay(3.5);
		NimbusBridge.loadInterstitialNimbus("interstitial", 1.5f);
		later(0);
		assertTrue(NimbusBridge.isInterstitialAvailableNimbus());
		// The bid passed to the load comes back as bid_raw in the loaded message.
		assertTrue(UnityMessages.received().get(0).contains("\"bid_raw\":\"1.5\""));

		NimbusBridge.showInterstitialNimbus();
		later(0);
		// The dialog's content holds the creative at index 0 and the close button at index 1.
		ViewGroup ad = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		View creative = ad.getChildAt(0);
		View close = ad.getChildAt(1);
		creative.performClick();
		// The close button is still hidden two seconds after the click and visible one second
		// later.
		later(2);
		assertEquals(View.GONE, close.getVisibility());
		later(1);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, creative.getLayoutParams().width);
		later(2);
		float density = activity.getResources().getDisplayMetrics().density;
		// After the 5-second video, the creative switches from full width to an end card 320 dp
		// wide, truncated to whole pixels.
		assertEquals((int) (320 * density), creative.getLayoutParams().width);
		NimbusBridge.dismissInterstitialNimbus();
		later(0);
		assertEquals(Arrays.asList("OnInterstitialLoaded", "OnInterstitialShown", "OnInterstitialClicked", "OnInterstitialDismissed"), events());
		assertFalse(NimbusBridge.isInterstitialAvailableNimbus());
	}

	@Test
	public void rewardedRewardsAfterItsVideoAndIsDismissed() {
		NimbusBridge.setNimbusRewardedVideoDuration(4, 30);
		NimbusBridge.setNimbusRewardedCloseButtonDelay(6);
		NimbusBridge.loadRewardedNimbus("rewarded", 2f);
		later(0);
		assertTrue(NimbusBridge.isRewardedAvailableNimbus());
		assertTrue(UnityMessages.received().get(0).contains("\"bid_raw\":\"2.0\""));
		NimbusBridge.showRewardedNimbus();
		later(0);
		ViewGroup ad = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ad.getChildAt(0).performClick();
		// Three seconds in, the 4-second video has not ended, so no reward event has been sent
		// yet.
		later(3);
		assertEquals(Arrays.asList("OnRewardedLoaded", "OnRewardedShown", "OnRewardedClicked"), events());
		later(2);
		// With a close-button delay of 6, the button is still hidden at 5 seconds and visible at
		// 6.
		assertEquals(View.GONE, ad.getChildAt(1).getVisibility());
		later(1);
		assertEquals(View.VISIBLE, ad.getChildAt(1).getVisibility());
		NimbusBridge.dismissRewardedNimbus();
		later(0);
		// The reward is reported at dismissal, just before OnRewardedDismissed.
		assertEquals(Arrays.asList("OnRewardedLoaded", "OnRewardedShown", "OnRewardedClicked", "OnUserRewarded", "OnRewardedDismissed"), events());
		assertFalse(NimbusBridge.isRewardedAvailableNimbus());
	}

	@Test
	public void showBeforeAnyLoadFails() throws Exception {
		// Clearing the handlers returns the mediators to their state before any load.
		ReflectionHelpers.setStaticField(NimbusInterstitialMediator.class, "mainThreadHandler", null);
		ReflectionHelpers.setStaticField(NimbusRewardedMediator.class, "mainThreadHandler", null);
		NimbusBridge.showInterstitialNimbus();
		NimbusBridge.showRewardedNimbus();
		later(0);
		assertEquals(Arrays.asList("OnInterstitialShowFailed UNSPECIFIED", "OnRewardedShowFailed UNSPECIFIED"), events());
	}

	@Test
	public void requestErrorsFailTheLoadAndOtherErrorsTheShow() {
		// In the enum's declared order, the first three error types end as load failures with the
		// reasons below. The last one ends as a show failure.
		for (NimbusError.ErrorType type : NimbusError.ErrorType.values()) {
			// Each answers a load that registered it, as the mediators' loads do.
			NimbusInterstitialAdListener interstitial = new NimbusInterstitialAdListener(5, UnityHostExample.adsEventsListener);
			ReflectionHelpers.setStaticField(NimbusInterstitialMediator.class, "interstitialAdListener", interstitial);
			interstitial.onError(new NimbusError(type, ""));
			NimbusRewardedAdListener rewarded = new NimbusRewardedAdListener(5, UnityHostExample.adsEventsListener);
			ReflectionHelpers.setStaticField(NimbusRewardedMediator.class, "rewardedAdListener", rewarded);
			rewarded.onError(new NimbusError(type, ""));
		}
		assertEquals(Arrays.asList("OnInterstitialLoadFailed UNSPECIFIED", "OnRewardedLoadFailed UNSPECIFIED",
				"OnInterstitialLoadFailed NO_FILL", "OnRewardedLoadFailed NO_FILL",
				"OnInterstitialLoadFailed NETWORK_ERROR", "OnRewardedLoadFailed NETWORK_ERROR",
				"OnInterstitialShowFailed UNSPECIFIED", "OnRewardedShowFailed UNSPECIFIED"), events());
	}

	@Test
	public void loadTimeOutFailsTheLoadAndLeavesNothingToShow() {
		// With time-outs of zero, both loads fail at the first second, and nothing is left to
		// show.
		NimbusBridge.setNimbusInterstitialLoadTimeOut(0);
		NimbusBridge.setNimbusRewardedLoadTimeOut(0);
		NimbusBridge.loadInterstitialNimbus("interstitial", 1f);
		NimbusBridge.loadRewardedNimbus("rewarded", 1f);
		later(1);
		assertEquals(Arrays.asList("OnInterstitialLoadFailed TIMEOUT", "OnRewardedLoadFailed TIMEOUT"), events());
		assertFalse(NimbusBridge.isInterstitialAvailableNimbus());
		assertFalse(NimbusBridge.isRewardedAvailableNimbus());
	}

	@Test
	public void amazonBidGoesWithTheNimbusRequestOnlyWhenAmazonAnswers() {
		assertTrue(NimbusBridge.existsAmazonNimbusMediator());
		NimbusBridge.initAmazonNimbus("amazon-app", true);
		NimbusBridge.setDataSharingConsentStatusAmazonNimbus("1YNN");
		NimbusBridge.loadInterstitialAmazonNimbus("interstitial", "interstitial-slot", 1f);
		// A blank slot sends the request without an Amazon bid ("aps null"), but the ad still
		// loads.
		NimbusBridge.loadRewardedAmazonNimbus("rewarded", " ", 1f);
		later(0);
		assertEquals(Arrays.asList("OnInterstitialLoaded", "OnRewardedLoaded"), events());
		for (String loaded : UnityMessages.received()) {
			assertTrue(loaded.contains("\"bid_raw\":\"1.0\""));
		}
		String amazonBid = nimbusRequests().get(0);
		// The interstitial request carries the Amazon bid, with its slot, network and the consent
		// string set above.
		assertTrue(amazonBid.startsWith("Request interstitial (aps [{") && amazonBid.contains("slot_uuid=[interstitial-slot]"));
		assertTrue(amazonBid.contains("ad_network=[NIMBUS]") && amazonBid.contains("us_privacy=[1YNN]"));
		assertTrue(nimbusRequests().get(1).startsWith("Request rewarded (aps null)"));
	}

	@Test
	public void soomlaIsAbsent() {
		// The Soomla calls produce one message saying initialization was not performed, with an
		// empty payload. setSoomlaUserId sends nothing.
		SoomlaBridge.initSoomla("public-key", "{}");
		SoomlaBridge.setSoomlaUserId("user");
		assertEquals(Arrays.asList("AdsEventsListener.HandleSoomlaInitializationNotPerformed: "), UnityMessages.received());
	}

	private ViewGroup banner() {
		// The banner container is the first child of the activity's content view.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** What the Nimbus stand-in logged of each request it sent. */
	private static List<String> nimbusRequests() {
		List<String> requests = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Nimbus")) {
			requests.add(item.msg);
		}
		return requests;
	}

	private static void later(int seconds) {
		// Advances the main looper's clock and runs every task that falls due. later(0) runs only
		// the tasks already posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Each Unity message as its method, with the failure reason when it has one. */
	private static List<String> events() {
		List<String> events = new ArrayList<>();
		for (String message : UnityMessages.received()) {
			// A message has the form "AdsEventsListener.<Method>: <json>". Splitting at the first
			// ": " separates the method from its payload.
			String[] parts = message.replace("AdsEventsListener.", "").split(": ", 2);
			Matcher reason = Pattern.compile("\"reason\":\"(\\w+)\"").matcher(parts.length > 1 ? parts[1] : "");
			// For example, a payload holding "reason":"NO_FILL" for OnAdViewLoadFailed gives
			// "OnAdViewLoadFailed NO_FILL". Messages without a reason keep only the method name.
			events.add(reason.find() ? parts[0] + " " + reason.group(1) : parts[0]);
		}
		return events;
	}
}
