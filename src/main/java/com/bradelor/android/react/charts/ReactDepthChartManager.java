/*
 * Exposes ReactDepthChart to React Native as DepthChartView and keeps a reference to the most
 * recently created instance.
 */
package com.bradelor.android.react.charts;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ReactDepthChartManager extends SimpleViewManager<ReactDepthChart> {

    private ReactDepthChart mChart = null;

    @Override
    public ReactDepthChart createViewInstance(ThemedReactContext themedReactContext) {
        // Creating a new chart hides the previous one with GONE, so only the newest stays visible.
        if (mChart != null) {
            mChart.setVisibility(View.GONE);
        }
        mChart = new ReactDepthChart(themedReactContext);
        return mChart;
    }

    @ReactProp(name = "data")
    public void setData(ReactDepthChart chart, ReadableMap obj) {
        // The map contents are not read; each data prop update just calls showDepthChart.
        chart.showDepthChart();
    }

    @Override
    public String getName() {
        return "DepthChartView";
    }
}
