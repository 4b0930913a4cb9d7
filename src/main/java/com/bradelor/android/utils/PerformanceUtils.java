/*
 * Wraps Firebase Performance traces behind random UUID handles, so callers can start, count and
 * stop traces without holding Trace objects. init must run first: it records whether Google Play
 * services is available. While that flag is false, every call does nothing except that startTrace
 * still returns a fresh UUID. Live traces stay in a shared static map from handle to Trace until
 * stopTrace removes them.
 */
package com.bradelor.android.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.UUID;

public class PerformanceUtils {
    private static HashMap<String, Trace> mTraceMap = null;
    private static boolean mGooglePlayServicesAvailable;

    public static void init(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        mGooglePlayServicesAvailable = availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        if (mGooglePlayServicesAvailable) {
            FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
            firebasePerformance.setPerformanceCollectionEnabled(true);
        }

        mTraceMap = new HashMap<>();
    }

    public static boolean isGooglePlayServicesAvailable() {
        return mGooglePlayServicesAvailable;
    }

    /**
     * The key is a random UUID, not the name, so two traces with the same name can run at once and
     * be stopped separately.
     */
    public static String startTrace(String name) {
        String uuid = UUID.randomUUID().toString();

        if (mGooglePlayServicesAvailable) {
            debugFirebase("startTrace", name);

            FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
            Trace trace = firebasePerformance.newTrace(name);

            if (mTraceMap == null) {
                mTraceMap = new HashMap<>();
            }
            mTraceMap.put(uuid, trace);

            trace.start();
        }

        return uuid;
    }

    public static void incrementTraceMetric(String uuid, String name, int by) {
        if (!mGooglePlayServicesAvailable) {
            return;
        }

        debugFirebase("incrementTraceMetric", name);

        Trace trace = null;
        // An unknown or already stopped handle is ignored.
        if (mTraceMap != null && mTraceMap.containsKey(uuid)) {
            trace = mTraceMap.get(uuid);
        }

        if (trace != null) {
            trace.incrementMetric(name, by);
        }
    }

    public static void stopTrace(String uuid) {
        if (!mGooglePlayServicesAvailable) {
            return;
        }

        debugFirebase("stopTrace", uuid);

        Trace trace = null;

        if (mTraceMap != null) {
            trace = mTraceMap.get(uuid);
            // The entry is removed before the trace is stopped, so a second stopTrace on the same
            // handle finds nothing and does nothing.
            mTraceMap.remove(uuid);
        }

        if (trace != null) {
            trace.stop();
        }
    }

    private static void debugFirebase(String name, String id) {
    }
}
