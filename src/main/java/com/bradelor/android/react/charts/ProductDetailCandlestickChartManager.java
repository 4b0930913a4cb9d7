/*
 * Bridges a native candlestick chart view to React Native as ProductDetailCandlestickChart, with a
 * custom shadow node that sizes it during layout. createShadowNodeInstance parks a shadow node in
 * mShadowNode, and the next view built by createViewInstance takes it, so the pairing depends on
 * the node being created before the view. The data prop is converted to a JSONObject for
 * showDetailChart, and the startUpdate and stopUpdate commands are forwarded to the view.
 */
package com.bradelor.android.react.charts;

import com.bradelor.android.R;
import com.bradelor.android.utils.LogUtils;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.github.taltenix.rncharts.utils.BridgeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailCandlestickChartManager extends BaseViewManager<ProductDetailCandlestickChart, ProductDetailCandlestickChartManager.ProductDetailCandlestickChartShadowNode> {
    /**
     * Command ids exposed through getCommandsMap; receiveCommand switches on the same values, so
     * both must change together.
     */
    private static final int COMMAND_START_UPDATE = 1;
    private static final int COMMAND_STOP_UPDATE = 2;

    /**
     * Shadow node waiting to be claimed by a view, read and written only under this manager's
     * monitor.
     */
    private ProductDetailCandlestickChartShadowNode mShadowNode;

    @Override
    public ProductDetailCandlestickChart createViewInstance(ThemedReactContext themedReactContext) {
        ProductDetailCandlestickChart chart = new ProductDetailCandlestickChart(themedReactContext);
        synchronized (this) {
            // A pending node is attached and then cleared so no second view gets it; a view
            // created with none pending gets no shadow node.
            if (mShadowNode != null) {
                chart.setShadowNode(mShadowNode);
                mShadowNode = null;
            }
        }
        chart.setTag("ProductDetailCandlestickChart");
        return chart;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        LogUtils.debug("React", " View manager getCommandsMap:", null);
        return MapBuilder.of("startUpdate", COMMAND_START_UPDATE, "stopUpdate", COMMAND_STOP_UPDATE);
    }

    @Override
    public void receiveCommand(ProductDetailCandlestickChart view, int commandType, ReadableArray args) {
        Assertions.assertNotNull(view);
        Assertions.assertNotNull(args);
        switch (commandType) {
            case COMMAND_START_UPDATE:
                view.startUpdate();
                break;
            case COMMAND_STOP_UPDATE:
                view.stopUpdate();
                break;
            default:
                // Any other id throws, e.g. 3 gives "Unsupported command 3 received by
                // ProductDetailCandlestickChartManager."
                throw new IllegalArgumentException(String.format("Unsupported command %d received by %s.",
                        commandType,
                        getClass().getSimpleName()));
        }
    }

    @ReactProp(name = "data")
    public void setData(ProductDetailChart chart, ReadableMap obj) {
        JSONObject data = new JSONObject();
        JSONArray timeRange = new JSONArray();

        // A missing or non-numeric start or end becomes 0; getInt reads the number as an int
        // before it widens to long.
        long start = BridgeUtils.validate(obj, ReadableType.Number, "start") ? obj.getInt("start") : 0;
        timeRange.put(start);
        long end = BridgeUtils.validate(obj, ReadableType.Number, "end") ? obj.getInt("end") : 0;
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
        // The chart is left unchanged only when both bounds are 0; start 0 with end 500 still
        // shows, with time_range [0, 500].
        if (start != 0 || end != 0) {
            chart.showDetailChart(data);
        }
    }

    @Override
    public ProductDetailCandlestickChartShadowNode createShadowNodeInstance() {
        ProductDetailCandlestickChartShadowNode node = new ProductDetailCandlestickChartShadowNode();
        synchronized (this) {
            // Only the first node is kept until a view claims it; nodes created while one is
            // pending are returned but never given to a view.
            if (mShadowNode == null) {
                mShadowNode = node;
            }
        }
        return node;
    }

    @Override
    public Class<ProductDetailCandlestickChartShadowNode> getShadowNodeClass() {
        return ProductDetailCandlestickChartShadowNode.class;
    }

    @Override
    public String getName() {
        return "ProductDetailCandlestickChart";
    }

    @Override
    public void updateExtraData(ProductDetailCandlestickChart root, Object extraData) {

    }

    class ProductDetailCandlestickChartShadowNode extends LayoutShadowNode {

        private int mHeight;

        ProductDetailCandlestickChartShadowNode() {
            super();

            setMeasureFunction(mChartMeasureFunction);
        }

        private final YogaMeasureFunction mChartMeasureFunction = new YogaMeasureFunction() {

            @Override
            public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
                int chartHeight;
                // A positive height from setHeight wins, while 0 or less falls back to the
                // dimension resource; width is returned as offered, whatever its mode.
                if (mHeight > 0) {
                    chartHeight = mHeight;
                } else {
                    chartHeight = getThemedContext().getResources().getDimensionPixelOffset(R.dimen.coin_jinja_product_line_chart_height);
                }

                return YogaMeasureOutput.make(width, chartHeight);
            }
        };

        /**
         * Only stores the value, which takes effect at the next measure pass.
         */
        public void setHeight(int height) {
            mHeight = height;
        }
    }

}
