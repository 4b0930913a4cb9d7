// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * One candle; its y is the middle of its shadow.
 */
public class CandleEntry extends Entry {
    private final float mClose;

    public CandleEntry(float x, float shadowHigh, float shadowLow, float open, float close) {
        super(x, (shadowHigh + shadowLow) / 2f);
        mClose = close;
    }

    public float getClose() {
        return mClose;
    }
}
