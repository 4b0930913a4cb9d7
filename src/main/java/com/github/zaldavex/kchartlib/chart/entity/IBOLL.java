/*
 * Exposes a point's three band values as doubles, one getter per line.
 */
package com.github.zaldavex.kchartlib.chart.entity;

public interface IBOLL {
    /**
     * 中轨线
     */
    double getMb();

    /**
     * 上轨线
     */
    double getUp();

    /**
     * 下轨线
     */
    double getDn();
}
