// Stand-in for Firebase Performance Monitoring's Trace (not served here): only the members this app calls.
// The trace keeps its name, start/stop state and metrics for callers to read back.
package com.google.firebase.perf.metrics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {

    public final String name;
    public final Map<String, Long> metrics = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile boolean started;
    public volatile boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        stopped = true;
    }

    public void incrementMetric(String metricName, long incrementBy) {
        synchronized (metrics) {
            Long value = metrics.get(metricName);
            metrics.put(metricName, (value == null ? 0L : value) + incrementBy);
        }
    }
}
