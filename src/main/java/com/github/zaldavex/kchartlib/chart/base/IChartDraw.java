/*
 * Contract for a chart layer: draw the segment between a previous and a current point at two x
 * positions, draw its value text, give a point's max and min values, and supply a formatter.
 */
package com.github.zaldavex.kchartlib.chart.base;

import android.graphics.Canvas;

import com.github.zaldavex.kchartlib.chart.BaseKChartView;

/**
 * 图表实现接口
 */
public interface IChartDraw<T>{

    void drawTranslated(T lastPoint, T curPoint, float lastX, float curX,
                        Canvas canvas, BaseKChartView view, int position);

    void drawText(Canvas canvas, BaseKChartView view,int position,float x, float y);
    double getMaxValue(T point);
    double getMinValue(T point);
    IValueFormatter getValueFormatter();

}
