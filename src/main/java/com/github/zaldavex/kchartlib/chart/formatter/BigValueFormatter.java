/*
 * Formats a value with two decimals plus a unit suffix. It divides by the largest threshold the
 * value strictly exceeds.
 */
package com.github.zaldavex.kchartlib.chart.formatter;

import com.github.zaldavex.kchartlib.chart.base.IValueFormatter;

import java.util.Locale;

/**
 * y轴格式化,格式化大数值
 */
public class BigValueFormatter implements IValueFormatter{

    private int[] values={10000,1000000,100000000};
    private String[] units={"万","百万","亿"};

    @Override
    public String format(double value) {
        String unit="";
        // Thresholds are tried from the largest down: 2,500,000 exceeds 1,000,000, giving
        // "2.50百万". Exactly 10,000 or any negative value gets no unit.
        for (int i = values.length-1; i >=0 ; i--) {
            if(value>values[i]){
                value=value/values[i];
                unit=units[i];
                break;
            }
        }
        // The value is narrowed to float, and the default locale may choose the decimal separator.
        return String.format(Locale.getDefault(),"%.2f",(float) value)+unit;
    }
}
