// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array;

    static ReadableType of(Object value) {
        return value == null ? Null : value instanceof Boolean ? Boolean : value instanceof Double ? Number
                : value instanceof String ? String : value instanceof ReadableMap ? Map : Array;
    }
}
