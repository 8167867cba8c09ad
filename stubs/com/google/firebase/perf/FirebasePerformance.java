// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance), which
// no registry here serves. It hands out traces that record when they ran; nothing leaves the machine.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
