/*
 * Declares the interstitial callbacks: load and show results carry one JSON string, either ad info
 * or an error, while clicked and dismissed carry none.
 */
package com.cydero.ads.listeners;

/** Interstitial events; the host (Unity) implements it. */
public interface IInterstitialEventsListener {
    void OnInterstitialLoaded(String adInfoJson);

    void OnInterstitialLoadFailed(String errorJson);

    void OnInterstitialShown(String adInfoJson);

    void OnInterstitialShowFailed(String errorJson);

    void OnInterstitialClicked();

    void OnInterstitialDismissed();
}
