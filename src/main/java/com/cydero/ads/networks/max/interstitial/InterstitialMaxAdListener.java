/*
 * Forwards interstitial SDK events to Unity, each as a handler name plus a string payload. Load,
 * display and revenue events carry the ad as built by MaxMediator.generateMaxAdJsonString. Load
 * and display failures carry the ad unit ID and error from generateMaxErrorJsonString. Hidden and
 * clicked events send an empty payload. One instance serves as both ad and revenue listener.
 */
package com.cydero.ads.networks.max.interstitial;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.cydero.ads.networks.max.MaxMediator;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;

public class InterstitialMaxAdListener implements MaxAdListener, MaxAdRevenueListener {

  @Override
  public void onAdLoaded(MaxAd ad) {
    String adInfo = MaxMediator.generateMaxAdJsonString(ad);
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialReady.getMethodName(), adInfo);
  }

  @Override
  public void onAdDisplayed(MaxAd ad) {
    String adInfo = MaxMediator.generateMaxAdJsonString(ad);
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialShown.getMethodName(), adInfo);
  }

  @Override
  public void onAdHidden(MaxAd ad) {
    // Sends no ad details, only the event itself.
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialFinished.getMethodName(), "");
  }

  @Override
  public void onAdClicked(MaxAd ad) {
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialClicked.getMethodName(), "");
  }

  @Override
  public void onAdLoadFailed(String adUnitId, MaxError error) {
    String errorJson = MaxMediator.generateMaxErrorJsonString(adUnitId, error);
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialLoadFailed.getMethodName(), errorJson);
  }

  @Override
  public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    // The ad unit ID is taken from the ad itself, since no separate ID is passed to this callback.
    String errorJson = MaxMediator.generateMaxErrorJsonString(ad.getAdUnitId(), error);
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialShowFailed.getMethodName(), errorJson);
  }

  @Override
  public void onAdRevenuePaid(MaxAd ad) {
    String adRevenueInfo = MaxMediator.generateMaxAdJsonString(ad);
    UnitySupport.invokeSendMessage(UnityHandler.InterstitialRevenuePaid.getMethodName(), adRevenueInfo);
  }
}
