/*
 * Formats a chart value given as a fraction as a whole-number percentage. It multiplies by 100,
 * appends "%", and left-pads short results with spaces so they line up.
 */
package com.github.taltenix.rncharts.formatters;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class CustomPercentFormatter extends ValueFormatter {

    private DecimalFormat mFormat;

    public CustomPercentFormatter(String pattern) {
        mFormat = new DecimalFormat(pattern);
    }

    public CustomPercentFormatter() {
    mFormat = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {
      String formatValue = mFormat.format(value*100)+"%" ;

      String prefix = "      ";

      try {
        // For 0.05, "5%" has length 2, which gives (4-2)*1.5 = 3 spaces. Above four characters the
        // length goes negative, substring throws, and the text stays unpadded.
        int prefixLength = (int)((4-formatValue.length())*1.5);
        formatValue = prefix.substring(0,prefixLength)+formatValue;
      } catch (Exception e) {
      }

      return formatValue;
    }
}
