package com.cydero.ads.networks.nimbus.interstitial;

import android.os.Handler;

import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.BlockingAdRenderer;
import com.adsbynimbus.render.CompanionAd;
import com.adsbynimbus.render.Renderer;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.CreativeUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

/**
 * Static holder for a single interstitial slot. At most one response, controller and ad listener
 * exist at a time, and each new load discards the previous ones. Loading and showing are posted to
 * the Android main thread.
 */
public class NimbusInterstitialMediator
{
    /**
     * The interstitial ad events and load callbacks listener.
     */
    private static IInterstitialEventsListener interstitialEventsListener = null;
    
    /**
     * Android main thread handle.
     */
    protected static Handler mainThreadHandler = null;
    
    /**
     * The response currently cached.
     */
    protected static NimbusResponse nimbusResponse = null;
    
    /**
     * The end card companion ad.
     */
    protected static CompanionAd[] nimbusEndCard = null;
    
    /**
     * The ad controller for the currently showing ad, if any.
     */
    protected static AdController nimbusAdController = null;
    
    /**
     * A listener registered for ad events.
     */
    protected static NimbusInterstitialAdListener interstitialAdListener = null;
    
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
    protected static int closeButtonDelaySeconds = 5;
    
    /**
     * Video length range in seconds, sent with each request for filtering. With the defaults only
     * 15 to 30 second videos are asked for.
     */
    protected static int minVideoDurationSeconds = 15;
    protected static int maxVideoDurationSeconds = 30;
    
    public static void dismissInterstitial()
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
        interstitialAdListener = null;
    }
    
    public static boolean isInterstitialAvailable()
    {
        // True only while a response is cached. A dismissal, an error, a time-out or any new load
        // clears it.
        return nimbusResponse != null;
    }
    
    public static void loadInterstitial(String slotId, float priceFloor)
    {
        loadInterstitial(slotId, priceFloor, null);
    }
    
    public static void setInterstitialCloseButtonDelay(double closeButtonSecondsDelay)
    {
        // Fractions are truncated toward zero: 2.9 becomes 2 and 0.5 becomes 0.
        closeButtonDelaySeconds = (int)closeButtonSecondsDelay;
    }
    
    public static void setInterstitialEventsListener(IInterstitialEventsListener listener)
    {
        interstitialEventsListener = listener;
    }
    
    public static void setInterstitialLoadTimeOut(double interstitialLoadTimeOutSeconds)
    {
        loadTimeOutSeconds = interstitialLoadTimeOutSeconds;
    }
    
    public static void setInterstitialVideoDuration(int minDurationSeconds, int maxDurationSeconds)
    {
        minVideoDurationSeconds = minDurationSeconds;
        maxVideoDurationSeconds = maxDurationSeconds;
    }
    
    public static void setNimbusResponse(NimbusResponse response)
    {
        nimbusResponse = response;
    }
    
    public static void showInterstitial()
    {
        // Runnable to execute on the main thread.
        showRunnable = () ->
        {
            try
            {
                // Get the ad events listener.
                NimbusInterstitialAdListener savedListener = interstitialAdListener;
                // Showing needs a prior load. Without one this exception is caught below and
                // reported as a show failure, and so is a show before the response arrives,
                // through the null response.
                if(savedListener == null) throw new RuntimeException("NimbusInterstitialAdListener is null when showing ad");
                
                // Setup the Nimbus renderer.
                BlockingAdRenderer.setCloseButtonDelay(closeButtonDelaySeconds);
                // These are static renderer settings, and the rewarded mediator sets the same ones
                // to its own values. They are set again on every show.
                BlockingAdRenderer.setDismissOnComplete(false);
                
                // Setup the response.
                nimbusResponse.companionAds = nimbusEndCard;
                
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
                dismissInterstitial();
                if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialShowFailed(AdFailureReason.createExceptionJsonString(exception));
            }
        };
        
        // Handling Nimbus ad can only be done (or at least started) from the Android main thread.
        if(mainThreadHandler == null) mainThreadHandler = new Handler(UnityPlayer.currentActivity.getMainLooper());
        mainThreadHandler.post(showRunnable);
    }
    
    /**
     * The first call needs UnityPlayer.currentActivity to build the main-thread handler. The
     * timeout, durations and events listener are read when the runnable runs, not when this is
     * called.
     */
    public static void loadInterstitial(String slotId, float priceFloor, List<Map<String, List<String>>> apsParams)
    {
        // Get the main thread handle.
        if(mainThreadHandler == null) mainThreadHandler = new Handler(UnityPlayer.currentActivity.getMainLooper());
        
        // Clean up possible scheduled load or show.
        if(loadRunnable != null) mainThreadHandler.removeCallbacks(loadRunnable);
        // Both runnables are removed. A queued older load cannot replace the new request's
        // listener, and a queued show cannot run against the state cleared below.
        if(showRunnable != null) mainThreadHandler.removeCallbacks(showRunnable);
        
        // Dismiss any interstitial ad if any is being displayed.
        dismissInterstitial();
        
        // Runnable to execute on the main thread.
        loadRunnable = () ->
        {
            try
            {
                // Create a request.
                NimbusRequest request = NimbusRequest.forInterstitialAd(slotId);
                
                // Add APS params.
                if(apsParams != null) request.builder().impression().apsParams(apsParams);
                
                // Add the end card (for the video).
                nimbusEndCard = NimbusMediator.createEndCard(CreativeUtils.getFullscreenPhoneWidth(), CreativeUtils.getFullscreenPhoneHeight());
                // The same end-card array is kept in nimbusEndCard, and showInterstitial puts it
                // on the response before rendering.
                request.setCompanionAds(nimbusEndCard);
                
                // Add the bid floor.
                request.builder().impression().banner().bidFloor(priceFloor);
                // The same floor applies to both the banner and the video format of the
                // interstitial impression.
                request.builder().impression().video().bidFloor(priceFloor);
                
                // Add video duration for filtering.
                request.builder().impression().video().duration(minVideoDurationSeconds, maxVideoDurationSeconds);
                
                // Register the listener.
                interstitialAdListener = new NimbusInterstitialAdListener(loadTimeOutSeconds, interstitialEventsListener);
                    
                // Send the ad fetch request.
                NimbusMediator.getNimbusAdManager().makeRequest(UnityPlayer.currentActivity, request, interstitialAdListener);
            }
            catch(Exception exception)
            {
                dismissInterstitial();
                // Any exception while building or sending the request clears the state and is
                // reported as a load failure.
                if(interstitialEventsListener != null) interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createExceptionJsonString(exception));
            }
        };
        
        // Handling Nimbus ad can only be done (or at least started) from the Android main thread.
        mainThreadHandler.post(loadRunnable);
    }
}
