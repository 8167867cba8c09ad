package com.cydero.ads.networks.nimbus.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsbynimbus.openrtb.request.Format;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.request.NimbusRequest;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.unity3d.player.UnityPlayer;

/**
 * NimbusBannerMediator handles the lifecycle of a banner ad, providing methods to load,
 * display, fade in, fade out, and hide the ad.
 */
public class NimbusBannerMediator {

    // Maximum wait time for ad loading before timing out
    protected static double loadTimeOutSeconds = 20.0;

    //Handles to various ad components
    protected static AdController nimbusAdController;
    /**
     * Created once by setBannerLayout and reused. loadBanner hands it to showAd as the container,
     * so setBannerLayout must run first; destroyBanner hides it but keeps it.
     */
    protected static ViewGroup viewGroup;
    protected static NimbusRequest bannerRequest;
    protected static NimbusBannerAdListener bannerAdListener;
    /**
     * Set by hideBanner on the calling thread before teardown is posted, and cleared by
     * loadBanner; the listener checks it to drop late callbacks.
     */
    protected static boolean bannerDismissed;
    private static IAdViewEventsListener bannerEventsListener;

    //Name of the layout resource inflated for the banner.
    protected static final String bannerLayoutName = "banner_ad_layout";

    static IAdViewEventsListener getBannerEventsListener() {
        return bannerEventsListener;
    }

    /**
     * Resets ad resources and releases associated objects.
     * This is used after a load error or when the banner is dismissed.
     */
    public static void destroyBanner() {
        //Release current objects
        if (nimbusAdController != null) {
            nimbusAdController.destroy();
            // Cleared after destroy so the fade methods, which check for null, do nothing until a
            // new ad renders.
            nimbusAdController = null;
        }

        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        // The next loadBanner creates a fresh request and listener.
        bannerAdListener = null;
        bannerRequest = null;
    }

