/*
 * Acts as the central Nimbus entry point. It initializes the SDK on the UI thread and owns a
 * lazily created NimbusAdManager for callers to share. It turns Nimbus responses and error types
 * into JSON strings for listeners. Privacy settings go to the SDK, and listener setters go to the
 * banner, interstitial and rewarded mediators. The mediator listener stored here is told whether
 * init succeeded.
 */
package com.cydero.ads.networks.nimbus;

import com.adsbynimbus.Nimbus;
import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.openrtb.request.builders.AndroidUserBuilder;
import com.adsbynimbus.render.CompanionAd;
import com.adsbynimbus.request.NimbusResponse;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IMediatorEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.banner.NimbusBannerMediator;
import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.ads.utils.JsonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class NimbusMediator {

    /**
     * Receives the initialization outcome; while null, init results are not reported anywhere.
     */
    private static IMediatorEventsListener nimbusEventsListener;

    protected static NimbusAdManager nimbusAdManager;

    static IMediatorEventsListener getEventsListener() {
        return nimbusEventsListener;
    }

    /**
     * Created on the first call and returned on every later call, so callers share one manager.
     */
    public static NimbusAdManager getNimbusAdManager() {
        if (nimbusAdManager == null) {
            nimbusAdManager = new NimbusAdManager();
        }
        return nimbusAdManager;
    }

    /**
     * Create a NimbusEndCard from {@param width} and {@param height}
     */
    public static CompanionAd[] createEndCard(int width, int height) {
        // Always returns exactly one end card sized to the given width and height.
        CompanionAd[] endCards = new CompanionAd[1];
        endCards[0] = CompanionAd.Companion.end(width, height);
        return endCards;
    }


    /**
     * Create a jsonString from a NimbusResponse
     */
    public static String createJsonString(final NimbusResponse nimbusResponse) {
        // Four fields come from the winning bid. bid_raw is turned into text with String.valueOf,
        // and network comes from the response itself. A response whose bid is null throws
        // NullPointerException here.
        Map<String, String> nimbusMetaData = new HashMap<>();
        nimbusMetaData.put("auction_id", nimbusResponse.bid.auction_id);
        nimbusMetaData.put("bid_raw", String.valueOf(nimbusResponse.bid.bid_raw));
        nimbusMetaData.put("network", nimbusResponse.network());
        nimbusMetaData.put("creative_id", nimbusResponse.bid.crid);

        return JsonUtils.toJsonString(nimbusMetaData);
    }

    /**
     * Only NO_BID and NETWORK_ERROR map to specific reasons; null and every other type fall back
     * to UNSPECIFIED.
     */
    private static AdFailureReason getFailureReason(final NimbusError.ErrorType type) {
        if (type == null) {
            return AdFailureReason.UNSPECIFIED;
        } else {
            switch (type) {
                case NO_BID:
                    return AdFailureReason.NO_FILL;
                case NETWORK_ERROR:
                    return AdFailureReason.NETWORK_ERROR;
                default:
                    return AdFailureReason.UNSPECIFIED;
            }
        }
    }

    /**
     * Create a jsonString from a NimbusError.ErrorType
     */

    public static String createJsonString(final NimbusError.ErrorType type) {
        // The description is the enum constant's name. For example, NO_BID gives reason NO_FILL
        // with text "NO_BID", and a null type gives UNSPECIFIED with an empty description.
        return AdFailureReason.createJsonString(getFailureReason(type), type == null ? "" : type.name());
    }

    /**
     * Initialize the Nimbus SDK
     */
    public static void init(final String publisherKey, final String apiKey, final boolean isTestMode) {
        // The work is posted to the Unity activity's UI thread, so listener callbacks arrive
        // there, after this method has returned.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Nimbus.initialize(UnityPlayer.currentActivity, publisherKey, apiKey);
                    // Test mode is applied only after initialize returns; if initialize throws, it
                    // is never set.
                    Nimbus.setTestMode(isTestMode);
                    if (getEventsListener() != null) {
                        getEventsListener().OnInitializationSucceeded();
                    }
                } catch (Exception e) {
                    if (getEventsListener() != null) {
                        // The failure callback carries an empty message rather than the
                        // exception's details.
                        getEventsListener().OnInitializationFailure("");
                    }
                }
            }
        });
    }

    public static void setBannerEventsListener(IAdViewEventsListener iAdViewEventsListener) {
        NimbusBannerMediator.setBannerEventsListener(iAdViewEventsListener);
    }

    /**
     * Inform nimbus of the user's data sharing consent status
     */
    public static void setDataSharingConsentStatus(final String newValue) {
        // The value is handed to Nimbus unchanged as its US privacy string.
        Nimbus.setUsPrivacyString(newValue);
    }

    /**
     * Set the users gdpr consent status
     */
    public static void setGdprConsent(boolean newValue) {
        // Each call builds a new User carrying only the consent flag and passes it to
        // NimbusAdManager.setUser.
        User user = new User();
        new AndroidUserBuilder(user).gdprDidConsent(newValue);
        NimbusAdManager.setUser(user);
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener interstitialEventsListener) {
        NimbusInterstitialMediator.setInterstitialEventsListener(interstitialEventsListener);
    }

    public static void setMediatorEventsListener(IMediatorEventsListener nimbusEventsListener_in) {
        nimbusEventsListener = nimbusEventsListener_in;
    }

    public static void setRewardedEventsListener(IRewardedEventsListener rewardedEventsListener) {
        NimbusRewardedMediator.setRewardedEventsListener(rewardedEventsListener);
    }
}
