// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.highlight;

/**
 * One highlighted entry: its values, where it is drawn, and which data set holds it.
 */
public class Highlight {
    private final float mX;
    private final float mY;
    private final float mXPx;
    private final int mDataSetIndex;

    public Highlight(float x, float y, float xPx, int dataSetIndex) {
        mX = x;
        mY = y;
        mXPx = xPx;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getXPx() {
        return mXPx;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /**
     * Line entries are never stacked.
     */
    public int getStackIndex() {
        return -1;
    }

    public boolean equalTo(Highlight h) {
        return h != null && h.mX == mX && h.mY == mY && h.mDataSetIndex == mDataSetIndex;
    }
}
