/*
 * Implemented by ValueFormatter and BigValueFormatter, which turn a double into display text.
 */
package com.github.zaldavex.kchartlib.chart.base;

/**
 * y轴值格式化
 */
public interface IValueFormatter {
    String format(double value);
}
