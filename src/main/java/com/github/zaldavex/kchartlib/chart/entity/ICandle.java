/*
 * Read-only view of one candle: open, close, high and low prices, MA5, MA10 and MA20 prices, and
 * volume.
 */
package com.github.zaldavex.kchartlib.chart.entity;

public interface ICandle {
    double getOpenPrice();
    double getClosePrice();
    double getHighPrice();
    double getLowPrice();
    double getMA5Price();
    double getMA10Price();
    double getMA20Price();
    double getVolume();
}
