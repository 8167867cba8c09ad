package com.cydero.ads.networks.nimbus.rewarded;

import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusResponse;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.AdsTimer;

/**
 * One instance per load request. It gets the bid result, the render events of the shown ad and the
 * load time-out, and passes them on to the events listener given at construction.
 */
public class NimbusRewardedAdListener implements NimbusAdManager.Listener, AdController.Listener, AdsTimer.AdsTimerListener
{
    protected static final String timerName = "NIMBUS_REWARDED_TIMER";
    
    /**
     * The rewarded ad events and load callbacks listener.
     */
    private final IRewardedEventsListener rewardedEventsListener;
    
    /**
     * The request timer.
     */
    private final AdsTimer requestTimer;
    
    // Constructor.
    public NimbusRewardedAdListener(double rewardedLoadTimeOutSeconds, IRewardedEventsListener listener)
    {
        // The timer is built with this object as its listener, so a time-out arrives in onTimeOut
        // below.
        requestTimer = new AdsTimer(timerName, rewardedLoadTimeOutSeconds, this);
        rewardedEventsListener = listener;
    }
    
    /**
     * AdsTimerListener::onTimeOut.
     */
    @Override
    public void onTimeOut(AdFailureReason reason, String message)
    {
        // The time-out of a load that a newer load or a dismissal replaced is not this slot's.
        if(!isCurrentLoad()) return;
        
        // A time-out clears the cached response, so isRewardedAvailable is false. Late callbacks
        // are then dropped by the isTimedOut checks.
        NimbusRewardedMediator.dismissRewarded();
        // The events listener may be null. Every callback here checks it first and does nothing
        // when it is missing.
        if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createJsonString(reason, message));
    }
    
    /**
     * NimbusAdManager.Listener::onAdResponse.
     */
    @Override
    public void onAdResponse(NimbusResponse response)
    {
        // Don't proceed on timed out or replaced request (could be a false positive).
        if(requestTimer.isTimedOut() || !isCurrentLoad()) return;
        
        // Invalidate the request timer to prevent false positives ad not loaded.
        requestTimer.invalidateTimer();
        
        // Cache the response.
        NimbusRewardedMediator.setNimbusResponse(response);
        
        // Call listener if still registered.
        String jsonString = NimbusMediator.createJsonString(response);
        if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedLoaded(jsonString);
    }
    
    /**
     * NimbusAdManager.Listener::onError.
     */
    @Override
    public void onError(NimbusError error)
    {
        // Don't proceed on timed out or replaced request (could be a false positive).
        if(requestTimer.isTimedOut() || !isCurrentLoad()) return;
        
        // Invalidate the request timer to prevent false positives ad not loaded.
        requestTimer.invalidateTimer();
        
        // Drop any cached response and controller.
        NimbusRewardedMediator.dismissRewarded();

        // Call listener if still registered.
        String jsonString = NimbusMediator.createJsonString(error.errorType);
        switch(error.errorType)
        {
            // Only these three error types count as load failures. Every other error type is
            // reported as a show failure.
            case NOT_INITIALIZED:
            case NO_BID:
            case NETWORK_ERROR:
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedLoadFailed(jsonString);
                break;
            default:
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedShowFailed(jsonString);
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
            // State is cleared before the dismissal is reported, so isRewardedAvailable is already
            // false when the listener runs.
            case DESTROYED:
                NimbusRewardedMediator.dismissRewarded();
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedDismissed();
                break;
            case IMPRESSION:
                // The shown callback gets an empty string, not response data.
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedShown("");
                break;
            case CLICKED:
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedClicked();
                break;
            case COMPLETED:
                // The reward is granted only on the COMPLETED event, with an empty string as
                // payload. Dismissal is reported separately on DESTROYED.
                if(rewardedEventsListener != null) rewardedEventsListener.OnUserRewarded("");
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
        return NimbusRewardedMediator.rewardedAdListener == this;
    }
}
