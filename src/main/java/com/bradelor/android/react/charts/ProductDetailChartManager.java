/*
 * Bridges a native product detail chart to React Native as ProductDetailChart, converting the data
 * prop into a JSONObject for showDetailChart. Its shadow node measures the view at the offered
 * width and a height read from a dimension resource.
 */
package com.bradelor.android.react.charts;

import com.bradelor.android.R;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.github.taltenix.rncharts.utils.BridgeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailChartManager extends BaseViewManager<ProductDetailChart, ProductDetailChartManager.ProductDetailChartShadowNode> {

    @Override
    public ProductDetailChart createViewInstance(ThemedReactContext themedReactContext) {
        return new ProductDetailChart(themedReactContext);
    }

    @ReactProp(name = "data")
    public void setData(ProductDetailChart chart, ReadableMap obj) {
        JSONObject data = new JSONObject();
        JSONArray timeRange = new JSONArray();

        // Start and end are rounded to the nearest long, e.g. 12.4 becomes 12 and 12.6 becomes 13;
        // a missing or non-numeric value becomes 0.
        long start = BridgeUtils.validate(obj, ReadableType.Number, "start") ? Math.round(obj.getDouble("start")) : 0;
        timeRange.put(start);
        long end = BridgeUtils.validate(obj, ReadableType.Number, "end") ? Math.round(obj.getDouble("end")) : 0;
        timeRange.put(end);

        // A JSONException is ignored, leaving data with only the keys put before the failure.
        try {
            data.put("time_range", timeRange);
            if (BridgeUtils.validate(obj, ReadableType.String, "productCode")) {
                data.put("product_code", obj.getString("productCode"));
            }
            if (BridgeUtils.validate(obj, ReadableType.Number, "volume")) {
                data.put("day_volume", obj.getDouble("volume"));
            }
            if (BridgeUtils.validate(obj, ReadableType.String, "volumeCurrency")) {
                data.put("day_volume_currency", obj.getString("volumeCurrency"));
            }
        } catch (JSONException e) {
            // do nothing
        }
        // showDetailChart is skipped only when both bounds are 0, so a range like [0, 500] is
        // still shown.
        if (start != 0 || end != 0) {
            chart.showDetailChart(data);
        }
    }

    @Override
    public ProductDetailChartShadowNode createShadowNodeInstance() {
        // Each call returns a fresh node; nothing is kept to pair it with a view.
        return new ProductDetailChartShadowNode();
    }

    @Override
    public Class<ProductDetailChartShadowNode> getShadowNodeClass() {
        return ProductDetailChartShadowNode.class;
    }

    @Override
    public String getName() {
        return "ProductDetailChart";
    }

    @Override
    public void updateExtraData(ProductDetailChart root, Object extraData) {
    }

    class ProductDetailChartShadowNode extends LayoutShadowNode {

        ProductDetailChartShadowNode() {
            super();

            setMeasureFunction(mChartMeasureFunction);
        }

        private final YogaMeasureFunction mChartMeasureFunction = new YogaMeasureFunction() {

            @Override
            public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
                // The height is read from resources on each measure, with no per-node override.
                int chartHeight = getThemedContext().getResources().getDimensionPixelOffset(R.dimen.coin_jinja_product_line_chart_height);
                return YogaMeasureOutput.make(width, chartHeight);
            }
        };
    }

}
