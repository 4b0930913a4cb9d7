// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * Y labels and the zero line are not drawn by this stand-in; the axis gives the y range and holds
 * the limit lines.
 */
public class YAxis extends AxisBase {

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }
}
