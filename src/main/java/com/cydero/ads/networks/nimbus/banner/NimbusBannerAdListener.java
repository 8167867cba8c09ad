package com.cydero.ads.networks.nimbus.banner;

import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusResponse;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.AdsTimer;

/**
 * Handles ad lifecycle events for banner ads, including loading, rendering, and error handling.
 * Implements Nimbus and ads timer listeners with a load timeout to prevent unresponsive ads.
 */
public class NimbusBannerAdListener implements NimbusAdManager.Listener, AdController.Listener, AdsTimer.AdsTimerListener {

    //Ads Timer name
    protected static final String timerName = "NIMBUS_BANNER_TIMER";
    /**
     * One timer per listener, and loadBanner creates a new listener per load, so each load gets
     * its own timeout.
     */
    private final AdsTimer requestTimer;
    private final IAdViewEventsListener bannerEventsListener;

    public NimbusBannerAdListener(double loadTimeOutSeconds, IAdViewEventsListener iAdViewEventsListener) {
        // Initialize the timer with a timeout and a listener for handling timeout events.
        requestTimer = new AdsTimer(timerName, loadTimeOutSeconds , this);
        // Store the event listener for ad lifecycle callbacks (e.g., loaded, clicked, failed).
        bannerEventsListener = iAdViewEventsListener;
    }

    /**
     * Handles ad events such as impression or click.
     * Ensures callbacks are not triggered after the timer expires or the banner is dismissed.
     */
    @Override
    public void onAdEvent(AdEvent event) {
        // Only process ad events if the timer hasn't timed out and the banner isn't dismissed.
        if (!requestTimer.isTimedOut() && !NimbusBannerMediator.isBannerDismissed()) {
            // We are only interested in two AdEvent cases here
            switch (event) {
                case IMPRESSION:
                    if (bannerEventsListener != null ) {
                        // Notify a listener that the ad has shown
                        bannerEventsListener.OnAdViewShown("");
                    }
                    break;
                case CLICKED:
                    if (bannerEventsListener  != null ) {
                        bannerEventsListener .OnAdViewClicked();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles ad rendering, where the ad content is displayed.
     * Set up the view and UI controls for the ad.
     */
    @Override
    public void onAdRendered(AdController adController) {
        // Only execute if the timer hasn't timed out, the banner isn't dismissed and no newer load
        // has replaced this listener
        if (!requestTimer.isTimedOut() && !NimbusBannerMediator.isBannerDismissed() && isCurrentLoad()) {
            //Stop the timer and continue with setup
            requestTimer.invalidateTimer();
            // Pass the AdController to the method that handles ad display logic.
            NimbusBannerMediator.setNimbusAdController(adController);
            // The controller must be stored before showBanner runs, because showBanner attaches
            // this listener to it.
            NimbusBannerMediator.showBanner();
        } else {
            // The ad of a load that timed out, was hidden or was replaced is destroyed, so its view
            // does not stay in the container.
            adController.destroy();
        }
    }

    /**
     * Handles successful ad response, retrieving and processing ad metadata.
     */
    @Override
    public void onAdResponse(NimbusResponse response) {
        // Like the other load callbacks, dropped after a timeout, hideBanner or a newer load.
        if (requestTimer.isTimedOut() || NimbusBannerMediator.isBannerDismissed() || !isCurrentLoad()) return;
        String jsonString = NimbusMediator.createJsonString(response);

        // Notify a listener that the ad is loaded, passing metadata
        if (bannerEventsListener  != null ) {
            bannerEventsListener .OnAdViewLoaded(jsonString);
        }

        if (bannerEventsListener != null ) {
            // Notify a listener that the ad will show
            bannerEventsListener.OnAdViewWillShow("");
        }

    }

    /**
     * Handles ad errors during the load process.
     * Cleanup resources and notify a control layer about the failure.
     */
    @Override
    public void onError(NimbusError error) {
        // Only execute if the timer hasn't timed out, the banner isn't dismissed and no newer load
        // has replaced this listener
        if (!requestTimer.isTimedOut() && !NimbusBannerMediator.isBannerDismissed() && isCurrentLoad()) {
            //Stop the timer
            requestTimer.invalidateTimer();
            // errorType may be null; it then becomes UNSPECIFIED with an empty description. The
            // banner is torn down before the listener is told.
            String jsonString = NimbusMediator.createJsonString(error.errorType);
            NimbusBannerMediator.destroyBanner();
            // Notify a listener that the ad has failed to load
            if (bannerEventsListener != null) {
                bannerEventsListener .OnAdViewLoadFailed(jsonString);
            }
        }
    }

    /**
     * Callback for timeout events triggered by the ads timer.
     */
    @Override
    public void onTimeOut(AdFailureReason reason, String reasonDescription) {
        // Do not notify the application if the banner is dismissed or a newer load replaced this one
        if (NimbusBannerMediator.isBannerDismissed() || !isCurrentLoad()) {
            // A timeout does not destroy the banner; it only reports the failure, and the guarded
            // callbacks ignore anything that arrives once isTimedOut is true.
            return;
        }

        // Notify a listener that the ad has failed to load due to the timeout
        if (bannerEventsListener  != null ) {
            String errorJson = AdFailureReason.createJsonString(reason, reasonDescription);
            bannerEventsListener .OnAdViewLoadFailed(errorJson);
        }
    }

    /** False once a later loadBanner or a teardown has replaced this listener. */
    private boolean isCurrentLoad() {
        return NimbusBannerMediator.bannerAdListener == this;
    }
}
