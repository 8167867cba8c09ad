/*
 * Holds each event's Unity handler name, built once in the constructor, for callers to pass to
 * UnitySupport.invokeSendMessage.
 */
package com.cydero.ads.unity;

/**
 * The MAX events that Unity's "AdsEventsListener" handles. Each handler is "Handle" followed by
 * the event's name, except where MaxBridge already names the handler for the same event.
 */
public enum UnityHandler {
    MaxInitSuccess("HandleMaxInitializationSuccess"),
    MaxInitNotPerformed("HandleMaxInitializationNotPerformed"),
    BannerReady,
    BannerLoadFailed,
    BannerShowFailed,
    BannerWillShow,
    BannerShown,
    BannerClicked,
    InterstitialReady,
    InterstitialLoadFailed,
    InterstitialShowFailed,
    InterstitialShown,
    InterstitialClicked,
    InterstitialFinished,
    InterstitialRevenuePaid,
    RewardedReady,
    RewardedLoadFailed,
    RewardedShowFailed,
    RewardedShown,
    RewardedClicked,
    RewardedFinished,
    RewardedRevenuePaid,
    RewardedReward;

    private final String methodName;

    UnityHandler() {
        // For example, BannerReady gives "HandleBannerReady", so renaming a constant renames the
        // handler that Unity is sent.
        methodName = "Handle" + name();
    }

    /**
     * Used by the two initialization constants, whose handler names do not follow their constant
     * names.
     */
    UnityHandler(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
