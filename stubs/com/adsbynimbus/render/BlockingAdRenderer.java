// Stand-in for the Nimbus ad SDK's full-screen renderer settings (com.adsbynimbus.render
// .BlockingAdRenderer), read by each full-screen ad of Renderer.loadBlockingAd when it starts.
package com.adsbynimbus.render;

public class BlockingAdRenderer {
    static int closeButtonDelaySeconds = 5;
    static boolean dismissOnComplete = true;

    public static void setCloseButtonDelay(int seconds) {
        closeButtonDelaySeconds = seconds;
    }

    public static void setDismissOnComplete(boolean dismiss) {
        dismissOnComplete = dismiss;
    }
}
