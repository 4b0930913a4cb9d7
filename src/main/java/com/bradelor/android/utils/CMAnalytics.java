/*
 * Analytics facade kept as a swappable singleton. Each public method forwards to a protected do*
 * hook that does nothing in this class, so every call is dropped until setInstance installs a
 * subclass that overrides the hooks. The share and search helpers put their single argument into a
 * Bundle under a fixed parameter name and send it through logEvent. They therefore reach whatever
 * doLogEvent the installed instance provides.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Analytics of CoinMarket
 *
 */
public class CMAnalytics {

    private static final String ANALYTICS_PARAMETER_SEARCH_TERM = "search_term";
    private static final String ANALYTICS_PARAMETER_ITEM_ID = "item_id";
    private static final String ANALYTICS_PARAMETER_CONTENT_TYPE = "content_type";
    private static final String ANALYTICS_EVENT_VIEW_SEARCH_RESULTS = "ViewSearchResults";
    private static final String ANALYTICS_EVENT_SEARCH = "search";
    private static final String ANALYTICS_EVENT_SHARE = "Share";

    /**
     * Starts as the no-op base class, so getInstance returns a usable object before any subclass
     * is installed.
     */
    private static CMAnalytics instance = new CMAnalytics();

    public static void setInstance(CMAnalytics mainAnalyticsInstance) {
        instance = mainAnalyticsInstance;
    }

    /**
     * @return singleton
     */
    public static CMAnalytics getInstance() {
        // Creates a fresh no-op instance if setInstance was given null.
        if (instance == null) {
            instance = new CMAnalytics();
        }
        return instance;
    }

    public void logEvent(Activity activity, String key, Bundle value) {
        doLogEvent(activity, key, value);
    }

    /**
     * Hook for subclasses; this class discards the event.
     */
    protected void doLogEvent(Activity activity, String key, Bundle value) {

    }

    public void setUserProperty(Activity activity, String value, String name) {
        doSetUserProperty(activity, value, name);
    }

    protected void doSetUserProperty(Activity activity, String value, String name) {

    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        doSetCurrentScreen(activity, screenName, screenClassOverride);
    }

    protected void doSetCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }

    public void logShareEvent(Activity activity, String itemType) {
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_PARAMETER_CONTENT_TYPE, itemType);
        logEvent(activity, ANALYTICS_EVENT_SHARE, bundle);
    }

    public void logSearchEvent(Activity activity, String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_PARAMETER_SEARCH_TERM, searchTerm);
        logEvent(activity, ANALYTICS_EVENT_SEARCH, bundle);
    }

    /**
     * Stores the result under the same search-term key that logSearchEvent uses, but logs it under
     * the ViewSearchResults event name.
     */
    public void logSearchResultsEvent(Activity activity, String result) {
        Bundle bundle = new Bundle();
        bundle.putString(ANALYTICS_PARAMETER_SEARCH_TERM, result);
        logEvent(activity, ANALYTICS_EVENT_VIEW_SEARCH_RESULTS, bundle);
    }

}
