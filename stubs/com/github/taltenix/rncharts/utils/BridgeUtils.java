// Stand-in for react-native-charts-wrapper (the fork in com.github.taltenix.rncharts; not served here): only the members this app calls.
package com.github.taltenix.rncharts.utils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class BridgeUtils {
    /**
     * True when the map has the key and its value is of the given type.
     */
    public static boolean validate(ReadableMap map, ReadableType type, String key) {
        return map.hasKey(key) && map.getType(key) == type;
    }
}
