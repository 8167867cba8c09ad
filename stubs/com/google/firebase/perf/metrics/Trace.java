// Stand-in for Firebase Performance Monitoring's trace (com.google.firebase.perf.metrics.Trace): it
// records when it started and stopped, on this machine only.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

/**
 * Lacks Firebase's metric and attribute methods.
 */
public class Trace {
    private final String name;
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        stopMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public String toString() {
        return name + " (" + (stopMillis - startMillis) + " ms)";
    }
}
