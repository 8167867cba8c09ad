/*
 * Loads an interstitial in two stages. It first bids with Amazon for a full-screen video slot,
 * then hands the load to the Nimbus interstitial mediator on both success and failure. Amazon's
 * custom params are attached when the bid succeeds, and null is passed when it fails. The stored
 * listener is reached here only when making the Amazon request throws; outcomes of the Nimbus load
 * are reported on the Nimbus side.
 */
package com.cydero.ads.networks.amazon.interstitial;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.amazon.AmazonNimbusMediator;
import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator;
import com.cydero.ads.utils.CreativeUtils;

public class AmazonNimbusInterstitialMediator {

    private static IInterstitialEventsListener interstitialEventsListener;

    /**
     * Requests a video size spanning the full screen, keyed by the slot UUID.
     */
    private static DTBAdSize getInterstitialAdSize(final String slotUuid) {
        // Width and height are read from CreativeUtils on each call, so the size follows the
        // current full-screen dimensions.
        return new DTBAdSize.DTBVideo(CreativeUtils.getFullscreenWidth(), CreativeUtils.getFullscreenHeight(), slotUuid);
    }

    /**
     * Loads an interstitial ad.
     *
     * @param slotUuid   The ad unit id of the interstitial ad which will be loaded.
     * @param floorPriceUsd The floor price of the interstitial.
     */
    public static void loadInterstitial(final String placementId, final String slotUuid, final float floorPriceUsd) {
        try {
            AmazonMediator.requestAd(getInterstitialAdSize(slotUuid), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // An Amazon failure does not fail the load; Nimbus still runs, just without
                    // Amazon targeting.
                    NimbusInterstitialMediator.loadInterstitial(placementId, floorPriceUsd, null);

                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // The default video request params from the Amazon bid are converted into the
                    // list-of-map shape before the Nimbus load.
                    NimbusInterstitialMediator.loadInterstitial(placementId, floorPriceUsd, AmazonNimbusMediator.convertApsParamsToNimbusFormat(dtbAdResponse.getDefaultVideoAdsRequestCustomParams()));
                }
            }, "NIMBUS");
        } catch (Exception e) {
            // With no listener set, the exception is dropped and no failure is reported.
            if (interstitialEventsListener != null) {
                interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        }
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener interstitialEventsListener_in) {
        interstitialEventsListener = interstitialEventsListener_in;
    }
}
