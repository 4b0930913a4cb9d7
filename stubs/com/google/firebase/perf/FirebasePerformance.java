// Stand-in for Firebase Performance Monitoring (not served here): only the members this app calls.
// Nothing is sent anywhere; every trace made is kept in TRACES so callers can read it back.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebasePerformance {

    public static final List<Trace> TRACES = new CopyOnWriteArrayList<>();
    public static volatile boolean collectionEnabled = true;

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public Trace newTrace(String name) {
        Trace trace = new Trace(name);
        TRACES.add(trace);
        return trace;
    }
}
