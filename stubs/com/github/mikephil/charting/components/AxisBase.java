// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Range, labels and limit lines of one axis. Labels are spread evenly from the minimum to the
 * maximum. Grid lines, the axis line and granularity are not drawn by this stand-in, so their
 * setters keep nothing.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter mValueFormatter;
    private boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private float mMinimum;
    private float mMaximum;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * The label text of a value, through the formatter when one is set.
     */
    public String getFormattedLabel(float value) {
        return mValueFormatter == null ? String.valueOf(value) : mValueFormatter.getAxisLabel(value, this);
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinimum(float min) {
        mCustomMinimum = true;
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = true;
        mMaximum = max;
    }

    /**
     * The set minimum, or dataMin while none is set.
     */
    public float getAxisMinimum(float dataMin) {
        return mCustomMinimum ? mMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return mCustomMaximum ? mMaximum : dataMax;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setGridColor(int color) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setGranularity(float granularity) {
    }

    public void setCenterAxisLabels(boolean enabled) {
    }
}
