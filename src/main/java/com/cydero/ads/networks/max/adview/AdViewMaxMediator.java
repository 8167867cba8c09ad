/*
 * Manages one MAX ad view inside a FrameLayout added over the Unity activity, covering layout,
 * placement, load, show, hide and fades. Each public action records the current Unity activity and
 * posts its view work to the UI thread. The dismissed and ready flags are set on the calling
 * thread before that work is posted. setAdViewLayout must have run before loadAdView; otherwise
 * addView throws and the load is reported as failed. The AdViewMaxAdListener passed to loadAdView
 * reads the dismissed flag and sets the ready flag.
 */
package com.cydero.ads.networks.max.adview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.unity.UnitySupport;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public abstract class AdViewMaxMediator {
    /**
     * The placement is kept so that each newly created view gets the one set earlier.
     */
    private String adViewPlacement;
    protected FrameLayout adViewLayout;
    /**
     * Set by hideAdView and cleared by loadAdView. The listener ignores load and show events while
     * it is true.
     */
    private boolean adViewDismissed = false;
    protected MaxAdView maxAdView;
    protected Activity unityActivity;
    protected boolean isReadyToShow = false;
    protected AdViewMaxAdListener adViewMaxAdListener;

    /**
     * posX and posY become the left and top margins. After the first call, later calls only move
     * the existing layout and ignore layoutName.
     */
    public void setAdViewLayout(final String layoutName, final int posX, final int posY, final int adViewWidth, final int adViewHeight) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            // create the layout params that will be used to position the ad on the screen
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    adViewWidth,
                    adViewHeight);
            params.gravity = Gravity.TOP;
            params.leftMargin = posX;
            params.topMargin = posY;
            params.bottomMargin = 0;
            params.rightMargin = 0;

            if (adViewLayout != null) {
                adViewLayout.setLayoutParams(params);
            } else {
                // inflate the layout xml
                int layoutId = unityActivity.getResources().getIdentifier(layoutName, "layout", unityActivity.getPackageName());
                adViewLayout = (FrameLayout) unityActivity.getLayoutInflater().inflate(layoutId, null);

                // add the layout
                unityActivity.addContentView(adViewLayout, params);
                // The layout starts invisible until a show or a fade-in.
                adViewLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setAdViewPlacement(String adViewPlacement) {
        this.adViewPlacement = adViewPlacement;
        // A null or empty placement is stored but not applied. When no view exists yet, loadAdView
        // applies the stored placement later.
        if (adViewPlacement != null && !adViewPlacement.isEmpty() && maxAdView != null) {
            maxAdView.setPlacement(adViewPlacement);
        }
    }
    public void loadAdView(final String adUnitId, final AdViewMaxAdListener listener, final String unityMethodNameLoadFailed, final Map<String, Object> localExtraParameters, final boolean autoRefresh) {
        adViewDismissed = false;
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            try {

                // Any earlier view and its listener are removed first, so the mediator holds at
                // most one view.
                destroyAdView();
                // Create max ad view
                maxAdView = new MaxAdView(adUnitId, unityActivity);
                adViewMaxAdListener = listener;
                maxAdView.setListener(adViewMaxAdListener);
                if (autoRefresh) {
                    maxAdView.startAutoRefresh();
                } else {
                    // Without auto refresh the view loads once, but showAdView starts auto refresh
                    // anyway.
                    maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                    maxAdView.stopAutoRefresh();
                }

                adViewLayout.addView(maxAdView);

                // localExtraParameters must not be null. Its entries are applied before loadAd.
                for (Map.Entry<String, Object> entry : localExtraParameters.entrySet()) {
                    maxAdView.setLocalExtraParameter(entry.getKey(), entry.getValue());
                }
                setAdViewPlacement(adViewPlacement);
                // The ready flag stays false until the listener's onAdLoaded sets it.
                isReadyToShow = false;
                maxAdView.loadAd();
            } catch (Exception ex) {
                UnitySupport.invokeSendMessage(unityMethodNameLoadFailed, AdFailureReason.createExceptionJsonString(ex));
            }
        });
    }

    public void showAdView(final String unityMethodNameShowFailed) {
        // The flag is cleared on the calling thread, so isAdViewAvailable turns false as soon as a
        // show is requested.
        isReadyToShow = false;
        unityActivity = UnityPlayer.currentActivity;

        unityActivity.runOnUiThread(() -> {
            try {

                if (maxAdView != null) {
                    // Turning on auto refresh and auto-show means each later refresh load is
                    // reported and shown again by the listener.
                    maxAdView.startAutoRefresh();
                    adViewMaxAdListener.setShowAutomatically(true);

                    // A fade-out, running or done, must neither leave the view transparent nor
                    // hide it when it ends.
                    adViewLayout.animate().setListener(null).cancel();
                    adViewLayout.setAlpha(1.0f);
                    adViewLayout.setVisibility(View.VISIBLE);
                    adViewLayout.invalidate();
                    adViewLayout.requestLayout();

                    // Nothing is sent when no view exists. Otherwise the listener sends the shown
                    // message unless the view is dismissed.
                    adViewMaxAdListener.onAdViewShown();
                }
            } catch (Exception ex) {
                UnitySupport.invokeSendMessage(unityMethodNameShowFailed, AdFailureReason.createExceptionJsonString(ex));
            }
        });

    }

    public void hideAdView() {
        // Marked first, so the listener ignores load events until the next loadAdView.
        adViewDismissed = true;
        isReadyToShow = false;
        unityActivity = UnityPlayer.currentActivity;

        unityActivity.runOnUiThread(() -> {
            destroyAdView();
            if (adViewLayout != null) {
                // The layout is kept and set to GONE so that a later loadAdView can reuse it.
                adViewLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The listener is detached before destroy, so teardown sends it nothing, and the destroyed
     * view is taken out of the container.
     */
    private void destroyAdView() {
        if (maxAdView != null) {
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
            maxAdView.setListener(null);
            maxAdView.destroy();
            if (adViewLayout != null) adViewLayout.removeView(maxAdView);
            maxAdView = null;
        }
    }

    /**
     * fadeInTime is in seconds. 0.5 gives 500 ms. Clearing the animator listener stops a pending
     * fade-out from hiding the view when it ends.
     */
    public void fadeInAdView(float fadeInTime) {
        unityActivity = UnityPlayer.currentActivity;

        unityActivity.runOnUiThread(() -> {
            if (maxAdView != null) {
                adViewLayout.setAlpha(0);
                adViewLayout.setVisibility(View.VISIBLE);
                adViewLayout.animate().alpha(1.0f).setDuration((long) (fadeInTime * 1000)).setListener(null);
            }
        });
    }

    public void fadeOutAdView(float fadeOutTime) {
        unityActivity = UnityPlayer.currentActivity;

        unityActivity.runOnUiThread(() -> {
            if (maxAdView != null) {
                adViewLayout.setAlpha(1.0f);

                // For example, 1.5 gives 1500 ms. When the fade ends, the layout is set to GONE
                // and stays at alpha 0 until showAdView or fadeInAdView resets it.
                adViewLayout.animate().alpha(0.0f).setDuration((long) (fadeOutTime * 1000)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        adViewLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public boolean isAdViewDismissed() {
        return adViewDismissed;
    }

    /**
     * True only between a successful load and the next show, hide or failure.
     */
    public boolean isAdViewAvailable() {
        return maxAdView != null && isReadyToShow;
    }

    public void setIsReadyToShow(boolean state) {
        this.isReadyToShow = state;
    }

    public boolean getIsReadyToShow() {
        return isReadyToShow;
    }
}
