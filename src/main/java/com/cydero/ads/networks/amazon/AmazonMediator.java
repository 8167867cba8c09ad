/*
 * Wraps the Amazon APS SDK. init registers the app with Unity's activity and sets test mode, the
 * consent call stores a custom attribute, and requestAd builds one request for a single size and
 * loads it with the given callback.
 */
package com.cydero.ads.networks.amazon;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.unity3d.player.UnityPlayer;

/**
 * Amazon bids (APS), shared by the MAX and Nimbus mediators: the bid's response or error goes to
 * the callback, which hands it on to the ad network's load.
 */
public class AmazonMediator {
    private static final String usPrivacyAttribute = "us_privacy";

    public static void init(String appId, boolean testMode) {
        // The returned instance is not kept; the call is made for the registration, and
        // UnityPlayer.currentActivity must already be set.
        AdRegistration.getInstance(appId, UnityPlayer.currentActivity);
        AdRegistration.enableTesting(testMode);
    }

    /** The US privacy (data sharing) string sent with every later bid request. */
    public static void setDataSharingConsentStatus(String usPrivacy) {
        AdRegistration.addCustomAttribute(usPrivacyAttribute, usPrivacy);
    }

    public static void requestAd(DTBAdSize adSize, DTBAdCallback callback) {
        requestAd(adSize, callback, null);
    }

    /** mediator names the ad network that gets the bid; null names none. */
    public static void requestAd(DTBAdSize adSize, DTBAdCallback callback, String mediator) {
        // Each call builds a new request, so nothing from an earlier bid is reused.
        DTBAdRequest request = new DTBAdRequest(mediator);
        request.setSizes(adSize);
        request.loadAd(callback);
    }
}
