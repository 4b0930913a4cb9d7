/*
 * Wraps one MPAndroidChart LineChart: the constructor strips it to a bare plot, and later calls
 * load data and style the axes. Each showLineChart overload first resets the axis minimums through
 * initLineChart. It then builds one or more LineDataSet objects, styles them through
 * initLineDataSet and passes a LineData to the chart. The axis, limit-line and description setters
 * change the same shared axis objects and then invalidate the chart. initLineDataSet clears the
 * left-axis limit lines, so limit lines only survive if they are added after the data is shown.
 */
package com.bradelor.android.manager;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChartManager {

    /**
     * The chart and its three axis objects are fetched once in the constructor, and every later
     * method changes these same axis instances.
     */
    private LineChart mLineChart;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;

    /**
     * Zero viewport offsets let the plot fill the whole view with no margin for labels. Colour 0
     * is fully transparent, so grid and axis lines stay invisible even if they are enabled later.
     */
    public LineChartManager(LineChart lineChart) {
        this.mLineChart = lineChart;
        leftAxis = lineChart.getAxisLeft();
        rightAxis = mLineChart.getAxisRight();
        xAxis = mLineChart.getXAxis();
        mLineChart.setDrawBorders(false);
        mLineChart.setViewPortOffsets(0, 0, 0, 0);
        rightAxis.setEnabled(false);
        leftAxis.setDrawLabels(false);
        mLineChart.setDrawGridBackground(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(0);
        leftAxis.setAxisLineColor(0);

        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(0);
        xAxis.setAxisLineColor(0);
        xAxis.setAvoidFirstLastClipping(true);
        Legend legend = mLineChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Only the x axis is hidden; the left axis keeps its hidden labels and can still carry limit
     * lines.
     */
    public void hideAxis() {
        xAxis.setEnabled(false);
    }

    /**
     * Touch and drag follow the flag, while scaling is always disabled, even when enable is true.
     */
    public void setTouchEnabled(boolean enable) {
        mLineChart.setTouchEnabled(enable);
        mLineChart.setDragEnabled(enable);
        mLineChart.setScaleEnabled(false);
    }

    /**
     * Called at the start of each showLineChart overload, so a minimum set earlier through
     * setYAxis or setXAxis is reset to 0; call those setters after showing data. Granularity 1
     * keeps x labels at whole-unit steps.
     */
    private void initLineChart(){
        //设置x坐标轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1f);

        //设置y坐标轴
        leftAxis.setAxisMinimum(0);
        rightAxis.setAxisMinimum(0);
    }

    /**
     * Applies the shared line style, and mode decides whether the area under the line is filled.
     * It sets HORIZONTAL_BEZIER, so callers wanting another curve must call setMode afterwards. It
     * also removes every left-axis limit line.
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, boolean mode) {
        lineDataSet.setDrawCircles(false);
        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(1f);

        lineDataSet.setDrawFilled(mode);
        lineDataSet.setFormLineWidth(1f);

        lineDataSet.setFormSize(15.f);

        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // Remove all limit lines
        leftAxis.removeAllLimitLines();
    }

    /**
     * Builds one filled series from parallel lists, keeping only pairs where both x and y are
     * non-null and strictly positive. For x [1, 2, 0] and y [5, null, 3], only (1, 5) is plotted.
     * valueList must be at least as long as dateList, or get(i) throws.
     */
    public void showLineChart(List<Float> dateList, List<Float> valueList, int fillColor, int
            color) {
        initLineChart();

        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < dateList.size(); i++) {
            if(dateList.get(i) != null && dateList.get(i) > 0) {
                if (valueList.get(i) != null && valueList.get(i) > 0) {
                    entries.add(new Entry(dateList.get(i), valueList.get(i)));
                }
            }
        }

        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawHighlightIndicators(true);
        lineDataSet.setHighLightColor(color);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setFillColor(fillColor);
        // Alpha 26 out of 255 makes the fill about ten percent opaque.
        lineDataSet.setFillAlpha(26);
        lineDataSet.setDrawValues(false);

        initLineDataSet(lineDataSet, color, true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);

        //设置实例
        xAxis.setLabelCount(dateList.size(), true);
        mLineChart.setData(lineData);
    }

    /**
     * Takes ready-made entries and a drawable fill; no filtering is done, so the entries are
     * plotted as given.
     */
    public void showLineChart(ArrayList<Entry> entries, int xAxisLabelCount, Drawable
            fillDrawable, int color) {
        initLineChart();
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawHighlightIndicators(true);
        lineDataSet.setHighLightColor(color);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setFillDrawable(fillDrawable);
        lineDataSet.setFillAlpha(26);
        lineDataSet.setDrawValues(false);

        initLineDataSet(lineDataSet, color, true);
        // Must come after initLineDataSet, which would otherwise leave the bezier mode in place.
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);

        //设置实例
        xAxis.setLabelCount(xAxisLabelCount, true);
        mLineChart.setData(lineData);
    }

    /**
     * Builds one filled series per colour. colorList.size() sets the series count, so both data
     * lists need at least that many inner lists, and each series uses only as many points as its
     * shorter x or y list.
     */
    public void showLineChart(List<List<Float>> xAxisDataList, List<List<Float>>
    yAxisDataList, List<Integer> colorList, int fillAlpha) {
        initLineChart();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < colorList.size(); i++) {
            List<Float> xAxisDataTmpList = xAxisDataList.get(i);
            List<Float> yAxisDataTmpList = yAxisDataList.get(i);
            ArrayList<Entry> entries = new ArrayList<Entry>();
            int count = Math.min(xAxisDataTmpList.size(), yAxisDataTmpList.size());
            for (int j = 0; j < count; j++) {
                entries.add(new Entry(xAxisDataTmpList.get(j), yAxisDataTmpList.get(j)));
            }

            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.setDrawFilled(true);
            // The fill formatter returns 0, so each area is filled down to y = 0 rather than to
            // the axis minimum.
            lineDataSet.setFillFormatter((dataSet, dataProvider) -> 0);
            lineDataSet.setFillColor(colorList.get(i));
            lineDataSet.setFillAlpha(fillAlpha);
            lineDataSet.setDrawValues(false);

            initLineDataSet(lineDataSet, colorList.get(i), true);
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);

            dataSets.add(lineDataSet);
        }

        LineData lineData = new LineData(dataSets);

        //设置实例
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawTopYLabelEntry(false);
        // The label count is the number of series, not points: three series give three forced x
        // labels.
        xAxis.setLabelCount(xAxisDataList.size(), true);
        mLineChart.setData(lineData);
    }

    /**
     * y轴范围
     *
     * @param max 最大值
     * @param min 其实最小值
     */
    public void setYAxis(float max, float min, int labelCount) {
        // An inverted range is ignored without notice, while max equal to min is accepted.
        if (max < min) {
            return;
        }
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labelCount, false);

        // The right axis gets the same range and label count as the left, although the constructor
        // disables it.
        rightAxis.setAxisMaximum(max);
        rightAxis.setAxisMinimum(min);
        rightAxis.setLabelCount(labelCount, false);

        mLineChart.invalidate();
    }

    /**
     * @param max       最大值
     * @param min       最小值
     * @param labelCount  坐标点个数
     * @param formatter 自定义格式
     * @param color     颜色
     */
    public void setXAxis(float max, float min, int labelCount, ValueFormatter
            formatter, int color) {
        // Uses BOTTOM_INSIDE, which draws the labels inside the zero-offset plot area.
        setXAxis(max, min, labelCount, formatter, color, XAxis.XAxisPosition.BOTTOM_INSIDE);
    }

    public void setXAxis(float max, float min, int labelCount, ValueFormatter formatter,
            int color, XAxis.XAxisPosition position) {
        xAxis.setPosition(position);
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        // A forced count puts labels at min, max and evenly between them: with min 0, max 10 and
        // count 3 they fall at 0, 5 and 10.
        xAxis.setLabelCount(labelCount, true);
        xAxis.setValueFormatter(formatter);
        xAxis.setTextColor(color);

        mLineChart.invalidate();
    }

    /**
     * 画限制线
     *
     * @param high 限制线的值
     * @param name 限制线的名称
     */
    public void setHighestLimitLine(float high, String name, int color, int textColor, LimitLine.LimitLabelPosition limitLabelPosition) {
        // A null name is replaced by a default label, and a null position keeps the LimitLine
        // default.
        if (name == null) {
            name = "高限制线";
        }
        LimitLine highLimit = new LimitLine(high, name);
        highLimit.setLineWidth(1f);
        highLimit.setTextSize(10f);
        highLimit.setLineColor(color);
        highLimit.setTextColor(textColor);
        if (limitLabelPosition != null) {
            highLimit.setLabelPosition(limitLabelPosition);
        }
        // Dash segments are 8 long with gaps of 4 and zero phase.
        highLimit.enableDashedLine(8f, 4f, 0f);
        leftAxis.addLimitLine(highLimit);
        mLineChart.invalidate();
    }

    /**
     * Draws label text only: zero width and a transparent line leave just the text at value high.
     * The given position is applied without a null check.
     */
    public void setLimitLineWithPosition(float high, String name, int textColor, LimitLine.LimitLabelPosition limitLabelPosition) {
        if (name == null) {
            name = "";
        }
        LimitLine highLimit = new LimitLine(high, name);
        highLimit.setLineWidth(0f);
        highLimit.setLineColor(android.graphics.Color.TRANSPARENT);
        highLimit.setTextSize(8f);
        highLimit.setTextColor(textColor);
        highLimit.setLabelPosition(limitLabelPosition);
        leftAxis.addLimitLine(highLimit);
        mLineChart.invalidate();
    }

    /**
     * Both limit-line setters add to the left axis, so repeated calls stack lines until the next
     * showLineChart clears them.
     */
    public void setLowestLimitLine(float low, String name, int color, int textColor, LimitLine.LimitLabelPosition limitLabelPosition) {
        if (name == null) {
            name = "低限制线";
        }
        LimitLine lowLimit = new LimitLine(low, name);
        lowLimit.setLineWidth(1f);
        lowLimit.setTextSize(10f);
        lowLimit.setLineColor(color);
        lowLimit.setTextColor(textColor);
        if (limitLabelPosition != null) {
            lowLimit.setLabelPosition(limitLabelPosition);
        }
        lowLimit.enableDashedLine(8f, 4f, 0f);
        leftAxis.addLimitLine(lowLimit);
        mLineChart.invalidate();
    }

    /**
     * 设置描述
     */
    public void setDescription(String str) {
        // A new Description replaces the previous one on each call.
        Description description = new Description();
        description.setText(str);
        mLineChart.setDescription(description);
        mLineChart.invalidate();
    }
}
