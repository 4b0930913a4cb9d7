// Stand-in for Yoga, React Native's layout engine (a native library): only what this app calls.
package com.facebook.yoga;

public class YogaMeasureOutput {
    /** Width in the high 32 bits, height in the low, each as float bits. */
    public static long make(float width, float height) {
        return ((long) Float.floatToRawIntBits(width)) << 32 | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
    }
}
