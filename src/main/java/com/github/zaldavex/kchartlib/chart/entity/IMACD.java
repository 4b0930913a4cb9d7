/*
 * Supplies the DIF, DEA and MACD values of one point as doubles.
 */
package com.github.zaldavex.kchartlib.chart.entity;

public interface IMACD {
    double getDif();

    double getDea();

    double getMacd();
}
