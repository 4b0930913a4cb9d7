/*
 * Exposes analytics and performance tracing to JavaScript as the ReactAnalytics module, forwarding
 * each call to FirebaseUtils or PerformanceUtils. Event parameters are converted by
 * BundleConverter before logging. startTrace resolves its promise with a value that JavaScript
 * must keep and pass back as traceUUID to incrementTraceMetric and stopTrace.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.PerformanceUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;

@ReactModule(name = RCTAnalyticsModule.REACT_CLASS)
public class RCTAnalyticsModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "ReactAnalytics";

    public RCTAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void logEvent(String tag, ReadableMap params) {
        Bundle bundle = BundleConverter.toBundle(params);
        FirebaseUtils.getInstance().logEvent(tag, bundle);
    }

    @ReactMethod
    public void setUserProperty(String value, String name) {
        // JavaScript passes the value first and the name second, and they are swapped into name,
        // value order when forwarded.
        FirebaseUtils.getInstance().setUserProperty(name, value);
    }

    @ReactMethod
    public void setScreenName(String name, String screenClass) {
        // The screen is recorded only when the current activity is an Activity; otherwise the call
        // is dropped without an error.
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof Activity) {
            FirebaseUtils.getInstance().setCurrentScreen((Activity) activity, name, screenClass);
        }
    }

    @ReactMethod
    public void startTrace(String traceName, Promise promise) {
        // Resolves with whatever PerformanceUtils.startTrace returns, which is the identifier the
        // later trace calls take.
        promise.resolve(PerformanceUtils.startTrace(traceName));
    }

    @ReactMethod
    public void incrementTraceMetric(String traceUUID, String metricName, int value) {
        PerformanceUtils.incrementTraceMetric(traceUUID, metricName, value);
    }

    @ReactMethod
    public void stopTrace(String traceUUID) {
        PerformanceUtils.stopTrace(traceUUID);
    }
}
