/*
 * Loads a rewarded ad in two stages. It first bids with Amazon for a full-screen video slot, then
 * passes the load to the Nimbus rewarded mediator whichever way the bid ends. Amazon's custom
 * params are attached on success, and null is passed on failure. The stored listener only hears of
 * exceptions thrown while making the Amazon request.
 */
package com.cydero.ads.networks.amazon.rewarded;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.amazon.AmazonNimbusMediator;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.ads.utils.CreativeUtils;

public class AmazonNimbusRewardedMediator {

    private static IRewardedEventsListener rewardedEventsListener;

    /**
     * Requests a video size spanning the full screen, keyed by the slot UUID.
     */
    private static DTBAdSize getRewardedAdSize(final String slotUuid) {
        return new DTBAdSize.DTBVideo(CreativeUtils.getFullscreenWidth(), CreativeUtils.getFullscreenHeight(), slotUuid);
    }

    /**
     * Loads an rewarded ad.
     *
     * @param slotUuid   The ad unit id of the rewarded ad which will be loaded.
     * @param floorPriceUsd The floor price of the rewarded.
     */
    public static void loadRewarded(final String placementId, final String slotUuid, final float floorPriceUsd) {
        try {
            AmazonMediator.requestAd(getRewardedAdSize(slotUuid), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // The Amazon failure is swallowed here; the Nimbus auction proceeds without
                    // Amazon targeting.
                    NimbusRewardedMediator.loadRewarded(placementId, floorPriceUsd, null);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // The Amazon bid's default video params are converted to the Nimbus shape and
                    // passed along with the same placement and floor.
                    NimbusRewardedMediator.loadRewarded(placementId, floorPriceUsd, AmazonNimbusMediator.convertApsParamsToNimbusFormat(dtbAdResponse.getDefaultVideoAdsRequestCustomParams()));
                }
            }, "NIMBUS");
        } catch (Exception e) {
            // If no listener has been set, a thrown exception goes unreported.
            if (rewardedEventsListener != null) {
                rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        }
    }

    public static void setRewardedEventsListener(IRewardedEventsListener rewardedEventsListener_in) {
        rewardedEventsListener = rewardedEventsListener_in;
    }
}
