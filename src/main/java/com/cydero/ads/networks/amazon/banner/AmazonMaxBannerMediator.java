/*
 * Loads MAX banners and adds an Amazon bid on the first load only. setBannerLayout must run first:
 * it lays out the MAX banner and converts the Amazon size to dp, which the first load reads;
 * before that, both sizes are zero. On the first load, MAX gets Amazon's response or error in a
 * map under its own key, so MAX loads whether or not Amazon bid.
 */
package com.cydero.ads.networks.amazon.banner;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.max.banner.BannerMaxMediator;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AmazonMaxBannerMediator {

    /** Only the first load goes through Amazon; later loads go straight to MAX. */
    private static boolean isFirstLoad = true;
    /** The banner size asked of Amazon, in dp. */
    private static int bannerWidthDp;
    private static int bannerHeightDp;

    /**
     * The first four values lay out the MAX banner as setBannerLayoutMax does; amazonWidthPx and
     * amazonHeightPx are the banner size asked of Amazon.
     */
    public static void setBannerLayout(int startXPx, int startYPx, int widthPx, int heightPx, int amazonWidthPx, int amazonHeightPx) {
        BannerMaxMediator.setBannerLayout(startXPx, startYPx, widthPx, heightPx);
        float density = UnityPlayer.currentActivity.getResources().getDisplayMetrics().density;
        // Pixels are divided by the display density and rounded, e.g. 960 px at density 3.0 gives
        // 320 dp, and 728 px at 2.625 gives 277 dp.
        bannerWidthDp = Math.round(amazonWidthPx / density);
        bannerHeightDp = Math.round(amazonHeightPx / density);
    }

    public static void loadBanner(String adUnitId, String slotUuid, boolean showAutomatically) {
        if (isFirstLoad) {
            // The flag is cleared before the request, so a request that throws still counts as the
            // first load, and the next load goes straight to MAX.
            isFirstLoad = false;
            try {
                AmazonMediator.requestAd(new DTBAdSize(bannerWidthDp, bannerHeightDp, slotUuid), new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("amazon_ad_error", adError);
                        BannerMaxMediator.loadBanner(adUnitId, map, showAutomatically);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("amazon_ad_response", dtbAdResponse);
                        BannerMaxMediator.loadBanner(adUnitId, map, showAutomatically);
                    }
                });
            } catch (Exception ex) {
                // Only an exception thrown while building or starting the request lands here, and
                // then MAX is not asked to load; Amazon's own failure goes through onFailure and
                // still loads MAX.
                UnitySupport.invokeSendMessage(UnityHandler.BannerLoadFailed.getMethodName(), AdFailureReason.createExceptionJsonString(ex));
            }
        } else {
            BannerMaxMediator.loadBanner(adUnitId, showAutomatically);
        }
    }

    public static void hideBanner() {
        BannerMaxMediator.hideBanner();
    }
}
