/*
 * Draws small 24-hour price sparklines for coins into bitmaps, both for widget rows (RemoteViews)
 * and for ordinary ImageViews. A load first checks a two-part cache: a marker string in
 * CacheManager with a five-minute lifetime, and the bitmap itself in ImageCacheManager's memory
 * LRU. Only when either part is missing does fetchCoinChartImage post one signed request for all
 * uncached codes; createChartBitmap then renders each series on one reused LineChart and stores
 * the results. mFetching keeps a single request in flight unless a call forces another.
 * mProductCodes records the codes seen so far, so settingUpdated can drop their images when colors
 * change. createInstance must run, after CoinResource is available, before getInstance returns
 * anything but null.
 */
package com.bradelor.android.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.provider.WatchlistWidgetProvider;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [PERF] Manager for chart images drawn for all coins in one request
 * [注意事项]
 *     1 如果曲线抖动，需要进一步调整maxDiff，目前是maxDiff * 1.05
 */
public class ChartImageManager {
    /**
     * Shared instance; it stays null until createInstance runs.
     */
    private static ChartImageManager instance = null;
    private static final String LOG_TAG = "COIN_CHART_IMAGE";

    /* create */
    private ChartImageManager()
    {}
    public static ChartImageManager getInstance() {
        return instance;
    }
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new ChartImageManager();
        }
        // init runs on every call, so a later call replaces the context and re-reads sizes and
        // colors even when the instance already exists.
        instance.init(context);
    }

    /* init */
    private void init(Context context) {
        mContext = context;

        // This pixel size is used by every rendered chart and by the empty placeholder bitmap.
        mChartWidth = context.getResources().getDimensionPixelSize(R.dimen.coin_jinja_chart_image_width);
        mChartHeight = context.getResources().getDimensionPixelSize(R.dimen.coin_jinja_chart_image_height);

        // Gray is the theme's secondary text color. It is used in app views for runs that sit
        // exactly at the opening price.
        mGrayColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_secondary);
        mRiseColor = CoinResource.getInstance().getRiseColor();
        mFallColor = CoinResource.getInstance().getFallColor();

        // A transparent bitmap of chart size. It is stored for coins whose series cannot be drawn,
        // so they count as cached until their marker expires.
        mEmptyChartBitmap = getDrawingCache(null);
    }

    /* setting updated */
    public void settingUpdated() {
        mGrayColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_secondary);
        mRiseColor = CoinResource.getInstance().getRiseColor();
        mFallColor = CoinResource.getInstance().getFallColor();

        // Drops both cache entries of every code seen so far, so the next load redraws them in the
        // new colors. The loop iterates a copy, and a failure on any one code is ignored.
        if (mProductCodes != null) {
            List<String> codes = new ArrayList<String>(mProductCodes);
            for (String productCode : codes) {
                try
                {
                    String cacheKey = String.format(KEY_COIN_CHART_IMAGE, productCode);
                    CacheManager.getInstance().remove(cacheKey);
                    ImageCacheManager.getInstance().remove(cacheKey);
                }
                catch (Exception e) {
                }
            }
        }

        // An empty list also makes the next fetchCoinChartImage re-read the rise and fall colors.
        mProductCodes = new ArrayList<String>();
    }

    /* load coin chart image (widget) */
    void loadCoinChartImage(RemoteViews remoteViews, int viewId, CoinData pair) {
        if (pair != null && !TextUtils.isEmpty(pair.productCode)) {
            String productCode = pair.productCode;
            // A hit needs both the file marker and the memory bitmap; loadFromCache checks both.
            Bitmap imagePrev = loadFromCache(String.format(KEY_COIN_CHART_IMAGE, productCode));
            if (imagePrev != null) {
                remoteViews.setImageViewBitmap(viewId, imagePrev);
            }
            else {
                List<String> productCodes = new ArrayList<String>();
                productCodes.add(productCode);

                // The request is forced, so it runs even while another request is in flight. The
                // widget flag selects the fixed light gray.
                fetchCoinChartImage(productCodes, true, true, new PriceChartsResponseHandler() {
                    @Override
                    public void onPriceChartsFetched(Bitmap chartImage) {
                        if (chartImage != null) {
                            remoteViews.setImageViewBitmap(viewId, chartImage);
                            // The launcher already holds this row: reload the list, now from the cache.
                            WatchlistWidgetProvider.notifyDataChanged(mContext);
                        }
                    }
                });
            }
        }
    }

    /* load coin chart image (view) */
    void loadCoinChartImage(ImageView imageView, CoinData pair, boolean fetching) {
        if (imageView != null && pair != null && !TextUtils.isEmpty(pair.productCode)) {
            String productCode = pair.productCode;
            Bitmap imagePrev = loadFromCache(String.format(KEY_COIN_CHART_IMAGE, productCode));
            if (imagePrev != null) {
                imageView.setBackground(new BitmapDrawable(mContext.getResources(), imagePrev));
            }
            else {
                // Clears any image left on the view before a fetch has finished.
                imageView.setBackground(null);

                // With fetching false, a miss just leaves the background empty.
                if (fetching) {
                    List<String> productCodes = new ArrayList<String>();
                    productCodes.add(productCode);

                    fetchCoinChartImage(productCodes, true, false, new PriceChartsResponseHandler() {
                        @Override
                        public void onPriceChartsFetched(Bitmap chartImage) {
                            if (chartImage != null) {
                                imageView.setBackground(new BitmapDrawable(mContext.getResources(), chartImage));
                            }
                        }
                    });
                }
            }
        }
    }

    /* load coin chart image */
    public interface PriceChartsResponseHandler {
        /**
         * Receives the last chart drawn in the batch, the empty placeholder if none could be
         * drawn, or null when the response is unusable. It is not called when the request fails.
         */
        void onPriceChartsFetched(Bitmap chartImage);
    }
    /**
     * Records the codes as seen, collects those without a cached chart, and posts one request that
     * covers them all. forceFlag lets a call bypass the in-flight check; widgetFlag picks the gray
     * used in drawing.
     */
    public void fetchCoinChartImage(List<String> productCodes, boolean forceFlag, boolean widgetFlag, PriceChartsResponseHandler handler) {
        if (productCodes == null || productCodes.size() == 0) {
            return;
        }

        // product codes(previous + new)
        if (mProductCodes == null) {
            mProductCodes = new ArrayList<String>();
        }

        // color ( only one time to consume color setting)
        if (mProductCodes.size() == 0) {
            // Colors are re-read only while the seen list is empty, that is on first use or after
            // settingUpdated has reset it.
            mRiseColor = CoinResource.getInstance().getRiseColor();
            mFallColor = CoinResource.getInstance().getFallColor();
        }

        // loop coins add to request
        JSONArray codes = new JSONArray();
        List<String> coinCodes = new ArrayList<String>();
        for (String code : productCodes) {
            // coinCodes gathers the new codes without duplicates; the older seen codes are
            // appended after them below, so the newest come first.
            if (!mProductCodes.contains(code) && !coinCodes.contains(code)) {
                coinCodes.add(code);
            }

            // Every code without a cached chart is requested, whether or not it was seen before,
            // because the markers expire after five minutes.
            if (loadFromCache(String.format(KEY_COIN_CHART_IMAGE, code)) == null) {
                codes.put(code);
            }
        }
        coinCodes.addAll(mProductCodes);
        mProductCodes = coinCodes;
        // When every chart is already cached, nothing is requested, but the seen list has still
        // been updated.
        if (codes.length() == 0) return;

        // skip
        if (mFetching && forceFlag == false) {
            showDebugLog("skip: " + codes.toString());
            return;
        }
        mFetching = true;

        // fetch
        showDebugLog("fetch: " + codes.toString());
        // Times are Unix seconds for a 24-hour window ending now. unit is one sixtieth of that
        // window: 86400 / 60 = 1440.
        final long end = new Date().getTime() / 1000;
        final long start = end - 24 * 60 * 60;
        final long unit = (end - start) / 60;
        final long startedAt = System.currentTimeMillis();
        // The request starts from the main thread's looper. mFetching is already set at this
        // point, so it is cleared on success, on failure, and when building the request fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    JSONObject params = new JSONObject();
                    params.put("product_codes", codes);
                    params.put("start", start);
                    params.put("end", end);
                    params.put("unit", unit);
                    APIClient.postSignatureRequest("/api/coin-chart-v2/price_charts", null, params.toString(), "application/json", new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // The drawing receives a start that is unit / 30 = 48 seconds earlier
                            // than the requested start.
                            Bitmap chartImage = createChartBitmap(response, codes, start - unit / 30, end, startedAt, widgetFlag);
                            if (handler != null) {
                                handler.onPriceChartsFetched(chartImage);
                            }

                            mFetching = false;
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            // Cleared before delegating, so a failed request does not block later
                            // unforced fetches.
                            mFetching = false;
                            super.onFailure(error, responseString);
                        }
                    });
                }
                catch (JSONException | UnsupportedEncodingException e) {
                    mFetching = false;
                }
            }
        });
    }

    /**
     * Parses the response and renders one bitmap per requested code, caching each one. It returns
     * the last chart drawn, the empty placeholder when none could be drawn, or null for a failed
     * or empty response. If a JSON error happens partway through, the charts already cached stay,
     * and the last one drawn so far is returned.
     */
    private Bitmap createChartBitmap(String response, JSONArray codes, long start, long end, long startedAt, boolean widgetFlag) {
        Bitmap lastImagePrev = null;

        try
        {
            int codeLength = codes.length();
            JSONObject results = new JSONObject(response);
            if (results.optBoolean("success", false) == false || results.has("data") == false || codeLength == 0) {
                return null;
            }

            // create LineChart
            long requestedAt = System.currentTimeMillis();
            JSONObject data = results.getJSONObject("data");
            // One LineChart, sized to the bitmap, is created per response and redrawn for each
            // code in turn.
            LineChart chartView = new LineChart(mContext);
            chartView.setLayoutParams(new ViewGroup.LayoutParams(mChartWidth, mChartHeight));

            LineChartManager chartManager = new LineChartManager(chartView);
            prepareLineChart(chartManager, chartView);

            // loop every coin
            for (int i = 0 ; i < codeLength; i++) {
                String productCode = codes.getString(i);

                // create bitmap
                String cacheKey = String.format(KEY_COIN_CHART_IMAGE, productCode);
                // A code missing from data gives a null series; calcFirstValue turns that into 0,
                // which leads to the empty placeholder.
                JSONArray series = data.optJSONArray(productCode);
                float first = calcFirstValue(series);
                // The first positive price becomes the baseline. With no positive price, or fewer
                // than two points, no chart is drawn.
                Bitmap imagePrev = (first > 0) ? loadFromChartData(chartManager, chartView, calcValues(series, first), first, start, end, widgetFlag) : null;
                if (imagePrev != null) {
                    ImageCacheManager.getInstance().put(cacheKey, imagePrev); // memory cache
                    // Stores the marker "cached" with a five-minute lifetime. loadFromCache treats
                    // the marker's presence as the freshness check for the memory bitmap.
                    CacheManager.getInstance().put(cacheKey, CACHE_VALUE, CACHE_TIMEOUT); // file cache
                    lastImagePrev = imagePrev;
                }
                else {
                    // Coins that cannot be drawn still get both entries, so they count as cached
                    // for five minutes and are not requested again.
                    ImageCacheManager.getInstance().put(cacheKey, mEmptyChartBitmap); // memory cache
                    CacheManager.getInstance().put(cacheKey, CACHE_VALUE, CACHE_TIMEOUT); // file cache
                }
            }

            Bitmap lastImageFinal = (lastImagePrev == null) ? mEmptyChartBitmap : lastImagePrev;
            showDebugLog("cost(" + codes.length() + "): " + (requestedAt - startedAt) + "(ms) + " + (System.currentTimeMillis() - requestedAt) + "(ms)");
            return lastImageFinal;
        }
        catch (JSONException e) {
            return lastImagePrev;
        }
    }

    /**
     * Scans [time, price] pairs for the first price above zero. A series with 0 or 1 entries, or
     * with no positive price, returns 0, which callers treat as no chart. Example:
     * [[t0,0],[t1,5.2],[t2,5.3]] gives 5.2.
     */
    private float calcFirstValue(JSONArray array) throws JSONException {
        float firstValue = 0.0f;
        int totalCount = (array != null) ? array.length() : 0;
        if (totalCount > 1) {
            for (int i = 0; i < totalCount; i++) {
                JSONArray values = array.getJSONArray(i);
                float value = (float) values.optDouble(1, 0.0f);
                if (value > 0) {
                    firstValue = value;
                    break;
                }
            }
        }

        return firstValue;
    }

    /**
     * Splits a series into runs that stay above, at or below firstValue. Each run is a map of x
     * (time) and y (price minus firstValue) lists, so it can take its own color. At each change of
     * side, a point at y = 0 halfway in time ends the old run and starts the new one, joining them
     * at the baseline. Example with firstValue 100 and prices 100, 102, 99 at t0, t1, t2: runs
     * [(t0,0),(m1,0)], [(m1,0),(t1,2),(m2,0)] and [(m2,0),(t2,-1)], where m1=(t0+t1)/2 and
     * m2=(t1+t2)/2.
     */
    private List<HashMap<String, List<Float>>> calcValues(JSONArray array, float firstValue) throws JSONException {
        List<HashMap<String, List<Float>>> valuesSet = new ArrayList<HashMap<String, List<Float>>>();
        int totalCount = array.length();
        if (totalCount > 1) {
            HashMap<String, List<Float>> values = initDataSet();
            valuesSet.add(values);

            // timePrev starts from the first entry's time, even if that entry's price is skipped
            // below.
            float timePrev = (float) array.getJSONArray(0).optDouble(0, 0.0f);
            int typePrev = 0; // -1: fall, 0: ground, 1: rise
            for (int i = 0; i < totalCount; i++) {
                JSONArray chartData = array.getJSONArray(i);
                float time = (float) chartData.optDouble(0, 0.0f); // current time
                float value = (float) chartData.optDouble(1, 0.0f); // current value
                // Pairs with a zero or missing price are skipped entirely, so they neither change
                // the run nor move timePrev.
                if (value > 0) {
                    // value > firstValue : rise
                    // value = firstValue : ground
                    // value < firstValue : fall
                    int typeCurrent = (value - firstValue == 0) ? 0 : ((value - firstValue > 0) ? 1 : -1);
                    if (typePrev != typeCurrent) {
                        // add one more point
                        // 比如从rise到fall，就要额外增加一个transition的点，为其在两group都支持
                        float timeTransition = (timePrev + time) / 2;
                        values.get("x").add(timeTransition);
                        values.get("y").add(0.0f);

                        // new values to draw color
                        typePrev = typeCurrent;
                        values = initDataSet();
                        valuesSet.add(values);
                        values.get("x").add(timeTransition);
                        values.get("y").add(0.0f);
                    }

                    // current point
                    values.get("x").add(time);
                    values.get("y").add(value - (float) firstValue);

                    timePrev = time;
                }
            }
        }

        return valuesSet;
    }

    private HashMap<String, List<Float>> initDataSet() {
        HashMap<String, List<Float>> values = new HashMap<String, List<Float>>();
        values.put("x", new ArrayList<Float>());
        values.put("y", new ArrayList<Float>());
        return values;
    }

    // Bitmap from file cache(fake) + Bitmap from memory cache
    private Bitmap loadFromCache(String key) {
        // The marker has a lifetime, so its absence means the memory bitmap is stale or absent.
        // The memory entry is then removed so the two caches agree.
        if (!TextUtils.isEmpty(CacheManager.getInstance().get(key))) {
            // This can still be null when the LRU has evicted the bitmap while the marker remains;
            // callers then fetch again.
            return ImageCacheManager.getInstance().get(key);
        }

        // delete memory cache
        try {
            ImageCacheManager.getInstance().remove(key);
        } catch (Exception e) {
        }

        return null;
    }

    // Bitmap from chart data
    private Bitmap loadFromChartData(LineChartManager chartManager, LineChart chartView, List<HashMap<String, List<Float>>> valuesSet, float firstValue, long start, long end, boolean widgetFlag) {
        // Flattens the runs into parallel x, y and color lists and scales the y axis symmetrically
        // around 0, so rises and falls share one scale. It then draws on the shared chart and
        // snapshots it. Widget rows use a fixed light-theme gray instead of the theme gray. Any
        // failure is logged and gives null.
        try {
            List<List<Float>> xData = new ArrayList<List<Float>>();
            List<List<Float>> yData = new ArrayList<List<Float>>();
            List<Integer> yColors = new ArrayList<Integer>();

            // widget使用固定的次要文字颜色
            int grayColor = widgetFlag ? ContextCompat.getColor(mContext, R.color.coin_jinja_text_secondary_light) : mGrayColor;

            // maxDiff ends as the largest absolute distance from the baseline over all runs.
            float maxDiff = 0.0f;
            for (HashMap<String, List<Float>> values : valuesSet) {
                xData.add(values.get("x"));
                yData.add(values.get("y"));

                // maxDiff
                for (Float diff : values.get("y")) {
                    if (Math.abs(diff) > maxDiff) {
                        maxDiff = Math.abs(diff);
                    }
                }

                // color: decided by the second (or only) value compared with 0
                yColors.add(calcLineChartColor(values.get("y"), grayColor));
            }

            // 最小幅度为firstValue的2%，避免微小波动被放大
            float miniDiffRate = 0.02f; // 1 / 50
            // Example: firstValue 100 gives miniDiff 2. If prices moved by only 1.5, maxDiff
            // becomes 2 and the limit 2.1, so a small move does not fill the full height.
            float miniDiff = firstValue * miniDiffRate;
            if (maxDiff < miniDiff) maxDiff = miniDiff;

            // 为避免曲线贴边，在原基础上增加5%距离
            float yAxisLimit = (maxDiff > 0) ? maxDiff * 1.05f : 1.0f;

            // draw
            chartManager.showLineChart(xData, yData, yColors, 13);
            // Passes yAxisLimit and its negative, which keeps the baseline at 0 in the vertical
            // middle.
            chartManager.setYAxis(yAxisLimit, -1.0f * yAxisLimit, 3);
            // The x range is passed as end, then start, in seconds; the formatter blanks every
            // label.
            chartManager.setXAxis(end, start, 2, new ValueFormatter() {
                @Override
                public String getFormattedValue(float v) {
                    return "";
                }
            }, android.R.color.transparent);

            // Takes a snapshot of the chart at the fixed chart size, as a new bitmap for each
            // coin.
            return getDrawingCache(chartView);
        }
        catch (Exception e) {
            LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
        }

        return null;
    }

    /**
     * Picks a run's color from its second y value, or from its only value when the run has one
     * point: above 0 gives rise, below 0 gives fall, anything else gives gray. The second value is
     * used because a run after a crossing begins with the y = 0 join point. In the calcValues
     * example, runs with y [0,2,0] and [0,-1] become rise and fall, and [0,0] stays gray.
     */
    private int calcLineChartColor(List<Float> yData, int grayColor) {
        int defaultedColor = grayColor;
        if (yData != null) {
            if (yData.size() > 1) {
                if (yData.get(1).floatValue() > 0) {
                    defaultedColor = mRiseColor;
                }
                else if (yData.get(1).floatValue() < 0) {
                    defaultedColor = mFallColor;
                }
            }
            else if (yData.size() > 0) {
                if (yData.get(0).floatValue() > 0) {
                    defaultedColor = mRiseColor;
                }
                else if (yData.get(0).floatValue() < 0) {
                    defaultedColor = mFallColor;
                }
            }
        }

        return defaultedColor;
    }

    /**
     * Applied once per response, before any code is drawn, so every chart shares these settings.
     */
    private void prepareLineChart(LineChartManager chartManager, LineChart chartView) {
        chartView.setBackgroundColor(Color.TRANSPARENT);

        // axis
        chartManager.setTouchEnabled(false);
        chartManager.hideAxis();

        // field
        chartManager.setDescription("");
    }

    /**
     * Returns a new ARGB_8888 bitmap of chart size. With a view, the view is laid out at that size
     * and drawn into it; with null, the bitmap is filled with transparent.
     */
    private Bitmap getDrawingCache(View drawingView) {
        Bitmap bitmap = Bitmap.createBitmap(mChartWidth, mChartHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (drawingView != null) {
            drawingView.layout(0, 0, mChartWidth, mChartHeight);
            drawingView.draw(canvas);
        }
        else {
            canvas.drawColor(Color.TRANSPARENT);
        }

        return bitmap;
    }

    private void showDebugLog(String info) {
        LogUtils.debug("COIN_PRICE_CHARTS", info, null);
    }

    /* fields */
    private Context mContext;
    private int mChartWidth;
    private int mChartHeight;
    private Bitmap mEmptyChartBitmap;

    private int mGrayColor;
    private int mRiseColor;
    private int mFallColor;

    private boolean mFetching; // 正在请求接口
    /**
     * Holds the newest unseen codes first. It only grows until settingUpdated replaces it.
     */
    private List<String> mProductCodes; //已经处理过的，避免请求所有的coins

    /* key */
    private static final String KEY_COIN_CHART_IMAGE = "COIN_CHART_IMAGE_%s";

    /* cache (file) */
    private static final String CACHE_VALUE = "cached";
    /**
     * Lifetime in seconds passed to CacheManager.put for the marker.
     */
    private static final int CACHE_TIMEOUT = 300; // 5min
}
