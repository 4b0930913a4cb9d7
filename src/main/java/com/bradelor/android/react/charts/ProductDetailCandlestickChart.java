/*
 * Shows a product's price history in a React Native view as either a candlestick (k-line) chart or
 * the inherited line chart, and lets the user switch between them. showDetailChart reads the
 * product code, subscribes this view once under a random UUID, and asks the exchange for its
 * k-line intervals. It hands that list to startWithKlinesIntervals, which picks the interval and
 * the chart mode on the UI thread through startRequestChart. Candles arrive either from a one-shot
 * TradeManager.getKlines request followed by a 60-second Timer poll (chart V2 exchanges), or from
 * a candlestick subscription whose pushes come in through updateCandlestick. Both paths parse rows
 * in parseKlinesData and render them in showKlinesChart, sharing mUpdateFlag, mLastKlinesInterval
 * and the timer fields.
 */
package com.bradelor.android.react.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.kchart.DataHelper;
import com.bradelor.android.kchart.chart.KChartAdapter;
import com.bradelor.android.kchart.chart.KLineEntity;
import com.bradelor.android.manager.TradeManager;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.ExchangeUtils;
import com.bradelor.android.utils.FontUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.github.zaldavex.kchartlib.chart.formatter.DateFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailCandlestickChart extends ProductDetailChart {

    /**
     * Layout node that updateHeight resizes; while it is null, every height change is skipped.
     */
    private ProductDetailCandlestickChartManager.ProductDetailCandlestickChartShadowNode mShadowNode;
    /**
     * Skips init and initKChartLayout, so a chart built this way has no adapter, formatters or
     * colors for the k-line layout.
     */
    public ProductDetailCandlestickChart(Context context) {
        super(context);
    }

    public void setShadowNode(ProductDetailCandlestickChartManager.ProductDetailCandlestickChartShadowNode shadowNode) {
        this.mShadowNode = shadowNode;
    }

    /**
     * init must run before initKChartLayout, which uses mReactContext, mKChartLayout and the
     * rise/fall colors; this class assigns none of them itself.
     */
    public ProductDetailCandlestickChart(ThemedReactContext reactContext) {
        this((Context) reactContext);

        init(reactContext);
        initKChartLayout();
    }

    @Override
    protected void initChartSwitch() {
        ImageView chartSwitch = findViewById(R.id.chart_switch);
        // Each tap first stops any polling timer and ignores the tap until showDetailChart has
        // supplied mCoinInfo. It then flips mCandleChart: line mode restores the product time
        // ranges and requests the line chart, while candle mode rebuilds the interval tabs and
        // requests the selected interval. setShowKlines stores the choice, which initKChartLayout
        // reads into mShowKlines for a newly built chart.
        chartSwitch.setOnClickListener(v -> {
            cancelTimer();
            if (mCoinInfo == null) return;
            if (mCandleChart) {
                mCandleChart = false;
                // Called after mCandleChart changes because the computed height depends on the
                // mode.
                updateHeight();
                chartSwitch.setBackgroundResource(ResourcesUtils.getDrawableByTheme(CoinResource.getInstance().getCurrentTheme(), R.attr.icon_switch_linechart));
                ReactNativeSource.getInstance().setShowKlines(false);
                mKChartLayout.setVisibility(GONE);
                mLineChartLayout.setVisibility(VISIBLE);
                if (mCoinInfo != null && mCoinInfo.has("time_range")) {
                    mTimeRange = CoinResource.getInstance().calcProductTimeRange(mCoinInfo.optJSONArray("time_range"));
                } else {
                    mTimeRange = new ArrayList<>();
                }
                requestCoinChart();
            } else {
                mCandleChart = true;
                updateHeight();
                chartSwitch.setBackgroundResource(ResourcesUtils.getDrawableByTheme(CoinResource.getInstance().getCurrentTheme(), R.attr.icon_switch_candlechart));
                ReactNativeSource.getInstance().setShowKlines(true);
                mTimeRange = calcKlinesTabs();
                mLineChartLayout.setVisibility(GONE);
                mKChartLayout.setVisibility(VISIBLE);
                requestKlinesChart(calcKlinesInterval());
            }
            // The parameters button applies only to candles, and the tabs get inset 0 in candle
            // mode and 12 in line mode. Notifying the adapter redraws the tabs from the mTimeRange
            // just replaced.
            findViewById(R.id.chart_params).setVisibility(mCandleChart ? VISIBLE : GONE);
            modifyTabsLayout(0, mCandleChart? 0 : 12);
            mChartTabs.getAdapter().notifyDataSetChanged();
            requestLayout();
        });
        TextView chartParamsView = findViewById(R.id.chart_params);
        chartParamsView.setTypeface(FontUtils.getCustomFont());
        chartParamsView.setText("\uE668");
        // The candlestick settings route opens only in candle mode; in line mode the tap does
        // nothing, and the button is hidden anyway.
        chartParamsView.setOnClickListener(v -> {
            if (mCandleChart) {
                String url = APIClient.getScheme() + "://settings/candlestick/open";
                URLRouter.getInstance().routeUrl(url);
            }
        });
    }

    /**
     * Touch-down position, the origin for the 100-pixel direction test in the touch listener.
     */
    private float mDownX;
    private float mDownY;
    // -1: gesture direction undecided, 0: horizontal, 1: vertical
    private int mScrolling;

    /**
     * Rebuilt from the product code on each showDetailChart; its exchangeCode, productCode and
     * currency feed every request and the volume labels.
     */
    CoinData mCoinData;

    /**
     * Set by showDetailChart and startUpdate, cleared by stopUpdate; while false, pushed candles
     * are ignored and timer ticks return without fetching.
     */
    boolean mUpdateFlag;
    private KChartAdapter mKChartAdapter;
    /**
     * Decimals used for price labels; stays -1 until calcChartScaleIfNeed derives it from the
     * first non-empty parsed data, and this class never recomputes it after that.
     */
    private int mChartScale;
    /**
     * The default locale's grouping separator, stripped by formatValue from labels of values above
     * 100.
     */
    private String mGroupingSeparator;
    private boolean mShowKlines;
    /**
     * mDefaultDateFormat fills KLineEntity.Date while parsing; the Y and D formats label the time
     * axis in showKlinesChart, all in the default locale and time zone.
     */
    private SimpleDateFormat mDefaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat mDateFormatY = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mDateFormatD = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Chosen per exchange in showDetailChart; when true, candles are fetched and polled through
     * TradeManager.getKlines, otherwise they come from the candlestick subscription.
     */
    private boolean mSupportChartV2;
    /**
     * Subscription id for ExchangeUtils; created once in showDetailChart and cleared on detach, so
     * an empty value means this view is not subscribed.
     */
    private String mUuid;
    /**
     * Interval of the latest request; callbacks drop responses for any other interval, and
     * subscribe, unsubscribe and polling all use it.
     */
    String mLastKlinesInterval;

    private void initKChartLayout() {
        // -1 means no scale has been derived yet, so formatValue falls back to 0 or 8 decimals.
        mChartScale = -1;
        mGroupingSeparator = String.valueOf(new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator());

        mShowKlines = ReactNativeSource.getInstance().getShowKlines();

        mKChartAdapter = new KChartAdapter();
        mKChartLayout.setAdapter(mKChartAdapter);
        mKChartLayout.setDateTimeFormatter(new DateFormatter());
        mKChartLayout.setGridRows(4);
        mKChartLayout.setGridColumns(4);
        // Starting label margin, which calcChartScaleIfNeed later resizes to fit a formatted
        // price.
        mKChartLayout.setDefaultMargin(mKChartLayout.dp2px(48));
        mKChartLayout.setValueFormatter(value -> formatValue(value));
        // NaN or infinite gives "-", zero gives "0", and positive values are formatted with the
        // coin currency. A negative value is formatted by its magnitude with a "-" prefix, and if
        // that magnitude formats as "0" the result "-0" collapses to "0".
        mKChartLayout.setVolumeFormatter(volume -> {
            if (Double.isNaN(volume) || Double.isInfinite(volume))
                return "-";

            String volumeString = "0";
            // Before showDetailChart has built mCoinData, the currency is empty.
            String currency = mCoinData == null ? "" : mCoinData.currency;
            if (volume > 0) {
                volumeString = StringUtils.getVolumeString(mReactContext, volume, currency);
            } else if (volume < 0) {
                volumeString = "-" + StringUtils.getVolumeString(mReactContext, -1 * volume, currency);
                if ("-0".equals(volumeString)) {
                    volumeString = "0";
                }
            }
            return volumeString;
        });

        int color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_primary);
        int bgColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level4);

        // The secondary colors keep the text color's RGB and replace its alpha byte with 0x4D; the
        // selector background does the same to the background color with 0xCD.
        mKChartLayout.setChartColors(mColorRise, mColorFall, color, (color & 0x00FFFFFF) | 0x4D000000);

        mKChartLayout.setSelectorColor((color & 0x00FFFFFF) | 0x4D000000, color, (bgColor & 0x00FFFFFF) | 0xCD000000);

        mKChartLayout.setSelectorLabels(mReactContext.getString(R.string.coinjinja_klines_selector_label_h),
                mReactContext.getString(R.string.coinjinja_klines_selector_label_l),
                mReactContext.getString(R.string.coinjinja_klines_selector_label_o),
                mReactContext.getString(R.string.coinjinja_klines_selector_label_c),
                mReactContext.getString(R.string.coinjinja_klines_selector_label_d),
                mReactContext.getString(R.string.coinjinja_klines_selector_label_p),
                mReactContext.getString(R.string.coinjinja_klines_selector_label_v));
    }

    /**
     * With no derived scale, values above 10000 in magnitude get 0 decimals and all others get 8
     * (e.g. 12345.6 gives scale 0 and 0.0123 gives 8). The value is rounded half-up at that scale
     * before formatCurrency. For values over 100, any grouping separator in the text is removed,
     * or a literal comma if the locale has none; negatives never pass that test.
     */
    private String formatValue(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return "-";

        int scale = mChartScale < 0 ? (Math.abs(value) > 10000 ? 0 : 8) : mChartScale;
        String valueString = StringUtils.formatCurrency(new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue(), scale);
        if (value > 100) {
            if (TextUtils.isEmpty(mGroupingSeparator)) {
                valueString = valueString.replaceAll(",", "");
            } else {
                valueString = valueString.replace(mGroupingSeparator, "");
            }
        }
        return valueString;
    }

    private List<String> mKlinesIntervals;
    TimerTask mTimerTask;
    Timer mTimer;

    /**
     * An empty product_code fails the chart before mCoinData is replaced. If TradeManager maps the
     * code to no product, or the interval call fails or throws, an empty interval list is used;
     * calcKlinesInterval then returns -1, which forces line mode.
     */
    @Override
    void showDetailChart(JSONObject coinInfo) {
        mUpdateFlag = true;
        debugChartLog("show klines chart(" + mProductCode + " => " + coinInfo.optString("product_code") + ")");
        mCoinInfo = coinInfo;
        mProductCode = mCoinInfo.optString("product_code");
        if (TextUtils.isEmpty(mProductCode)) {
            onChartFailure();
            return;
        }

        mCoinData = new CoinData(mProductCode);

        // Only the first call subscribes; later products shown in the same view reuse the same id.
        if (TextUtils.isEmpty(mUuid)) {
            mUuid = UUID.randomUUID().toString();
            LogUtils.debug(LOG_TAG, "subscribe(" + mUuid + "/" + mCoinData.productCode + ")", null);
            ExchangeUtils.getInstance().subscribe(mUuid, this);
        }

        // Decided for each product's exchange, so it can change between products in one view.
        mSupportChartV2 = ExchangeUtils.getInstance().supportChartV2(mCoinData.exchangeCode);

        String product = TradeManager.getInstance().calcProduct(mCoinData.productCode);
        if (TextUtils.isEmpty(product)) {
            startWithKlinesIntervals(parseKlinesIntervals("[]"));
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("product", product);
            ExchangeUtils.getInstance().callExchangeAPI(mCoinData.exchangeCode, null, "klineInterval", data.toString(), new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    startWithKlinesIntervals(parseKlinesIntervals(responseString));
                }
                @Override
                public void onFailure(Throwable error, String responseString) {
                    startWithKlinesIntervals(parseKlinesIntervals("[]"));
                }
            });
        } catch (Exception e) {
            startWithKlinesIntervals(parseKlinesIntervals("[]"));
        }
    }

    /**
     * Keeps the non-empty strings in server order, e.g. ["1m","","1h"] gives [1m, 1h]. Malformed
     * JSON is swallowed and yields whatever was collected before the error, possibly an empty
     * list.
     */
    private List<String> parseKlinesIntervals(String klineIntervalJSON) {
        List<String> klinesIntervals = new ArrayList<>();
        try {
            JSONArray klineIntervals = new JSONArray(klineIntervalJSON);
            int size = klineIntervals.length();
            for (int i = 0; i < size; ++i) {
                String klineInterval = klineIntervals.getString(i);
                if (TextUtils.isEmpty(klineInterval)) continue;
                klinesIntervals.add(klineInterval);
            }
        } catch (JSONException e) {}
        return klinesIntervals;
    }

    /**
     * Installs the list and starts the chart on the UI thread before touching any view. With no
     * context or no current activity the result is dropped and no chart is requested.
     */
    private void startWithKlinesIntervals(List<String> klinesIntervals) {
        Activity activity = mReactContext != null? (Activity)mReactContext.getCurrentActivity() : null;
        if (activity != null) activity.runOnUiThread(() -> {
            mKlinesIntervals = klinesIntervals;
            startRequestChart();
        });
    }

    /**
     * Candles are used only when an interval position exists (the saved one or the fallback first
     * one) and the user last chose candles. Otherwise it uses line mode with the product time
     * ranges, but requests the line chart only when time_range has exactly two entries; with any
     * other count the tabs are set up and nothing is loaded.
     */
    private void startRequestChart() {
        int position = calcKlinesInterval();
        mCandleChart = (position >= 0) && mShowKlines;
        final JSONArray timeRange = mCoinInfo.optJSONArray("time_range");
        if (mCandleChart) {
            mTimeRange = calcKlinesTabs();
        } else {
            if (mCoinInfo != null && mCoinInfo.has("time_range")) {
                mTimeRange = CoinResource.getInstance().calcProductTimeRange(mCoinInfo.optJSONArray("time_range"));
            } else {
                mTimeRange = new ArrayList<>();
            }
            findViewById(R.id.chart_switch).setBackgroundResource(ResourcesUtils.getDrawableByTheme(CoinResource.getInstance().getCurrentTheme(), R.attr.icon_switch_linechart));
            findViewById(R.id.chart_params).setVisibility(GONE);
            modifyTabsLayout(0, 12);
        }

        // Runs after the mode is chosen, since the height depends on mCandleChart.
        updateHeight();

        mChartTabs.getAdapter().notifyDataSetChanged();
        setupKlinesChartScroll();

        if (mCandleChart) {
            mLineChartLayout.setVisibility(GONE);
            mKChartLayout.setVisibility(VISIBLE);
            requestKlinesChart(position);
        } else {
            if (timeRange == null || timeRange.length() != 2) return;
            requestCoinChart();
        }
    }

    /**
     * Re-reads the sub-chart positions saved for index 1 and 2 and applies them; only the
     * candle-mode height depends on them.
     */
    public void updateChartParams() {
        mKChartLayout.setChild1Draw(ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(1));
        mKChartLayout.setChild2Draw(ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(2));
        if (mCandleChart) updateHeight();
    }

    /**
     * Height is the line chart height; in candle mode it adds the klines padding plus one
     * sub-chart height for each of sub-charts 1 and 2 whose saved position is non-negative, so
     * both enabled add padding plus two sub heights. Marking the node dirty makes React recompute
     * its layout; exceptions from dirty and requestLayout are swallowed.
     */
    private void updateHeight() {
        if (mShadowNode != null) {
            int height = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_product_line_chart_height);
            if (mCandleChart) {
                height += getResources().getDimensionPixelOffset(R.dimen.coin_jinja_product_klines_padding);
                if (ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(1) >= 0) {
                    height += getResources().getDimensionPixelOffset(R.dimen.coin_jinja_product_sub_chart_height);
                }
                if (ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(2) >= 0) {
                    height += getResources().getDimensionPixelOffset(R.dimen.coin_jinja_product_sub_chart_height);
                }
            }
            mShadowNode.setHeight(height);
            try {
                mShadowNode.dirty();
            } catch (Exception e) {}
            try {
                requestLayout();
            } catch (Exception e) {}
        }
    }

    /**
     * Without V2, it resubscribes only when an id, coin data and a previously requested interval
     * all exist. With V2, the poll restarts with its first fetch one second later.
     */
    public void startUpdate() {
        mUpdateFlag = true;
        LogUtils.debug(LOG_TAG, "Start update", null);
        if (!mSupportChartV2) {
            if (!TextUtils.isEmpty(mUuid) && mCoinData != null && !TextUtils.isEmpty(mLastKlinesInterval)) {
                subscribeCandlestick();
            }
        } else {
            refreshLatestInfo(1000);
        }
    }

    /**
     * The timer is not cancelled here; clearing the flag makes each later tick return early, and
     * pushes are ignored. The candlestick unsubscribe runs only for non-V2 exchanges that had a
     * request.
     */
    public void stopUpdate() {
        mUpdateFlag = false;
        if (!mSupportChartV2 && !TextUtils.isEmpty(mUuid) && mCoinData != null && !TextUtils.isEmpty(mLastKlinesInterval)) {
            ExchangeUtils.getInstance().unsubscribeCandlestick(mUuid, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    if (TextUtils.isEmpty(responseString)) {
                        LogUtils.debug(LOG_TAG, "unsubscribe candlestick(" + mCoinData.productCode + "/" + mLastKlinesInterval + ")", null);
                    } else {
                        LogUtils.warn(LOG_TAG, responseString, null);
                    }
                }
                @Override
                public void onFailure(Throwable error, String responseString) {
                    LogUtils.warn(LOG_TAG, (error != null) ? error.getLocalizedMessage() : responseString, error);
                }
            });
        }
        LogUtils.debug(LOG_TAG, "Stop update", null);
    }

    /**
     * A negative position means no intervals exist, so nothing happens. Scrolling, scaling and
     * long press stay off until showKlinesChart re-enables them. Clearing mRefreshFlag makes the
     * next render reset zoom, scroll and the date formatter for the new interval.
     */
    @Override
    protected void requestKlinesChart(int position) {
        if (position < 0) return;

        refreshTabPosition(position);

        mKChartLayout.setChild1Draw(ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(1));
        mKChartLayout.setChild2Draw(ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(2));

        mChartNoData.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);

        mKChartLayout.setScrollEnable(false);
        mKChartLayout.setScaleEnable(false);
        mKChartLayout.setLongClickable(false);

        // Captured so that a late response for an interval the user has since left, which no
        // longer equals mLastKlinesInterval, is discarded.
        final String requestKlinesInterval = mKlinesInterval;
        mLastKlinesInterval = mKlinesInterval;
        mRefreshFlag = false;

        if (mSupportChartV2) {
            TradeManager.getInstance().getKlines(mCoinData.exchangeCode, mCoinData.productCode, requestKlinesInterval, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    Activity activity = mReactContext != null? (Activity)mReactContext.getCurrentActivity() : null;
                    try {
                        if (requestKlinesInterval.equals(mLastKlinesInterval)
                                && !TextUtils.isEmpty(responseString) && activity != null) {
                            LogUtils.debug(LOG_TAG, "request candlestick chartV2("+ mCoinData.productCode + "/" + mKlinesInterval + ")", null);
                            final List<KLineEntity> klinesData = parseKlinesData(responseString);
                            activity.runOnUiThread(() -> {
                                showKlinesChart(klinesData);
                                // Polling starts only after a successful first load, with the
                                // first refresh 60 s later, and only while the view is attached.
                                if (!TextUtils.isEmpty(mUuid)) refreshLatestInfo(60000);
                            });
                            return;
                        }
                    } catch (JSONException e) {
                        LogUtils.debug(LOG_TAG, e.getLocalizedMessage(), e);
                    }
                    // Reached for an empty body, a stale interval, a missing activity or a parse
                    // error; it shows the no-data state.
                    if (activity != null) activity.runOnUiThread(() -> {
                        mChartNoData.setVisibility(VISIBLE);
                        mProgressBar.setVisibility(GONE);
                    });
                }
                @Override
                public void onFailure(Throwable error, String responseString) {
                    Activity activity = mReactContext != null? (Activity)mReactContext.getCurrentActivity() : null;
                    if (activity != null) activity.runOnUiThread(() -> {
                        mChartNoData.setVisibility(VISIBLE);
                        mProgressBar.setVisibility(GONE);
                    });
                }
            });
        } else {
            // In the subscription path the data arrives later through updateCandlestick.
            subscribeCandlestick();
        }
    }

    /**
     * The payload carries the product and mLastKlinesInterval, so the subscription follows the
     * last requested interval. An empty success body counts as success; any other body is logged
     * as an error and switches the view to the no-data state.
     */
    private void subscribeCandlestick() {
        ExchangeUtils.getInstance().subscribeCandlestick(mCoinData.exchangeCode, null, mUuid, TradeManager.getInstance().klinesPayload(mCoinData.productCode, mLastKlinesInterval), new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    LogUtils.debug(LOG_TAG, "subscribe candlestick(" + mCoinData.productCode + "/" + mLastKlinesInterval + ")", null);
                } else {
                    Activity activity = mReactContext != null ? (Activity) mReactContext.getCurrentActivity() : null;
                    if (activity != null) activity.runOnUiThread(() -> {
                        mChartNoData.setVisibility(VISIBLE);
                        mProgressBar.setVisibility(GONE);
                    });
                    LogUtils.warn(LOG_TAG, responseString, null);
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                Activity activity = mReactContext != null ? (Activity)mReactContext.getCurrentActivity() : null;
                if (activity != null) activity.runOnUiThread(() -> {
                    mChartNoData.setVisibility(VISIBLE);
                    mProgressBar.setVisibility(GONE);
                });
                LogUtils.warn(LOG_TAG, (error != null) ? error.getLocalizedMessage() : responseString, error);
            }
        });
    }

    /**
     * Receives pushed candle data for the subscription and ignores it while stopped or in line
     * mode. Parsing runs on the calling thread and rendering on the UI thread; parse errors are
     * only logged, and the interval is not compared here.
     */
    public void updateCandlestick(String responseString) {
        if (mUpdateFlag && mCandleChart) {
            LogUtils.debug(LOG_TAG, "update candlestick(" + mCoinData.productCode + "/" + mKlinesInterval + ")", null);
            Activity activity = mReactContext != null ? (Activity) mReactContext.getCurrentActivity() : null;
            try {
                if (activity != null && !TextUtils.isEmpty(responseString)) {
                    final List<KLineEntity> klinesData = parseKlinesData(responseString);
                    activity.runOnUiThread(() -> showKlinesChart(klinesData));
                }
            } catch (JSONException e) {
                LogUtils.debug(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Selecting a candle finishes touch handling and locks the parent React scroll while the
     * selector is shown.
     */
    private void setupKlinesChartScroll() {
        mKChartLayout.setOnSelectedChangedListener((view, point, index) -> {
            setTouchFinished();
            setReactScrollEnabled(false);
        });
        // A sub-chart tap applies the new position and saves it, so updateChartParams,
        // updateHeight and later charts use it; the height is not recalculated here.
        mKChartLayout.setOnChildDrawClickedListener((position, index) -> {
            if (index == 1) {
                mKChartLayout.setChild1Draw(position);
            } else if (index == 2) {
                mKChartLayout.setChild2Draw(position);
            }
            ReactNativeSource.getInstance().setKlinesChartPositionBySubIndex(index, position);
        });
        // Decides once per gesture whether the drag is vertical or horizontal
        mKChartLayout.setOnTouchListener((view, event) -> {
            // During a long press the listener steps aside so the chart keeps handling its
            // selector.
            if (mKChartLayout.isLongPress()) {
                return false;
            }
            boolean intercept = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mScrolling = -1;
                    mDownX = event.getX();
                    mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mScrolling == -1) {
                        float x = event.getX() - mDownX;
                        float y = event.getY() - mDownY;
                        // Direction is fixed once the larger axis moves more than 100 px, and ties
                        // go vertical. For example, dx=120, dy=30 is horizontal, which locks
                        // parent scrolling so the chart can pan; dx=40, dy=150 is vertical.
                        if (Math.abs(y) >= Math.abs(x) && Math.abs(y) > 100) {
                            mScrolling = 1;
                        } else if (Math.abs(y) < Math.abs(x) && Math.abs(x) > 100) {
                            mScrolling = 0;
                        }
                        if (mScrolling == 0) {
                            setReactScrollEnabled(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling resets the decision and gives scrolling back to the
                    // parent.
                    mScrolling = -1;
                    setReactScrollEnabled(true);
                    break;
            }
            // Returning true for vertical drags consumes the events, so the chart's own touch
            // handling does not run, and parent scrolling was left enabled.
            if (mScrolling == 1) {
                intercept = true;
            }
            return intercept;
        });
    }

    /**
     * False between a new interval request and its first render; later renders keep the user's
     * zoom and scroll position.
     */
    private boolean mRefreshFlag = true;
    /**
     * Must run on the UI thread. It re-enables the gestures that requestKlinesChart turned off,
     * runs DataHelper.calculate on the list before the adapter receives it, and clears both the
     * no-data and progress indicators.
     */
    final void showKlinesChart(List<KLineEntity> data) {
        mKChartLayout.setScrollEnable(true);
        mKChartLayout.setScaleEnable(true);
        mKChartLayout.setLongClickable(true);
        DataHelper.calculate(data);
        mKChartLayout.showLoading();

        if (!mRefreshFlag) {
            // Day, week and month intervals are labelled yyyy-MM-dd, and all others, hours
            // included, MM-dd HH:mm. The lambda reads mKlinesInterval when the labels are drawn,
            // not when it is set.
            mKChartLayout.setDateTimeFormatter(time -> {
                if (mKlinesInterval.endsWith("d") || mKlinesInterval.endsWith("w") || mKlinesInterval.endsWith("M")) {
                    return mDateFormatY.format(time);
                } else if (mKlinesInterval.endsWith("h")) {
                    return mDateFormatD.format(time);
                } else {
                    return mDateFormatD.format(time);
                }
            });
            // On a new interval, zoom and scroll go back to their start before the data is set.
            mKChartLayout.setScaleX(1);
            mKChartLayout.scrollTo(0, 0);
            mKChartLayout.refreshEnd();
            mRefreshFlag = true;
        }
        mKChartAdapter.setData(data);

        mChartNoData.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        requestLayout();
    }

    /**
     * Turns mKlinesInterval into an index into mKlinesIntervals, first filling an empty value from
     * the saved interval. An interval not in the list falls back to index 0 and takes its value,
     * e.g. saved "4h" with [1m, 1h, 1d] gives 0 and "1m". With no intervals it returns -1 and
     * clears mKlinesInterval.
     */
    private int calcKlinesInterval() {
        int position = -1;

        if (TextUtils.isEmpty(mKlinesInterval)) {
            mKlinesInterval = ReactNativeSource.getInstance().getKlinesChartTimeInterval();
        }

        if (mKlinesIntervals != null && mKlinesIntervals.size() > 0) {
            int size = mKlinesIntervals.size();
            for(int i = 0; i < size; ++i) {
                if (mKlinesIntervals.get(i).equals(mKlinesInterval)) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                position = 0;
                mKlinesInterval = mKlinesIntervals.get(position);
            }
        } else {
            mKlinesInterval = "";
        }
        return position;
    }

    /**
     * One tab per interval, holding the interval in slot 0 with the other two slots empty; with no
     * intervals it returns an empty list.
     */
    private List<String[]> calcKlinesTabs() {
        List<String[]> timeTabs = new ArrayList<>();
        if (mKlinesIntervals != null && mKlinesIntervals.size() > 0) {
            for(String klinesInterval : mKlinesIntervals) {
                timeTabs.add(new String[]{klinesInterval, "", ""});
            }
        }
        return timeTabs;
    }

    /**
     * Nulling the fields also makes a tick already inside run skip its fetch, because run checks
     * both for null.
     */
    @Override
    protected void cancelTimer() {
        if (mTimer != null) {
            debugChartLog("cancel timer");
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            debugChartLog("cancel timer task");
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Replaces any existing timer, runs after delay ms, then every 60 s. Callers use 1000 from
     * startUpdate and 60000 after a first load. Each tick, while updating and with an activity,
     * shows progress and fetches mLastKlinesInterval on the UI thread. A matching non-empty
     * response re-renders and keeps the zoom, since mRefreshFlag stays true; anything else just
     * hides progress.
     */
    private void refreshLatestInfo(int delay) {
        cancelTimer();
        mTimer = new Timer(false);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!mUpdateFlag) {
                    debugChartLog("update flag is false!!!");
                    return;
                }
                Activity activity = mReactContext != null ? (Activity) mReactContext.getCurrentActivity() : null;
                if (mTimer != null && mTimerTask != null && activity != null) {
                    activity.runOnUiThread(() -> {
                        mProgressBar.setVisibility(VISIBLE);
                        // Read at tick time on the UI thread, so after an interval change the poll
                        // follows the new interval.
                        final String requestKlinesInterval = mLastKlinesInterval;
                        TradeManager.getInstance().getKlines(mCoinData.exchangeCode, mCoinData.productCode, requestKlinesInterval, new APIClientResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                Activity activity = mReactContext != null ? (Activity) mReactContext.getCurrentActivity() : null;
                                try {
                                    // A blank interval, an empty body or an interval changed since
                                    // the tick drops the result and only hides progress.
                                    if (!TextUtils.isEmpty(requestKlinesInterval) && !TextUtils.isEmpty(responseString) && requestKlinesInterval.equals(mLastKlinesInterval)) {
                                        final List<KLineEntity> klinesData = parseKlinesData(responseString);
                                        if (activity != null) {

                                            LogUtils.debug(LOG_TAG, "update candlestick chartV2(" + mCoinData.productCode + "/" + mKlinesInterval + ")", null);

                                            activity.runOnUiThread(() -> showKlinesChart(klinesData));
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    LogUtils.debug(LOG_TAG, e.getLocalizedMessage(), e);
                                }
                                if (activity != null) {
                                    activity.runOnUiThread(() -> mProgressBar.setVisibility(GONE));
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String responseString) {
                                Activity activity = mReactContext != null ? (Activity) mReactContext.getCurrentActivity() : null;
                                if (activity != null) {
                                    activity.runOnUiThread(() -> mProgressBar.setVisibility(GONE));
                                }
                            }
                        });
                    });
                }
            }
        };
        // Timer(false) runs its task on a non-daemon background thread, which is why the work hops
        // to the UI thread.
        mTimer.schedule(mTimerTask, delay, 60 * 1000);
        debugChartLog("schedule timer(" + mProductCode + "," + mKlinesInterval + ")");
    }

    /**
     * Each row is [timestamp ms, open, high, low, close, volume]. A missing or non-numeric price
     * falls back to the previous row's close (0 for the first row), and volume falls back to 0.
     * For example, [[1000,2,3,1,2.5,10],[2000]] gives a second candle with O=H=L=C=2.5 and volume
     * 0. A row that is not an array throws JSONException to the caller.
     */
    final List<KLineEntity> parseKlinesData(String responseString) throws JSONException {
        JSONArray lines = new JSONArray(responseString);

        List<KLineEntity> klinesData = new ArrayList<>();
        int size = lines.length();
        JSONArray line;
        double lastClose = 0;
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < size; ++i) {
            KLineEntity entity = new KLineEntity();
            line = lines.getJSONArray(i);

            entity.timestamp = line.optLong(0);
            entity.Open = line.optDouble(1, lastClose);
            entity.High = line.optDouble(2, lastClose);
            entity.Low = line.optDouble(3, lastClose);
            entity.Close = line.optDouble(4, lastClose);
            entity.Volume = line.optDouble(5, 0);

            calendar.setTimeInMillis(entity.timestamp);
            entity.Date = mDefaultDateFormat.format(calendar.getTime());

            lastClose = entity.Close;

            klinesData.add(entity);
        }

        // The scale is computed before the rows are sorted by timestamp, and lastClose above
        // follows server order, not time order.
        calcChartScaleIfNeed(klinesData);
        Collections.sort(klinesData, (left, right) -> Long.compare(left.timestamp, right.timestamp));

        return klinesData;
    }

    // Picks the most common number of decimals among the open prices
    private void calcChartScaleIfNeed(List<KLineEntity> klinesData) {
        // Runs only once per view, since a set scale returns immediately, and never on empty data.
        if (mChartScale >= 0 || klinesData.size() == 0) return;

        int scale = -1;
        HashMap<Integer, Integer> countScale = new HashMap<>();
        double openPrice = 0;
        for(KLineEntity klineEntity : klinesData) {
            openPrice = klineEntity.getOpenPrice();
            // toPlainString avoids exponent notation, so 1.5E-5 becomes 0.000015 with 6 decimals;
            // 2.0 prints as "2.0", whose lone "0" counts as 0 decimals.
            String openPriceString = new BigDecimal(String.valueOf(openPrice)).toPlainString();
            if (openPriceString.contains(".")) {
                String[] items = openPriceString.split("\\.");
                String decimalPart = items[1];
                if ("0".equals(decimalPart)) {
                    scale = 0;
                } else {
                    scale = decimalPart.length();
                }
            } else {
                scale = 0;
            }
            if (countScale.containsKey(scale)) {
                countScale.put(scale, countScale.get(scale) + 1);
            } else {
                countScale.put(scale, 1);
            }
        }

        // Takes the most frequent scale; on a tie, the key the HashMap iterates first wins.
        int maxCount = 0;
        scale = -1;
        for(Integer triedScale : countScale.keySet()) {
            if (countScale.get(triedScale) > maxCount) {
                maxCount = countScale.get(triedScale);
                scale = triedScale;
            }
        }
        // With exactly two distinct scales one apart, the larger wins whatever the counts, e.g.
        // {2: 90, 3: 10} gives 3.
        Set<Integer> keys = countScale.keySet();
        if (keys != null && keys.size() == 2) {
            Iterator<Integer> keyIterator = keys.iterator();
            int first = keyIterator.hasNext() ? keyIterator.next() : -1;
            int second = keyIterator.hasNext() ? keyIterator.next() : -1;
            if (first >= 0 && second >= 0 && (Math.abs(first - second) == 1)) {
                scale = Math.max(first, second);
            }
        }

        mChartScale = scale;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimension(R.dimen.chart_text_size));
        // The margin is sized from the last open price iterated, meaning the last row in server
        // order, formatted at the new scale, plus 16 dp.
        int width = mKChartLayout.calcTAlignRightTexWidth(formatValue(openPrice), paint);

        mKChartLayout.setDefaultMargin(width + mKChartLayout.dp2px(16));
    }

    /**
     * Does nothing until showDetailChart has supplied mCoinInfo; after that, re-running it reloads
     * the intervals and restarts the chart request.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A re-attached chart (its uuid cleared on detach) subscribes again for its product.
        if (mCoinInfo != null && TextUtils.isEmpty(mUuid)) showDetailChart(mCoinInfo);
    }

    /**
     * The timer is cancelled first so no poll fetches after the view leaves the window; the
     * unsubscribe then uses whatever mUuid holds.
     */
    @Override
    public void onDetachedFromWindow() {
        cancelTimer();
        if (mCoinData != null) {
            LogUtils.debug(LOG_TAG, "unsubscribe(" + mUuid + "/" + mCoinData.productCode + ")", null);
        }
        ExchangeUtils.getInstance().unsubscribe(mUuid);
        // Cleared so that a re-attached view subscribes again.
        mUuid = null;
        super.onDetachedFromWindow();
    }

    /**
     * The body is empty, so messages passed here are discarded; LogUtils calls elsewhere still
     * log.
     */
    final void debugChartLog(String message) {
    }
}
