/*
 * Formats a value to two decimal places with no unit, using the default formatting locale.
 */
package com.github.zaldavex.kchartlib.chart.formatter;

import com.github.zaldavex.kchartlib.chart.base.IValueFormatter;

public class ValueFormatter implements IValueFormatter {
    @Override
    public String format(double value) {
        return String.format("%.2f",value);
    }
}
