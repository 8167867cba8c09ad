/*
 * Bridges the Amazon bidder to Nimbus. Init and consent calls go to AmazonMediator, and listener
 * setters go to the Amazon-then-Nimbus interstitial and rewarded mediators. Amazon's key-value
 * targeting is reshaped into the structure the Nimbus loaders accept. Every member is static.
 */
package com.cydero.ads.networks.amazon;

import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.amazon.interstitial.AmazonNimbusInterstitialMediator;
import com.cydero.ads.networks.amazon.rewarded.AmazonNimbusRewardedMediator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonNimbusMediator {

    /**
     * Each key keeps its one value in a singleton list, and the whole map becomes the only element
     * of the returned list. For example, {"a":"1"} becomes [{"a":["1"]}]. An empty map yields a
     * list holding one empty map.
     */
    public static List<Map<String, List<String>>> convertApsParamsToNimbusFormat(Map<String, String> params) {
        Map<String, List<String>> nimbusParams = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nimbusParams.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }
        return Collections.singletonList(nimbusParams);
    }

    public static void init(final String amazonAppId, final boolean isTestMode) {
        AmazonMediator.init(amazonAppId, isTestMode);
    }

    public static void setDataSharingConsentStatus(final String newValue) {
        AmazonMediator.setDataSharingConsentStatus(newValue);
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener interstitialEventsListener) {
        AmazonNimbusInterstitialMediator.setInterstitialEventsListener(interstitialEventsListener);
    }

    public static void setRewardedEventsListener(IRewardedEventsListener rewardedEventsListener) {
        AmazonNimbusRewardedMediator.setRewardedEventsListener(rewardedEventsListener);
    }
}
