// Stand-in for Firebase Analytics (not served here): only the members this app calls.
// Nothing is sent anywhere; every call is kept in the public static fields below so callers can read it back.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SHARE = "share";
        public static final String SEARCH = "search";
        public static final String VIEW_SEARCH_RESULTS = "view_search_results";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SEARCH_TERM = "search_term";
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    public static final List<LoggedEvent> LOGGED_EVENTS = new CopyOnWriteArrayList<>();
    public static final Map<String, String> USER_PROPERTIES = Collections.synchronizedMap(new LinkedHashMap<>());
    public static volatile String userId;
    public static volatile boolean collectionEnabled = true;

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED_EVENTS.add(new LoggedEvent(name, params));
    }

    /** A null value clears the property. */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            USER_PROPERTIES.remove(name);
        } else {
            USER_PROPERTIES.put(name, value);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** The current screen is reported as a screen_view event carrying the screen name and class. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Bundle params = new Bundle();
        params.putString(Param.SCREEN_NAME, screenName);
        params.putString(Param.SCREEN_CLASS,
                screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName());
        LOGGED_EVENTS.add(new LoggedEvent(Event.SCREEN_VIEW, params));
    }
}
