/*
 * Drives MaxBridge the way Unity calls it and checks the messages sent back to Unity's
 * "AdsEventsListener" object. Each test starts a UnityPlayerActivity and clears static mediator
 * state by reflection. It then calls the bridge and idles the main looper so posted work and ad
 * callbacks run. The handlers() and assertMessage helpers read those messages, and handlers() also
 * clears them, so each check sees only what arrived since the last read. Cases where Unity calls
 * from its own thread use a separate thread that is joined before idling.
 */
package com.solrolor.sdk.ads.max;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.AdError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.amazon.banner.AmazonMaxBannerMediator;
import com.cydero.ads.networks.amazon.interstitial.AmazonMaxInterstitialMediator;
import com.cydero.ads.networks.amazon.rewarded.AmazonMaxRewardedMediator;
import com.cydero.ads.networks.max.adview.AdViewMaxMediator;
import com.cydero.ads.networks.max.banner.BannerMaxMediator;
import com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator;
import com.cydero.unity.UnityMessages;
import com.facebook.ads.AdSettings;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The MAX jobs as Unity calls them through MaxBridge; Unity's answers go to "AdsEventsListener". */
@RunWith(RobolectricTestRunner.class)
public class MaxBridgeTest {
	private Activity activity;

	@Before
	public void startUnity() throws Exception {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// The banner mediator is a static singleton. Its layout and view are cleared so no banner
		// from an earlier test is present.
		Object banner = ReflectionHelpers.getStaticField(BannerMaxMediator.class, "bannerMaxMediator");
		ReflectionHelpers.setField(AdViewMaxMediator.class, banner, "adViewLayout", null);
		ReflectionHelpers.setField(AdViewMaxMediator.class, banner, "maxAdView", null);
		// Any interstitial kept statically by an earlier test is dropped.
		ReflectionHelpers.setStaticField(InterstitialMaxMediator.class, "maxInterstitialAd", null);
		for (Class<?> amazon : Arrays.asList(AmazonMaxBannerMediator.class, AmazonMaxInterstitialMediator.class, AmazonMaxRewardedMediator.class)) {
			// Each Amazon mediator starts with isFirstLoad true. The Amazon tests expect their
			// first load to go through APS.
			ReflectionHelpers.setStaticField(amazon, "isFirstLoad", true);
		}
		UnityMessages.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void initMax() {
		// The arguments are a user id, the GDPR dialog flag, the ad unit ids as a JSON array, and
		// the targeting keywords as a JSON array.
		MaxBridge.initMax("player-1", false, "[\"banner-unit\"]", "[\"bingo\",\"casual\"]");
		// The initialization result is posted, so it only reaches Unity after the looper is idled.
		idle();
	}

	/** The handlers Unity's "AdsEventsListener" got, in order; the messages are cleared. */
	private static List<String> handlers() {
		List<String> handlers = new ArrayList<>();
		for (String message : UnityMessages.received()) {
			// The handler name lies between the "AdsEventsListener." prefix and the first colon.
			// For example, "AdsEventsListener.HandleBannerShown: {...}" gives "HandleBannerShown".
			// Every message is assumed to go to that object.
			handlers.add(message.substring("AdsEventsListener.".length(), message.indexOf(':')));
		}
		UnityMessages.clear();
		return handlers;
	}

	/** Asserts that Unity's message at index went to handler and holds part. */
	private static void assertMessage(int index, String handler, String part) {
		String message = UnityMessages.received().get(index);
		// The message itself is the failure text, so a failed check shows what Unity got.
		assertTrue(message, message.startsWith("AdsEventsListener." + handler + ": ") && message.contains(part));
	}

	private static void startBannerLoad(String adUnitId, boolean showAtOnce) {
		initMax();
		// The layout must come before the load. bannerLoadBeforeItsLayoutFails shows that a load
		// without one fails.
		MaxBridge.setBannerLayoutMax(0, 0, 320, 50);
		MaxBridge.loadBannerMax(adUnitId, showAtOnce);
		// Clears only the initialization messages. The load's callbacks still wait for the
		// caller's idle.
		UnityMessages.clear();
	}

	private FrameLayout bannerContainer() {
		// The banner container is the first child of the activity's content view.
		return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void initMaxAppliesUserKeywordsAndCountry() {
		initMax();

		// The success message has an empty body after the colon.
		assertEquals(Arrays.asList("AdsEventsListener.HandleMaxInitializationSuccess: "), UnityMessages.received());
		AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
		assertEquals(Arrays.asList("bingo", "casual"), sdk.getTargetingData().getKeywords());
		assertEquals("player-1", sdk.getUserIdentifier());
		// Robolectric's default locale is en-US, so the country is "US".
		assertEquals("US", MaxBridge.getCountry());
		// With no dialog asked for and no EU region, consent does not apply.
		assertEquals("DOES_NOT_APPLY", MaxBridge.getGdprConsentStatusMax());

		MaxBridge.setUserInfoMax("player-2");
		assertEquals("player-2", sdk.getUserIdentifier());
	}

	@Test
	public void initMaxReportsNotPerformedWhenSetupThrows() throws Exception {
		// Unity calls from its own thread; its activity is gone when the setup runs.
		Thread unityThread = new Thread(() -> MaxBridge.initMax("player-1", false, "[]", "[]"));
		unityThread.start();
		unityThread.join();
		UnityPlayer.currentActivity = null;
		idle();

		assertEquals(Arrays.asList("HandleMaxInitializationNotPerformed"), handlers());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void gdprConsentWhereTheDialogApplies() {
		assertEquals("UNKNOWN", MaxBridge.getGdprConsentStatusMax());
		initMax();
		assertEquals("NO", MaxBridge.getGdprConsentStatusMax());
		MaxBridge.grantGdprConsentMax();
		assertEquals("YES", MaxBridge.getGdprConsentStatusMax());
		initMax();
		assertEquals("YES", MaxBridge.getGdprConsentStatusMax());
		MaxBridge.revokeGdprConsentMax();
		assertEquals("NO", MaxBridge.getGdprConsentStatusMax());
	}

	@Test
	public void dataSharingConsentSetsFacebookLduAndDoNotSell() {
		// Refusing sharing sets the single "LDU" option and do-not-sell. Allowing it sets an empty
		// options array and clears do-not-sell.
		MaxBridge.setDataSharingConsentStatusMax(false);
		assertArrayEquals(new String[] {"LDU"}, AdSettings.dataProcessingOptions);
		assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));

		MaxBridge.setDataSharingConsentStatusMax(true);
		assertArrayEquals(new String[] {}, AdSettings.dataProcessingOptions);
		assertFalse(AppLovinPrivacySettings.isDoNotSell(activity));
	}

	@Test
	public void mediationDebuggerShowsTheSdkState() {
		initMax();
		// The debugger is an alert dialog whose text holds the SDK state, including the ad unit
		// list given to initMax.
		MaxBridge.showMaxMediationDebugger();

		String state = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(state, state.contains("Initialized: true") && state.contains("Ad unit ids: [banner-unit]"));
	}

	@Test
	public void bannerLoadedAndShownAtOnce() {
		initMax();
		// The x and y become the container's left and top margins, and the width and height become
		// its size.
		MaxBridge.setBannerLayoutMax(10, 20, 320, 50);
		MaxBridge.setBannerPlacementMax("lobby");
		MaxBridge.loadBannerMax("banner-unit", true);
		// Clearing before the idle leaves only the messages caused by the load and show.
		UnityMessages.clear();
		idle();

		assertEquals(Arrays.asList("HandleBannerReady", "HandleBannerWillShow", "HandleBannerShown"), handlers());
		FrameLayout container = bannerContainer();
		assertEquals(View.VISIBLE, container.getVisibility());
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 320, 50), Arrays.asList(layout.leftMargin, layout.topMargin, layout.width, layout.height));
		assertEquals("lobby", ((MaxAdView) container.getChildAt(0)).getPlacement());
		// A banner already on screen is not reported available. Available means loaded but not yet
		// shown.
		assertFalse(MaxBridge.isBannerAvailableMax());
		// A click on the MaxAdView inside the container reaches Unity as HandleBannerClicked.
		container.getChildAt(0).performClick();
		assertEquals(Arrays.asList("HandleBannerClicked"), handlers());

