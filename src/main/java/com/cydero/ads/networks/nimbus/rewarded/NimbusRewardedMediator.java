package com.cydero.ads.networks.nimbus.rewarded;

import android.os.Handler;

import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.BlockingAdRenderer;
import com.adsbynimbus.render.Renderer;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

/**
 * Static holder for a single rewarded slot. At most one response, controller and ad listener exist
 * at a time, and each new load discards the previous ones. Loading and showing are posted to the
 * Android main thread.
 */
public class NimbusRewardedMediator
{
    /**
     * The rewarded ad events and load callbacks listener.
     */
    private static IRewardedEventsListener rewardedEventsListener = null;
    
    /**
     * Android main thread handle.
     */
    protected static Handler mainThreadHandler = null;
    
    /**
     * The response currently cached.
     */
    protected static NimbusResponse nimbusResponse = null;
    
    /**
     * The ad controller for the currently showing ad, if any.
     */
    protected static AdController nimbusAdController = null;
    
    /**
     * A listener registered for ad events.
     */
    protected static NimbusRewardedAdListener rewardedAdListener = null;
    
    /**
     * The current request.
     */
    protected static Runnable loadRunnable = null;
    
    /**
     * The settings for the ad loading.
     */
    protected static double loadTimeOutSeconds = 5.0;
    
    /**
     * The current ad show.
     */
    protected static Runnable showRunnable = null;
    
    /**
     * The settings for the ad showing.
     */
    protected static int closeButtonDelaySeconds = 60;
    
    /**
     * Video length range in seconds, sent with each request for filtering. With the defaults only
     * 15 to 30 second videos are asked for.
     */
    protected static int minVideoDurationSeconds = 15;
    protected static int maxVideoDurationSeconds = 30;
    
    public static void dismissRewarded()
    {
        // Destroy any ad being hosted by the controller.
        AdController controller = nimbusAdController;
        // The posted lambda captures the local copy. The field can be nulled right after posting
        // and the destroy still reaches this controller.
        if(controller != null)
        {
            // This might not actually dismiss the ad immediately if we are not on the main thread.
            mainThreadHandler.post(() -> controller.destroy());
        }
        
        // Nullify references to previous response and registered listener.
        nimbusAdController = null;
        nimbusResponse = null;
        // Without an ad listener, a pending show fails its null check until the next load
        // registers a new one.
        rewardedAdListener = null;
    }
    
    public static boolean isRewardedAvailable()
    {
        // True only while a response is cached. A dismissal, an error, a time-out or any new load
        // clears it.
        return nimbusResponse != null;
    }
    
    public static void loadRewarded(String slotId, float priceFloor)
    {
        loadRewarded(slotId, priceFloor, null);
    }
    
    public static void setNimbusResponse(NimbusResponse response)
    {
        nimbusResponse = response;
    }
    
    public static void setRewardedCloseButtonDelay(double closeButtonSecondsDelay)
    {
        // Fractions are truncated toward zero: 2.9 becomes 2.
        closeButtonDelaySeconds = (int)closeButtonSecondsDelay;
    }
    
    public static void setRewardedEventsListener(IRewardedEventsListener listener)
    {
        rewardedEventsListener = listener;
    }
    
    public static void setRewardedLoadTimeOut(double rewardedLoadTimeOutSeconds)
    {
        loadTimeOutSeconds = rewardedLoadTimeOutSeconds;
    }
    
    public static void setRewardedVideoDuration(int minDurationSeconds, int maxDurationSeconds)
    {
        minVideoDurationSeconds = minDurationSeconds;
        maxVideoDurationSeconds = maxDurationSeconds;
    }
    
    public static void showRewarded()
    {
        // Runnable to execute on the main thread.
        showRunnable = () ->
        {
            try
            {
                // Get the ad events listener.
                NimbusRewardedAdListener savedListener = rewardedAdListener;
                // Showing needs a prior load. Without one this exception is caught below and
                // reported as a show failure.
                if(savedListener == null) throw new RuntimeException("NimbusRewardedAdListener is null when showing ad");
                
                // Setup the Nimbus renderer.
                BlockingAdRenderer.setCloseButtonDelay(closeButtonDelaySeconds);
                // The delay defaults to 60 here and to 5 for interstitials. Both write the same
                // static renderer setting, so it is set again on every show.
                BlockingAdRenderer.setDismissOnComplete(false);
                
                // Render the ad.
                nimbusAdController = Renderer.loadBlockingAd(nimbusResponse, UnityPlayer.currentActivity);
                nimbusAdController.setVolume(100);
                nimbusAdController.listeners().add(savedListener);
                nimbusAdController.start();
            }
            catch(Exception exception)
            {
                // After a failed show the cached response is gone, so the ad must be loaded again
                // before another show.
                dismissRewarded();
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedShowFailed(AdFailureReason.createExceptionJsonString(exception));
            }
        };
        
        // Handling Nimbus ad can only be done (or at least started) from the Android main thread.
        if(mainThreadHandler == null) mainThreadHandler = new Handler(UnityPlayer.currentActivity.getMainLooper());
        mainThreadHandler.post(showRunnable);
    }
    
    /**
     * Unlike the interstitial, this sets a video floor only and attaches no end card. The timeout,
     * durations and events listener are read when the runnable runs.
     */
    public static void loadRewarded(String slotId, float priceFloor, List<Map<String, List<String>>> apsParams)
    {
        // Get the main thread handle.
        if(mainThreadHandler == null) mainThreadHandler = new Handler(UnityPlayer.currentActivity.getMainLooper());
        
        // Clean up possible scheduled load or show.
        if(loadRunnable != null) mainThreadHandler.removeCallbacks(loadRunnable);
        // Both runnables are removed. A queued older load cannot replace the new request's
        // listener, and a queued show cannot run against the state cleared below.
        if(showRunnable != null) mainThreadHandler.removeCallbacks(showRunnable);
        
        // Dismiss any rewarded ad if any is being displayed.
        dismissRewarded();
        
        // Runnable to execute on the main thread.
        loadRunnable = () ->
        {
            try
            {
                // Create a request.
                NimbusRequest request = NimbusRequest.forRewardedVideo(slotId);
                
                // Add APS params.
                if(apsParams != null) request.builder().impression().apsParams(apsParams);
                
                // Add the bid floor.
                request.builder().impression().video().bidFloor(priceFloor);
                
                // Add video duration for filtering.
                request.builder().impression().video().duration(minVideoDurationSeconds, maxVideoDurationSeconds);
                
                // Register the listener.
                rewardedAdListener = new NimbusRewardedAdListener(loadTimeOutSeconds, rewardedEventsListener);
                
                // Send the ad fetch request.
                NimbusMediator.getNimbusAdManager().makeRequest(UnityPlayer.currentActivity, request, rewardedAdListener);
            }
            catch(Exception exception)
            {
                dismissRewarded();
                // Any exception while building or sending the request clears the state and is
                // reported as a load failure.
                if(rewardedEventsListener != null) rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createExceptionJsonString(exception));
            }
        };
        
        // Handling Nimbus ad can only be done (or at least started) from the Android main thread.
        mainThreadHandler.post(loadRunnable);
    }
}
