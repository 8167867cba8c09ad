/*
 * Forwards rewarded-ad SDK events to Unity as a handler name plus a string payload. Load, display
 * and revenue events send the ad as built by generateMaxAdJsonString. Failures send the ad unit ID
 * and error, and hidden and clicked events send an empty string. Reward grants use their own
 * delimited text instead of JSON. Video start and completion are received but send nothing.
 */
package com.cydero.ads.networks.max.rewardedvideo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.cydero.ads.networks.max.MaxMediator;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;

public class RewardedVideoMaxAdListener implements MaxRewardedAdListener, MaxAdRevenueListener {

  @Override
  public void onUserRewarded(MaxAd ad, MaxReward reward) {
    // Builds key/value text with &:& between key and value and &,& between pairs, so a reward
    // labelled coins worth 10 gives currencyType&:&coins&,&amount&:&10.
    String rewardInfo = "currencyType&:&" + reward.getLabel() + "&,&amount&:&" + reward.getAmount();
    UnitySupport.invokeSendMessage(UnityHandler.RewardedReward.getMethodName(), rewardInfo);
  }

  @Override
  public void onAdLoaded(MaxAd ad) {
    String adInfo = MaxMediator.generateMaxAdJsonString(ad);
    UnitySupport.invokeSendMessage(UnityHandler.RewardedReady.getMethodName(), adInfo);
  }

  @Override
  public void onAdDisplayed(MaxAd ad) {
    String adInfo = MaxMediator.generateMaxAdJsonString(ad);
    UnitySupport.invokeSendMessage(UnityHandler.RewardedShown.getMethodName(), adInfo);
  }

  @Override
  public void onAdHidden(MaxAd ad) {
    UnitySupport.invokeSendMessage(UnityHandler.RewardedFinished.getMethodName(), "");
  }

  @Override
  public void onAdClicked(MaxAd ad) {
    UnitySupport.invokeSendMessage(UnityHandler.RewardedClicked.getMethodName(), "");
  }

  @Override
  public void onAdLoadFailed(String adUnitId, MaxError error) {
    String errorJson = MaxMediator.generateMaxErrorJsonString(adUnitId, error);
    UnitySupport.invokeSendMessage(UnityHandler.RewardedLoadFailed.getMethodName(), errorJson);
  }

  @Override
  public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    // The ad unit ID is taken from the failed ad.
    String errorJson = MaxMediator.generateMaxErrorJsonString(ad.getAdUnitId(), error);
    UnitySupport.invokeSendMessage(UnityHandler.RewardedShowFailed.getMethodName(), errorJson);
  }

  @Override
  public void onAdRevenuePaid(MaxAd ad) {
    String adRevenueInfo = MaxMediator.generateMaxAdJsonString(ad);
    UnitySupport.invokeSendMessage(UnityHandler.RewardedRevenuePaid.getMethodName(), adRevenueInfo);
  }

  @Override
  public void onRewardedVideoStarted(MaxAd ad) {
  }

  @Override
  public void onRewardedVideoCompleted(MaxAd ad) {
  }
}
