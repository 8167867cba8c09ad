/*
 * Holds one interstitial at a time in a static field and drives it from Unity. A load replaces the
 * held ad with a fresh one for the given unit, attaches a listener and local extras, then starts
 * loading. A show displays whichever ad was loaded last. Both run on the activity's UI thread, and
 * any exception there is sent to Unity as a load or show failure instead of being thrown.
 */
package com.cydero.ads.networks.max.interstitial;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class InterstitialMaxMediator {

  /**
   * The most recently created interstitial, or null until the first load has run.
   */
  private static MaxInterstitialAd maxInterstitialAd;

  public static void loadInterstitial(final String adUnitId) {
    loadInterstitial(adUnitId, new HashMap<>());
  }

  public static void loadInterstitial(final String adUnitId, final Map<String, Object> localParams) {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          InterstitialMaxAdListener adListener = new InterstitialMaxAdListener();
          // The ad that this load replaces is destroyed, so it sends Unity nothing more.
          if (maxInterstitialAd != null) maxInterstitialAd.destroy();
          maxInterstitialAd = new MaxInterstitialAd(adUnitId, UnityPlayer.currentActivity);
          maxInterstitialAd.setListener(adListener);
          maxInterstitialAd.setRevenueListener(adListener);

          // Extras are set before loadAd so they are in place for this load; an empty map sets
          // none.
          for (Map.Entry<String, Object> entry : localParams.entrySet()) {
            maxInterstitialAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
          }
          maxInterstitialAd.loadAd();
        } catch (Exception e) {
          UnitySupport.invokeSendMessage(UnityHandler.InterstitialLoadFailed.getMethodName(),
                  AdFailureReason.createExceptionJsonString(e));
        }
      }
    });
  }

  public static boolean isInterstitialAvailable(String adUnitId) {
    // True only when an ad is held and has finished loading, and false before any load.
    return maxInterstitialAd != null && maxInterstitialAd.isReady();
  }

  public static void showInterstitial(final String adUnitId, final String placement) {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // A null or empty placement shows without one; if no load has run yet, the null field
          // throws and is reported as a show failure.
          if (placement != null && !placement.isEmpty()) {
            maxInterstitialAd.showAd(placement);
          } else {
            maxInterstitialAd.showAd();
          }
        } catch (Exception e) {
          UnitySupport.invokeSendMessage(UnityHandler.InterstitialShowFailed.getMethodName(),
                  AdFailureReason.createExceptionJsonString(e));
        }
      }
    });
  }
}