    /**
     * Fades in the banner ad over a specified duration.
     * @param fadeDuration Duration of the fade-in animation in seconds.
     */
    public static void fadeInBanner(final float fadeDuration) {
        // Must be run on the UI thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Check if the controller and view group are initialized
                if (nimbusAdController != null && viewGroup != null) {
                    // Set the initial alpha to fully transparent and make visible
                    viewGroup.setAlpha(0f);
                    // Alpha goes to 0 before the view becomes visible so no frame shows at full
                    // opacity. Seconds become milliseconds, e.g. 0.5 gives 500; negatives clamp to
                    // 0. setListener(null) drops the fade-out listener, which the animator would
                    // otherwise keep and use to hide the view when this fade ends.
                    viewGroup.setVisibility(View.VISIBLE);

                    // Animate the alpha property to fully opaque over the specified duration
                    viewGroup.animate().alpha(1.0f).setDuration(Math.max(0L, (long) (fadeDuration * 1000))).setListener(null);

                    // Start the nimbus ad controller
                    nimbusAdController.start();
                }
            }
        });
    }

    /**
     * Fades out the banner ad over a specified duration.
     * @param fadeDuration Duration of the fade-out animation in seconds.
     */
    public static void fadeOutBanner(final float fadeDuration) {
        // Must be run on the UI thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Check if the nimbusAdController and view group are initialized
                if (nimbusAdController != null && viewGroup != null) {
                    // Set the alpha of the view group to fully opaque
                    viewGroup.setAlpha(1.0f);

                    // Animate the alpha property to fully transparent over the specified duration
                    viewGroup.animate().alpha(0f).setDuration(Math.max(0L, (long) (fadeDuration * 1000))).setListener(new AnimatorListenerAdapter() {
                        // This listener stays on the view's animator until replaced; fadeInBanner
                        // clears it so a later fade-in is not hidden at its end. The controller is
                        // stopped at once while the view is still fading.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hide the view group after the fade-out animation ends
                            viewGroup.setVisibility(View.GONE);
                        }
                    });

                    // Stop the controller
                    nimbusAdController.stop();
                }
            }
        });
    }

    /**
     * Hides and cleans up the banner ad.
     * Marks the banner as dismissed to prevent further display until the next load.
     */
    public static void hideBanner() {
        //Set banner as dismissed so it can no longer be used
        //banner will be marked as not dismissed on next load request
        bannerDismissed = true;
        // Destroy touches views, so it is posted to the UI thread; the flag is already set, so
        // callbacks arriving before it runs are ignored.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyBanner();
            }
        });
    }

    /**
     * Checks if the banner was dismissed.
     * This is true after hideBanner has been called, until the next loadBanner.
     *
     * @return true if the banner was dismissed, false otherwise.
     */
    public static boolean isBannerDismissed() {
        return bannerDismissed;
    }

    /**
     * Loads a banner ad with the provided placementId.
     * If an error occurs, a failure event is invoked via the bannerEventsListener.
     *
     * @param placementId The unique ad unit ID for the banner ad.
     */
    public static void loadBanner(final String placementId) {
        // The dismissed flag is cleared before the load is posted, so a hideBanner that follows
        // still drops the late callbacks. The ad format is fixed at 320x50 whatever size
        // setBannerLayout was given. Exceptions thrown while building or starting the request are
        // reported as a load failure.
        bannerDismissed = false;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create a request for a new banner ad
                    bannerRequest = NimbusRequest.forBannerAd(placementId, Format.BANNER_320_50, (byte) 0);

                    // Initialize the listener to handle ad events
                    bannerAdListener = new NimbusBannerAdListener(loadTimeOutSeconds, getBannerEventsListener());

                    // Request and display the ad using the Nimbus Ad Manager
                    NimbusMediator.getNimbusAdManager().showAd(bannerRequest, 20, viewGroup, bannerAdListener);

                } catch (Exception e) {
                    if (getBannerEventsListener() != null) {
                        getBannerEventsListener().OnAdViewLoadFailed(AdFailureReason.createExceptionJsonString(e));
                    }
                }
            }
        });
    }

    /**
     * Sets the event listener for various banner ad events.
     *
     * @param iAdViewEventsListener_in The IAdViewEventsListener to handle ad events.
     */
    public static void setBannerEventsListener(IAdViewEventsListener iAdViewEventsListener_in) {
        bannerEventsListener = iAdViewEventsListener_in;
    }

    /**
     * Sets up the layout for the banner ad view based on specified position and dimensions.
     *
     * @param x The top-left x-coordinate for positioning the banner.
     * @param y The top-left y-coordinate for positioning the banner.
     * @param width The width of the banner.
     * @param height The height of the banner.
     */
    public static void setBannerLayout(final int x, final int y, final int width, final int height) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get the current activity from UnityPlayer
                Activity activity = UnityPlayer.currentActivity;

                // Create layout parameters with the specified width and height
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

                // Align to the top; the margins position the banner
                layoutParams.gravity = Gravity.TOP;
                // Values are pixels; with top gravity the margins place the banner's top-left
                // corner at (x, y) in the content view.
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;

                // Reset other margins
                layoutParams.bottomMargin = 0;
                layoutParams.rightMargin = 0;

                // If viewGroup already exists, update its layout
                if (viewGroup != null) {
                    // Later calls only move or resize the existing view; the layout is inflated
                    // once.
                    viewGroup.setLayoutParams(layoutParams);
                } else {
                    // Inflate the ad layout and add it to the activity's content view
                    ViewGroup contentView = (ViewGroup) activity.getLayoutInflater().inflate(
                            activity.getResources().getIdentifier(bannerLayoutName, "layout", activity.getPackageName()), null);

                    // The layout is looked up by name at runtime, so the app must ship a layout
                    // resource called banner_ad_layout.
                    activity.addContentView(contentView, layoutParams);
                    // Stays invisible until showBanner or fadeInBanner makes it visible.
                    viewGroup = contentView;

                    // Hide the view group initially until the ad is ready to be shown
                    viewGroup.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Sets the Nimbus AdController for managing ad display and lifecycle.
     *
     * @param controller The AdController to manage the ad's UI and lifecycle.
     */
    public static void setNimbusAdController(AdController controller) {
        // Called from onAdRendered just before showBanner; destroyBanner clears it. The ad that a
        // new one replaces is destroyed, which takes its view out of the container.
        if (nimbusAdController != null && nimbusAdController != controller) nimbusAdController.destroy();
        nimbusAdController = controller;
    }

    /**
     * Displays the banner ad.
     * This method makes the viewGroup visible, invalidates and re-layouts it, and applies listeners.
     */
    public static void showBanner() {
        // Run on the UI thread to comply with Android UI rules
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registering bannerAdListener on the controller is what routes impression and
                // click events to onAdEvent. Any exception here is reported as a load failure.
                try {
                    // Ensure the viewGroup is not null before proceeding
                    if (viewGroup != null) {
                        // Set visibility to VISIBLE to make the banner ad visible, ending any
                        // fade-out first so that it neither leaves the banner transparent nor
                        // hides it when it ends
                        viewGroup.animate().setListener(null).cancel();
                        viewGroup.setAlpha(1.0f);
                        viewGroup.setVisibility(View.VISIBLE);

                        // Invalidate and request layout to refresh the ad's appearance
                        viewGroup.invalidate();
                        // Forces a redraw and a layout pass now that the view is visible.
                        viewGroup.requestLayout();

                        // Attach the ad listener to the Nimbus controller
                        nimbusAdController.listeners().add(bannerAdListener);
                    }
                } catch (Exception e) {
                    // Notify a listener if an exception occurs during the ad display process
                    if (getBannerEventsListener() != null) {
                        getBannerEventsListener().OnAdViewLoadFailed(AdFailureReason.createExceptionJsonString(e));
                    }
                }
            }
        });
    }
}
