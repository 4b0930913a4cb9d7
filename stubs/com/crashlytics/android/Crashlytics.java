// Stand-in for Crashlytics for Fabric (com.crashlytics.android, not served here): only the members this app calls.
// Nothing is sent anywhere; custom keys are kept in KEYS so callers can read them back.
package com.crashlytics.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static final Map<String, Object> KEYS = Collections.synchronizedMap(new LinkedHashMap<>());

    public static void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static void setBool(String key, boolean value) {
        KEYS.put(key, value);
    }
}
