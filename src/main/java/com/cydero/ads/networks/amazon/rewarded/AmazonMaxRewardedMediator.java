/*
 * Loads a MAX rewarded video. On the first call only, the load is preceded by an Amazon bid
 * request for a full-screen video slot. The Amazon outcome, either the error or the response, is
 * put into a map under its own key and passed to RewardedVideoMaxMediator.loadRewarded with the ad
 * unit id. Later calls go straight to that method without the map.
 */
package com.cydero.ads.networks.amazon.rewarded;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.max.rewardedvideo.RewardedVideoMaxMediator;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;
import com.cydero.ads.utils.CreativeUtils;

import java.util.HashMap;
import java.util.Map;

public class AmazonMaxRewardedMediator {

    /**
     * This flag is shared by all calls. It is cleared before the Amazon request is sent, so a
     * first request that fails is not retried by later calls.
     */
    private static boolean isFirstLoad = true;

    public static void loadRewarded(String adUnitId, String slotUuid) {
        if (isFirstLoad) {
            isFirstLoad = false;
            try {
                AmazonMediator.requestAd(getRewardedVideoSize(slotUuid), new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("amazon_ad_error", adError);
                        RewardedVideoMaxMediator.loadRewarded(adUnitId, map);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("amazon_ad_response", dtbAdResponse);
                        RewardedVideoMaxMediator.loadRewarded(adUnitId, map);
                    }
                });
            } catch (Exception ex) {
                // If requestAd throws, the exception is reported to Unity as a rewarded load
                // failure, and no MAX load is started from this path.
                UnitySupport.invokeSendMessage(UnityHandler.RewardedLoadFailed.getMethodName(), AdFailureReason.createExceptionJsonString(ex));
            }
        } else {
            // This is a plain MAX load with no Amazon data.
            RewardedVideoMaxMediator.loadRewarded(adUnitId);
        }
    }

    /**
     * The video slot takes the full-screen width and height from CreativeUtils and is tied to the
     * given slot UUID.
     */
    private static DTBAdSize getRewardedVideoSize(String slotUuid) {
        return new DTBAdSize.DTBVideo(CreativeUtils.getFullscreenWidth(),
                CreativeUtils.getFullscreenHeight(), slotUuid);
    }


}
