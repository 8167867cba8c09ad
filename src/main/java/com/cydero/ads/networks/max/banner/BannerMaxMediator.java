/*
 * Exposes static calls that all act on one shared banner mediator, so the layout, placement and
 * loaded ad view persist from call to call. Layout and placement belong before loading, since a
 * load builds its listener from the current layout. Load and show are posted to the activity's UI
 * thread, while hide, availability and fades call straight through on the caller's thread.
 */
package com.cydero.ads.networks.max.banner;

import com.cydero.ads.networks.max.adview.AdViewMaxMediator;
import com.cydero.ads.unity.UnityHandler;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class BannerMaxMediator extends AdViewMaxMediator {

    private final static String bannerLayoutName = "banner_ad_layout";
    /**
     * The single instance behind every static method, so its state is what later calls see.
     */
    private final static BannerMaxMediator bannerMaxMediator = new BannerMaxMediator();

    public static void setBannerLayout(int x, int y, int width, int height){
        bannerMaxMediator.setAdViewLayout(bannerLayoutName, x, y, width, height);
    }

    public static void setBannerPlacement(String placement) {
        bannerMaxMediator.setAdViewPlacement(placement);
    }

    public static void loadBanner(final String adUnitId, final boolean showAutomatically){
        // Shorthand for a load with no local extra parameters.
        loadBanner(adUnitId, new HashMap<>(), showAutomatically);
    }

    public static void loadBanner(final String adUnitId, final Map<String, Object> localParams, final boolean showAutomatically){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each load gets a new listener, and adViewLayout is read when the UI task runs,
                // not when loadBanner is called.
                BannerMaxAdListener bannerMaxAdListener = new BannerMaxAdListener(bannerMaxMediator, bannerMaxMediator.adViewLayout, showAutomatically);
                bannerMaxMediator.loadAdView(adUnitId, bannerMaxAdListener, UnityHandler.BannerLoadFailed.getMethodName(), localParams, showAutomatically);
            }
        });
    }

    public static void showBanner(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerMaxMediator.showAdView(UnityHandler.BannerShowFailed.getMethodName());
            }
        });
    }

    public static void hideBanner(){
        bannerMaxMediator.hideAdView();
    }

    public static boolean isBannerAvailable(){
        return bannerMaxMediator.isAdViewAvailable();
    }

    public static void fadeOutBanner(float duration){
        bannerMaxMediator.fadeOutAdView(duration);
    }

    public static void fadeInBanner(float duration) {
        bannerMaxMediator.fadeInAdView(duration);
    }
}
