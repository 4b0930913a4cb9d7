/*
 * Supplies the K, D and J values of one point as doubles.
 */
package com.github.zaldavex.kchartlib.chart.entity;

public interface IKDJ {
    double getK();

    double getD();

    double getJ();
}
