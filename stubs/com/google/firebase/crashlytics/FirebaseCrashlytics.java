// Stand-in for Firebase Crashlytics (not served here): only the members this app calls.
// Nothing is sent anywhere; the user id and custom keys are kept in the public static fields below.
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    public static final Map<String, String> CUSTOM_KEYS = Collections.synchronizedMap(new LinkedHashMap<>());
    public static volatile String userId;

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        CUSTOM_KEYS.put(key, value);
    }
}
