/*
 * Supplies a point's open and close prices, volume, and MA5 and MA10 volumes.
 */
package com.github.zaldavex.kchartlib.chart.entity;

public interface IVolume {
    double getOpenPrice();
    double getClosePrice();
    double getVolume();
    double getMA5Volume();
    double getMA10Volume();
}
