/*
 * Base MAX ad view listener that relays events to Unity under method names given at construction.
 * It keeps the owning AdViewMaxMediator's ready flag in step. Load and show events are dropped
 * once the mediator reports the view dismissed, while clicks are always relayed. When
 * showAutomatically is set, a load also asks the mediator to show at once. Load and display
 * failures empty and hide the layout before reporting.
 */
package com.cydero.ads.networks.max.adview;

import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.cydero.ads.networks.max.MaxMediator;
import com.cydero.ads.unity.UnitySupport;

public abstract class AdViewMaxAdListener implements MaxAdViewAdListener {
    protected final AdViewMaxMediator adViewMaxMediator;
    protected final FrameLayout adViewLayout;
    /**
     * This is the only mutable field, because AdViewMaxMediator.showAdView turns it on.
     */
    private boolean showAutomatically;
    protected final String unityMethodNameAdViewReady;
    protected final String unityMethodNameAdViewLoadFailed;
    protected final String unityMethodNameAdViewShowFailed;
    protected final String unityMethodNameAdViewWillShow;
    protected final String unityMethodNameAdViewShown;
    protected final String unityMethodNameAdViewClicked;

    public AdViewMaxAdListener(
            AdViewMaxMediator adViewMaxMediator,
            FrameLayout adViewLayout,
            boolean showAutomatically,
            String unityMethodNameAdViewReady,
            String unityMethodNameAdViewLoadFailed,
            String unityMethodNameAdViewShowFailed,
            String unityMethodNameAdViewWillShow,
            String unityMethodNameAdViewShown,
            String unityMethodNameAdViewClicked) {
        this.adViewMaxMediator = adViewMaxMediator;
        this.adViewLayout = adViewLayout;
        this.showAutomatically = showAutomatically;
        this.unityMethodNameAdViewReady = unityMethodNameAdViewReady;
        this.unityMethodNameAdViewLoadFailed = unityMethodNameAdViewLoadFailed;
        this.unityMethodNameAdViewShowFailed = unityMethodNameAdViewShowFailed;
        this.unityMethodNameAdViewWillShow = unityMethodNameAdViewWillShow;
        this.unityMethodNameAdViewShown = unityMethodNameAdViewShown;
        this.unityMethodNameAdViewClicked = unityMethodNameAdViewClicked;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }
        String adJson = MaxMediator.generateMaxAdJsonString(ad);
        UnitySupport.invokeSendMessage(unityMethodNameAdViewReady, adJson);
        // This makes isAdViewAvailable true while the mediator still holds a view.
        adViewMaxMediator.setIsReadyToShow(true);

        if (showAutomatically) {
            UnitySupport.invokeSendMessage(unityMethodNameAdViewWillShow, "");
            // showAdView clears the ready flag again, so with auto-show the ready state lasts only
            // until the show starts. Each refresh load after a show comes through here again and
            // is re-shown.
            adViewMaxMediator.showAdView(unityMethodNameAdViewShowFailed);
        }
    }

    /**
     * This is not a MAX callback. AdViewMaxMediator.showAdView calls it after making the layout
     * visible.
     */
    public void onAdViewShown() {
        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }
        UnitySupport.invokeSendMessage(unityMethodNameAdViewShown, "");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        UnitySupport.invokeSendMessage(unityMethodNameAdViewClicked, "");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The flag is cleared before the dismissed check, so a failure that arrives after hiding
        // still leaves the mediator not ready.
        adViewMaxMediator.setIsReadyToShow(false);

        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }
        // The mediator's maxAdView field stays set, so isAdViewAvailable relies on the cleared
        // ready flag to return false.
        adViewLayout.removeAllViews();
        adViewLayout.setVisibility(View.INVISIBLE);

        String errorJson = MaxMediator.generateMaxErrorJsonString(adUnitId, error);
        UnitySupport.invokeSendMessage(unityMethodNameAdViewLoadFailed, errorJson);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        adViewMaxMediator.setIsReadyToShow(false);
        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }
        adViewLayout.removeAllViews();
        adViewLayout.setVisibility(View.INVISIBLE);

        String errorJson = MaxMediator.generateMaxErrorJsonString(ad.getAdUnitId(), error);
        UnitySupport.invokeSendMessage(unityMethodNameAdViewShowFailed, errorJson);
    }

    /**
     * Collapse, display, expand and hide events send Unity nothing. The shown message comes from
     * onAdViewShown instead.
     */
    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    public void setShowAutomatically(boolean showAutomatically) {
        this.showAutomatically = showAutomatically;
    }
}