		MaxBridge.fadeOutBannerMax(0.5f);
		// The looper is idled for 1 s, past the 0.5 s fade, so the fade ends and the container
		// becomes GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, container.getVisibility());
		MaxBridge.fadeInBannerMax(0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(1f, container.getAlpha(), 0f);

		// Shown after a fade-out that has ended, then during one.
		MaxBridge.fadeOutBannerMax(0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A show after a finished fade-out restores alpha 1 at once.
		MaxBridge.showBannerMax();
		assertEquals(1f, container.getAlpha(), 0f);
		MaxBridge.fadeOutBannerMax(0.5f);
		// A show during a running fade-out wins: after the fade time the container is still
		// visible with alpha 1.
		MaxBridge.showBannerMax();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(1f, container.getAlpha(), 0f);
	}

	@Test
	public void bannerLoadedThenShownThenHidden() {
		startBannerLoad("banner-unit", false);
		// A second load of the same unit before idling still yields a single HandleBannerReady.
		MaxBridge.loadBannerMax("banner-unit", false);
		idle();
		assertEquals(Arrays.asList("HandleBannerReady"), handlers());
		assertTrue(MaxBridge.isBannerAvailableMax());
		FrameLayout container = bannerContainer();
		// Loaded but not shown, the container is INVISIBLE and holds the one ad view.
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertEquals(1, container.getChildCount());

		// The show sends HandleBannerShown without an idle, so it runs at once on the main thread.
		MaxBridge.showBannerMax();
		assertEquals(Arrays.asList("HandleBannerShown"), handlers());
		assertEquals(View.VISIBLE, container.getVisibility());

		MaxBridge.hideBannerMax();
		assertEquals(View.GONE, container.getVisibility());
		assertFalse(MaxBridge.isBannerAvailableMax());
	}

	@Test
	public void hiddenBannerDropsLateCallbacks() throws Exception {
		startBannerLoad("banner-unit", false);
		idle();
		UnityMessages.clear();
		// Unity calls from its own thread: the show is still on its way to the UI thread when the banner is hidden.
		Thread unityThread = new Thread(() -> {
			MaxBridge.showBannerMax();
			MaxBridge.hideBannerMax();
		});
		unityThread.start();
		unityThread.join();
		idle();

		assertEquals(Arrays.asList(), handlers());
		assertEquals(View.GONE, bannerContainer().getVisibility());
	}

	@Test
	public void failedBannerLoadEmptiesAndHidesTheContainer() {
		// An empty ad unit id makes the load fail with NO_FILL. The container is then emptied and
		// left INVISIBLE.
		startBannerLoad("", true);
		idle();

		assertMessage(0, "HandleBannerLoadFailed", "\"reason\":\"NO_FILL\"");
		assertEquals(View.INVISIBLE, bannerContainer().getVisibility());
		assertEquals(0, bannerContainer().getChildCount());
	}

	@Test
	public void bannerLoadBeforeItsLayoutFails() {
		// Without initMax or a layout, the failure arrives at once, with no idle, and reason
		// UNSPECIFIED.
		MaxBridge.loadBannerMax("banner-unit", true);

		assertMessage(0, "HandleBannerLoadFailed", "\"reason\":\"UNSPECIFIED\"");
	}

	@Test
	public void interstitialShownWithAndWithoutPlacement() {
		// Before initialization, both show and load fail.
		MaxBridge.showInterstitialMax("inter-unit", "level_end");
		idle();
		assertEquals(Arrays.asList("HandleInterstitialShowFailed"), handlers());

		MaxBridge.loadInterstitialMax("inter-unit");
		idle();
		assertEquals(Arrays.asList("HandleInterstitialLoadFailed"), handlers());

		initMax();
		// The same load-and-show cycle runs with a placement and with null.
		for (String placement : Arrays.asList("level_end", null)) {
			MaxBridge.loadInterstitialMax("inter-unit");
			UnityMessages.clear();
			idle();
			assertMessage(0, "HandleInterstitialReady", "\"ad_unit_id\":\"inter-unit\"");
			assertTrue(MaxBridge.isInterstitialAvailableMax("inter-unit"));
			UnityMessages.clear();

			MaxBridge.showInterstitialMax("inter-unit", placement);
			idle();
			// A show sends Shown, RevenuePaid and Finished in that order. Afterwards the ad is no
			// longer available until it is loaded again.
			assertEquals(Arrays.asList("HandleInterstitialShown", "HandleInterstitialRevenuePaid", "HandleInterstitialFinished"), handlers());
			assertFalse(MaxBridge.isInterstitialAvailableMax("inter-unit"));
		}
	}

	@Test
	public void rewardedShownWithCustomData() {
		initMax();
		assertFalse(MaxBridge.isRewardedAvailableMax("rewarded-unit"));
		MaxBridge.loadRewardedMax("rewarded-unit");
		idle();
		assertTrue(MaxBridge.isRewardedAvailableMax("rewarded-unit"));
		// An empty ad unit id is never reported available.
		assertFalse(MaxBridge.isRewardedAvailableMax(""));
		UnityMessages.clear();

		MaxBridge.showRewardedMax("rewarded-unit", "", "custom-data");
		idle();
		// Read before handlers() clears the messages. Index 2 is the reward, where "&:&" joins a
		// key to its value and "&,&" separates pairs: currencyType coins and amount 10.
		assertEquals("AdsEventsListener.HandleRewardedReward: currencyType&:&coins&,&amount&:&10", UnityMessages.received().get(2));
		assertEquals(Arrays.asList("HandleRewardedShown", "HandleRewardedRevenuePaid", "HandleRewardedReward", "HandleRewardedFinished"), handlers());
	}

	@Test
	public void amazonDataSharingConsentGoesWithBidRequests() {
		assertTrue(MaxBridge.existsAmazonMaxMediator());
		// The second argument turns on test mode. It is expected back as test_mode "true" in the
		// bid parameters.
		MaxBridge.initAmazonMax("amazon-app", true);
		// The string is passed through unchanged as the us_privacy bid parameter.
		MaxBridge.setDataSharingConsentStatusAmazonMax("1YNN");
		DTBAdResponse[] response = new DTBAdResponse[1];
		AmazonMediator.requestAd(new DTBAdSize(320, 50, "slot-1"), new DTBAdCallback() {
			@Override
			public void onFailure(AdError adError) {
			}

			@Override
			public void onSuccess(DTBAdResponse dtbAdResponse) {
				response[0] = dtbAdResponse;
			}
		});
		idle();

		Map<String, String> params = response[0].getDefaultVideoAdsRequestCustomParams();
		assertEquals("1YNN", params.get("us_privacy"));
		assertEquals("true", params.get("test_mode"));
	}

	@Test
	public void amazonRewardedAndInterstitialFirstLoadsGoThroughAmazon() {
		initMax();
		MaxBridge.initAmazonMax("amazon-app", false);
		// The first rewarded load with a slot id goes through APS. The interstitial, given an
		// empty slot id, is expected from AppLovin.
		MaxBridge.loadRewardedAmazonMax("rewarded-unit", "slot-1");
		MaxBridge.loadInterstitialAmazonMax("inter-unit", "");
		UnityMessages.clear();
		idle();
		assertMessage(0, "HandleRewardedReady", "\"network_name\":\"APS\"");
		assertMessage(1, "HandleInterstitialReady", "\"network_name\":\"AppLovin\"");
		UnityMessages.clear();

		// After its first load, the same rewarded unit is served through AppLovin.
		MaxBridge.loadRewardedAmazonMax("rewarded-unit", "slot-1");
		idle();
		assertMessage(0, "HandleRewardedReady", "\"network_name\":\"AppLovin\"");
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void amazonBanner() throws Exception {
		initMax();
		MaxBridge.initAmazonMax("amazon-app", false);
		// The arguments are x 0, y 10, width 640 and height 100 in px for the container, then 600
		// and 90 px for the Amazon request. Halved at xhdpi, these become 300 by 45 dp.
		MaxBridge.setBannerLayoutAmazonMax(0, 10, 640, 100, 600, 90);
		MaxBridge.loadBannerAmazonMax("banner-unit", "slot-2", true);
		UnityMessages.clear();
		idle();
		assertMessage(0, "HandleBannerReady", "\"network_name\":\"APS\"");
		assertEquals(Arrays.asList("HandleBannerReady", "HandleBannerWillShow", "HandleBannerShown"), handlers());
		assertEquals(View.VISIBLE, bannerContainer().getVisibility());
		// The MAX banner is laid out in px; the size asked of Amazon is in dp (xhdpi: 2 px a dp).
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) bannerContainer().getLayoutParams();
		assertEquals(Arrays.asList(10, 640, 100), Arrays.asList(layout.topMargin, layout.width, layout.height));
		assertEquals(Arrays.asList(300, 45), Arrays.asList(ReflectionHelpers.getStaticField(AmazonMaxBannerMediator.class, "bannerWidthDp"),
				ReflectionHelpers.getStaticField(AmazonMaxBannerMediator.class, "bannerHeightDp")));

		// Hiding through the Amazon entry point leaves the same container GONE.
		MaxBridge.hideBannerAmazonMax();
		assertEquals(View.GONE, bannerContainer().getVisibility());
	}
}
