/*
 * Registers the chart as the React Native view "ReactPortfolioChart" and passes the data prop to
 * it. Each new instance hides the one this manager created before, and setData forwards only a
 * non-empty points array with a currency.
 */
package com.bradelor.android.react.charts;

import android.text.TextUtils;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.taltenix.rncharts.utils.BridgeUtils;

public class ReactPortfolioChartManager extends SimpleViewManager<ReactPortfolioChart> {

    private ReactPortfolioChart mChart = null;

    @Override
    public String getName() {
        return "ReactPortfolioChart";
    }

    @Override
    public ReactPortfolioChart createViewInstance(ThemedReactContext reactContext) {
        // Only the most recently created chart stays visible; the earlier one is tagged
        // "invisible" and hidden.
        if (mChart != null) {
            mChart.setTag("invisible");
            mChart.setVisibility(View.GONE);
        }
        mChart = new ReactPortfolioChart(reactContext);
        mChart.setTag("PortfolioChart");
        return mChart;
    }

    @ReactProp(name = "data")
    public void setData(ReactPortfolioChart chart, ReadableMap data) {
        String currency = "";
        if (BridgeUtils.validate(data, ReadableType.String, "currency")) {
            currency = data.getString("currency");
        }
        ReadableArray points = null;
        if (BridgeUtils.validate(data, ReadableType.Array, "points")) {
            points = data.getArray("points");
        }

        // Incomplete props make no call at all, so the chart keeps whatever it showed before.
        if (!(points == null || points.size() <= 0 || TextUtils.isEmpty(currency))) {
            chart.showPortfolioChart(currency, points);
        }
    }
}
