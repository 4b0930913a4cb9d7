// Stand-in for IndicatorSeekBar's SeekParams (com.github.warkiz.widget, not served here): only the members this app calls.
package com.warkiz.widget;

public class SeekParams {
    public final float progressFloat;

    SeekParams(float progressFloat) {
        this.progressFloat = progressFloat;
    }
}
