/*
 * Holds the candles that a BaseKChartAdapter chart draws. It reports their count, the candle at a
 * position, and a Date built from that candle's millisecond timestamp.
 */
package com.bradelor.android.kchart.chart;

import com.github.zaldavex.kchartlib.chart.BaseKChartAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Candles for KChartView, oldest first.
 */
public class KChartAdapter extends BaseKChartAdapter {

    private List<KLineEntity> datas = new ArrayList<>();

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public Date getDate(int position) {
        return new Date(datas.get(position).timestamp);
    }

    /**
     * Replaces all candles and redraws the chart.
     */
    public void setData(List<KLineEntity> data) {
        // The list is stored as given, not copied. notifyDataSetChanged then tells the chart to
        // redraw from it.
        datas = data;
        notifyDataSetChanged();
    }
}
