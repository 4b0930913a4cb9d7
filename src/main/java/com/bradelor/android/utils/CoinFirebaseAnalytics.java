/*
 * Sends the CMAnalytics hooks to Firebase Analytics. Events, user properties and the current
 * screen go straight to the FirebaseAnalytics instance taken from the application.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.os.Bundle;

import com.bradelor.android.MainApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * android firebase analytics
 *
 */
public class CoinFirebaseAnalytics extends CMAnalytics {

    private FirebaseAnalytics mFirebaseAnalytics;

    public CoinFirebaseAnalytics(MainApplication application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Collection is turned on explicitly when the object is built.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected void doLogEvent(Activity activity, String key, Bundle value) {
        mFirebaseAnalytics.logEvent(key, value);
    }

    @Override
    protected void doSetUserProperty(Activity activity, String value, String name) {
        // The base hook takes (value, name) while Firebase takes (name, value), so the two
        // arguments are swapped here.
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    @Override
    protected void doSetCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride);
    }
}
