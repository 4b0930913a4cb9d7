/*
 * Supplies three RSI values of one point, numbered one to three.
 */
package com.github.zaldavex.kchartlib.chart.entity;

public interface IRSI {
    double getRsi1();

    double getRsi2();

    double getRsi3();
}
