/*
 * Declares the banner callbacks the plug-in raises; each passes one JSON string except
 * OnAdViewClicked, which passes none.
 */
package com.cydero.ads.listeners;

/** Banner (ad view) events; the host (Unity) implements it. */
public interface IAdViewEventsListener {
    void OnAdViewLoaded(String adInfoJson);

    void OnAdViewLoadFailed(String errorJson);

    void OnAdViewWillShow(String adInfoJson);

    void OnAdViewShown(String adInfoJson);

    void OnAdViewClicked();
}
