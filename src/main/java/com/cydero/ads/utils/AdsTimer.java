/*
 * Runs a single delayed time-out on the main looper. The constructor posts it at once,
 * invalidateTimer removes it, and isTimedOut reports whether it has run.
 */
package com.cydero.ads.utils;

import android.os.Handler;
import android.os.Looper;

import com.cydero.ads.networks.AdFailureReason;

/**
 * A one-shot load time-out: starts when made and, unless invalidateTimer() runs first, tells its
 * listener on the main thread after the given seconds, with TIMEOUT and a detail naming the timer.
 */
public class AdsTimer {
    public interface AdsTimerListener {
        void onTimeOut(AdFailureReason reason, String reasonDescription);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut;
    /**
     * Volatile because it is set on the main thread and may be read from another.
     */
    private volatile boolean timedOut;

    public AdsTimer(final String name, final double seconds, final AdsTimerListener listener) {
        timeOut = () -> {
            timedOut = true;
            listener.onTimeOut(AdFailureReason.TIMEOUT, name + " timed out after " + seconds + " s");
        };
        // Seconds become whole milliseconds, truncated, and a negative value fires at once: 1.5
        // gives 1500 ms, and -2 gives 0.
        handler.postDelayed(timeOut, Math.max(0L, (long) (seconds * 1000)));
    }

    public void invalidateTimer() {
        handler.removeCallbacks(timeOut);
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
