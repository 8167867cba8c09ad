/*
 * Drives rewarded ads for Unity without holding any ad itself. Each load, availability check and
 * show asks MaxRewardedAd.getInstance for the ad unit ID, which returns the SDK's shared instance
 * for that ID, so the three calls reach the same ad as long as they pass the same ID. Load and
 * show run on the activity's UI thread and report exceptions to Unity as load or show failures.
 */
package com.cydero.ads.networks.max.rewardedvideo;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoMaxMediator {

    public static void loadRewarded(final String adUnitId) {
        loadRewarded(adUnitId, new HashMap<>());
    }

    public static void loadRewarded(final String adUnitId, final Map<String, Object> localParams) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh listener acts as both ad and revenue listener for this load.
                    RewardedVideoMaxAdListener adListener = new RewardedVideoMaxAdListener();
                    MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, UnityPlayer.currentActivity );
                    maxRewardedAd.setListener(adListener);
                    maxRewardedAd.setRevenueListener(adListener);

                    // Local extras go on before loadAd; an empty map sets none.
                    for (Map.Entry<String, Object> entry : localParams.entrySet()) {
                        maxRewardedAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
                    }
                    maxRewardedAd.loadAd();
                } catch (Exception e) {
                    UnitySupport.invokeSendMessage(UnityHandler.RewardedLoadFailed.getMethodName(),
                            AdFailureReason.createExceptionJsonString(e));
                }
            }
        });
    }

    public static boolean isRewardedAvailable(String adUnitId) {
        boolean result = false;
        // A null or empty ID returns false without calling into the SDK.
        if (adUnitId != null && !adUnitId.isEmpty()) {
            MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, UnityPlayer.currentActivity );
            result = maxRewardedAd != null && maxRewardedAd.isReady();
        }
        return result;
    }

    public static void showRewarded(final String adUnitId, final String placement, final String customData) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, UnityPlayer.currentActivity );
                    // Without a placement, null is passed so that customData still reaches the
                    // SDK.
                    if (placement != null && !placement.isEmpty()) {
                        maxRewardedAd.showAd(placement, customData);
                    } else {
                        maxRewardedAd.showAd(null, customData);
                    }
                } catch (Exception e) {
                    UnitySupport.invokeSendMessage(UnityHandler.RewardedShowFailed.getMethodName(),
                            AdFailureReason.createExceptionJsonString(e));
                }
            }
        });
    }
}
