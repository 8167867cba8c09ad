/*
 * Declares the rewarded callbacks: loaded, shown, both failures and the reward each carry one JSON
 * string, while clicked and dismissed carry none.
 */
package com.cydero.ads.listeners;

/** Rewarded ad events; the host (Unity) implements it. */
public interface IRewardedEventsListener {
    void OnRewardedLoaded(String adInfoJson);

    void OnRewardedLoadFailed(String errorJson);

    void OnRewardedShown(String adInfoJson);

    void OnRewardedShowFailed(String errorJson);

    void OnRewardedClicked();

    void OnUserRewarded(String rewardJson);

    void OnRewardedDismissed();
}
