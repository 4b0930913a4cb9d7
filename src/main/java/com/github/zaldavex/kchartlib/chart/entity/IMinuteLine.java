/*
 * Supplies one line point: its Date, price, average price and volume.
 */
package com.github.zaldavex.kchartlib.chart.entity;

import java.util.Date;

public interface IMinuteLine {
    Date getDate();
    double getPrice();
    double getAvgPrice();
    double getVolume();
}
