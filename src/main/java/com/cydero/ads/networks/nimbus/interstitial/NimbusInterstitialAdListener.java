package com.cydero.ads.networks.nimbus.interstitial;

import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusResponse;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.AdsTimer;

/**
 * One instance per load request. It gets the bid result, the render events of the shown ad and the
 * load time-out, and passes them on to the events listener given at construction.
 */
public class NimbusInterstitialAdListener implements NimbusAdManager.Listener, AdController.Listener, AdsTimer.AdsTimerListener
{
    protected static final String timerName = "NIMBUS_INTERSTITIAL_TIMER";
    
    /**
     * The interstitial ad events and load callbacks listener.
     */
    private final IInterstitialEventsListener interstitialEventsListener;
    
    /**
     * The request timer.
     */
    private final AdsTimer requestTimer;
    
    // Constructor.
    public NimbusInterstitialAdListener(double interstitialLoadTimeOutSeconds, IInterstitialEventsListener listener)
    {
        // The timer is built with this object as its listener, so a time-out arrives in onTimeOut
        // below.
        requestTimer = new AdsTimer(timerName, interstitialLoadTimeOutSeconds, this);
        interstitialEventsListener = listener;
    }
    
    /**
     * AdsTimerListener::onTimeOut.
     */
    @Override
    public void onTimeOut(AdFailureReason reason, String message)
    {
        // The time-out of a load that a newer load or a dismissal replaced is not this slot's.
        if(!isCurrentLoad()) return;
        
        // A time-out clears the mediator's cached response, so isInterstitialAvailable is false. A
        // late response or error is then dropped by the isTimedOut checks.
        NimbusInterstitialMediator.dismissInterstitial();
        // The events listener may be null. Every callback here checks it first and does nothing
        // when it is missing.
        if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createJsonString(reason, message));
    }
    
    /**
     * NimbusAdManager.Listener::onAdResponse.
     */
    @Override
    public void onAdResponse(NimbusResponse response)
    {
        // Don't proceed on timed out or replaced request (can be a false positive).
        if(requestTimer.isTimedOut() || !isCurrentLoad()) return;
        
        // Invalidate the request timer to prevent false positives ad not loaded.
        requestTimer.invalidateTimer();
        
        // Cache the response.
        NimbusInterstitialMediator.setNimbusResponse(response);
        
        // Call listener if still registered.
        String jsonString = NimbusMediator.createJsonString(response);
        if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialLoaded(jsonString);
    }
    
    /**
     * NimbusAdManager.Listener::onError.
     */
    @Override
    public void onError(NimbusError error)
    {
        // Don't proceed on timed out or replaced request (can be a false positive).
        if(requestTimer.isTimedOut() || !isCurrentLoad()) return;
        
        // Invalidate the request timer to prevent false positives ad not loaded.
        requestTimer.invalidateTimer();
        
        // Drop any cached response and controller.
        NimbusInterstitialMediator.dismissInterstitial();
        
        // Call listener if still registered.
        String jsonString = NimbusMediator.createJsonString(error.errorType);
        switch(error.errorType)
        {
            // Only these three error types count as load failures. Every other error type is
            // reported as a show failure.
            case NOT_INITIALIZED:
            case NO_BID:
            case NETWORK_ERROR:
                if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialLoadFailed(jsonString);
                break;
            default:
                if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialShowFailed(jsonString);
                break;
        }
    }
    
    /**
     * AdController.Listener::onAdRendered.
     */
    @Override
    public void onAdRendered(AdController controller) { }
    
    /**
     * AdController.Listener::onAdEvent.
     */
    @Override
    public void onAdEvent(AdEvent event)
    {
        // Don't proceed on timed out request (could be a false positive).
        if(requestTimer.isTimedOut()) return;
        
        switch(event)
        {
        // State is cleared before the dismissal is reported, so isInterstitialAvailable is already
        // false when the listener runs.
        case DESTROYED:
            NimbusInterstitialMediator.dismissInterstitial();
            if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialDismissed();
            break;
        case IMPRESSION:
            // The shown callback gets an empty string, not response data.
            if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialShown("");
            break;
        case CLICKED:
            if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialClicked();
            break;
        // All other ad events are ignored.
        default:
            break;
        }
    }
    
    /**
     * False once a later load or a dismissal has replaced this listener as the registered one.
     */
    private boolean isCurrentLoad()
    {
        return NimbusInterstitialMediator.interstitialAdListener == this;
    }
}
