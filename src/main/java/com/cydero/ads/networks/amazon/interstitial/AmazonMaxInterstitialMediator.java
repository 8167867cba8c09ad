/*
 * Loads MAX interstitials and adds an Amazon video bid on the first load only, in the same way as
 * the banner: the Amazon response or error is passed to MAX in a map, and later loads skip Amazon.
 */
package com.cydero.ads.networks.amazon.interstitial;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;
import com.cydero.ads.utils.CreativeUtils;

import java.util.HashMap;
import java.util.Map;

public class AmazonMaxInterstitialMediator {

    /** Only the first load goes through Amazon; later loads go straight to MAX. */
    private static boolean isFirstLoad = true;

    public static void loadInterstitial(String adUnitId, String slotUuid) {
        if (isFirstLoad) {
            // Cleared before requesting, so even a thrown exception uses up the one Amazon
            // attempt.
            isFirstLoad = false;
            try {
                // The video size is the full-screen size in dp from CreativeUtils, e.g. 480x320 on
                // a landscape phone or 768x1024 on a portrait tablet.
                AmazonMediator.requestAd(new DTBAdSize.DTBVideo(CreativeUtils.getFullscreenWidth(),
                        CreativeUtils.getFullscreenHeight(), slotUuid), new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("amazon_ad_error", adError);
                        InterstitialMaxMediator.loadInterstitial(adUnitId, map);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("amazon_ad_response", dtbAdResponse);
                        InterstitialMaxMediator.loadInterstitial(adUnitId, map);
                    }
                });
            } catch (Exception ex) {
                // A throw here reports a load failure to Unity and does not call MAX, so no
                // interstitial loads on that call.
                UnitySupport.invokeSendMessage(UnityHandler.InterstitialLoadFailed.getMethodName(), AdFailureReason.createExceptionJsonString(ex));
            }
        } else {
            InterstitialMaxMediator.loadInterstitial(adUnitId);
        }
    }
}
