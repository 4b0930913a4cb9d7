// Stand-in for the k-line chart library (absent from the tree and not served here): only the members this app calls.
package com.github.zaldavex.kchartlib.chart.base;

import java.util.Date;

/**
 * Turns the time of a point into its label text.
 */
public interface IDateTimeFormatter {
    String format(Date date);
}
