/*
 * Formats yen amounts. Values under 10,000 get 円, values are divided by 10,000 for 万円, and divided
 * by 10,000 again for 億円.
 */
package com.github.taltenix.rncharts.formatters;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class VolumeValueFormatter extends ValueFormatter {

    private DecimalFormat mFormat;
    public VolumeValueFormatter(String pattern) {
        mFormat = new DecimalFormat(pattern);
    }

    public VolumeValueFormatter() {
        mFormat = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {
        if (Math.abs(value) < 10000) {
            return mFormat.format(value) + "円";
        } else {
            // For 25,000,000 this gives 2,500, shown as "2,500万円".
            double newValue = value/10000.0;
            if (Math.abs(newValue) < 10000) {
                return mFormat.format(newValue) + "万円";
            }
          // For 300,000,000 this gives 30,000 and then 3, shown as "3億円".
          return mFormat.format(newValue/10000) + "億円";
        }
    }
}
