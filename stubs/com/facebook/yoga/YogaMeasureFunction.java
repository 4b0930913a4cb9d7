// Stand-in for Yoga, React Native's layout engine (a native library): only what this app calls.
package com.facebook.yoga;

public interface YogaMeasureFunction {
    /** Returns the size as YogaMeasureOutput.make packs it. */
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
