// Stand-in for Yoga, React Native's layout engine (a native library): only what this app calls.
package com.facebook.yoga;

public enum YogaMeasureMode {
    UNDEFINED, EXACTLY, AT_MOST
}
