/*
 * Shows a product's price history as a line chart inside a React Native screen, with a horizontal
 * row of time-range tabs above it. showDetailChart takes the product details, builds the range
 * list and calls requestCoinChart. requestCoinChart works out the start time and sampling unit,
 * then requestCoinChartWithCache either uses a cached response or sends a signed request.
 * showCoinChart parses the response and sets the line colour, axes and limit lines. Tapping a
 * point shows a price label and stops the parent ReactScrollView from scrolling; Handler timers
 * turn scrolling back on and clear the label. mLastRequestUrl makes sure only the latest request's
 * response is drawn.
 */
package com.bradelor.android.react.charts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.LineChartManager;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.react.view.RNBaseView;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactScrollView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.zaldavex.kchartlib.chart.KChartView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build it through the ThemedReactContext constructor. The plain Context constructor skips init,
 * so the chart, tab and progress fields would stay null.
 */
public class ProductDetailChart extends RNBaseView {

    String LOG_TAG = "PRODUCT_DETAIL_CHART";

    /**
     * Set in init. It is used to reach the current Activity so responses can be drawn on the UI
     * thread, and for string resource lookups.
     */
    ThemedReactContext mReactContext;

    /**
     * Null until showDetailChart runs, and requestCoinChart returns early while it is null.
     */
    JSONObject mCoinInfo;
    /**
     * Taken from "product_code". The highlight and draw code split it on "_" and use element 1 as
     * the currency code, so it must contain an underscore.
     */
    String mProductCode;

    private LineChart mCoinChartView;
    private RelativeLayout mHighlightLayout;
    /**
     * Rebuilt in onChartSuccess with the rise or fall colour. It stays null until the first chart
     * is drawn.
     */
    private Drawable mPriceBg;
    private int mTextColorGray;
    private int mTextColorCyan;

    /**
     * Direction from the latest parsed response; showCoinChart starts from this value before
     * parsing.
     */
    private boolean mIsRise;

    // add highlight api timer
    private Handler mDelayHandler = new Handler();
    /**
     * Resets the touch listener's last highlight so a later tap is not matched against the old
     * one, hides the price label, and removes the chart highlight.
     */
    private Runnable mClearHighLightRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCoinChartView != null) {
                if (mCoinChartView.getOnTouchListener() != null) {
                    mCoinChartView.getOnTouchListener().setLastHighlighted(null);
                }
                if (mHighlightLayout != null) {
                    mHighlightLayout.setVisibility(GONE);
                }
                mCoinChartView.highlightValues(null);
            }
        }
    };

    /**
     * Removing the pending callback before posting debounces the timer: scrolling comes back 500
     * ms after the most recent call, not the first.
     */
    void setTouchFinished() {
        mDelayHandler.removeCallbacks(mTouchFinishedRunnable);
        mDelayHandler.postDelayed(mTouchFinishedRunnable, 500L);
    }

    private Runnable mTouchFinishedRunnable = () -> setReactScrollEnabled(true);

    public ProductDetailChart(Context context) {
        super(context);
    }

    /**
     * Runs the Context constructor first, then init, which needs the React context.
     */
    public ProductDetailChart(ThemedReactContext context) {
        this((Context) context);
        init(context);
    }

    /**
     * Finds the nearest ReactScrollView ancestor and caches it. It sets scrolling and installs a
     * touch listener that replaces any earlier one. While scrolling is enabled, any touch on the
     * scroll view posts the clear-highlight runnable. The listener returns false, so the scroll
     * view still handles the touch itself.
     */
    void setReactScrollEnabled(final boolean enabled){
        // The search only runs once the view is attached. If no ReactScrollView ancestor exists,
        // the field stays null and the search is tried again on the next call.
        if (mScrollView == null && getParent() != null) {
            mScrollView = fetchParentScrollView(getParent());
        }
        if (mScrollView != null) {
            mScrollView.setScrollEnabled(enabled);
            mScrollView.setOnTouchListener((v, event) -> {
                if (enabled) {
                    mDelayHandler.post(mClearHighLightRunnable);
                }
                return false;
            });
        }
    }

    private ReactScrollView mScrollView;
    /**
     * Walks up the parent chain recursively and returns null after passing the root.
     */
    private ReactScrollView fetchParentScrollView(ViewParent parent){
        if (parent == null) {
            return null;
        }

        if (parent instanceof ReactScrollView) {
            return (ReactScrollView) parent;
        }

        return fetchParentScrollView(parent.getParent());
    }

    /**
     * The layout must be inflated before any findViewById call, and the chart must exist before
     * LineChartManager wraps it and setupChartTabs adds its listener.
     */
    protected void init(ThemedReactContext context) {
        mReactContext = context;
        mIsRise = false;

        //加载Chart的xml
        inflate(context, R.layout.layout_react_product_detail_chart, this);

        //初始化Chart Tab
        Resources res = context.getResources();
        mTabHeight = res.getDimensionPixelOffset(R.dimen.coin_jinja_chart_tab_height);
        // The tab's side padding is a quarter of its height, e.g. 40 px high gives 10 px.
        mTabPadding = mTabHeight / 4;
        mTextColorGray = ResourcesUtils.getColorByTheme(context.getTheme(), R.attr.coin_jinja_text_primary);
        mTextColorCyan = ResourcesUtils.getColorByTheme(context.getTheme(), R.attr.coin_jinja_text_cyan);

        //获取Rise、Fall对应的Colors
        mColorRise = CoinResource.getInstance().getRiseColor();
        mColorFall = CoinResource.getInstance().getFallColor();

        //查找控件
        mCoinChartView = (LineChart) findViewById(R.id.coin_chart);
        mChartNoData = (TextView) findViewById(R.id.no_data);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        //
        mLineChartManager = new LineChartManager(mCoinChartView);
        // The empty text keeps the chart from drawing its own message; mChartNoData shows failures
        // instead.
        mCoinChartView.setNoDataText("");
        mLineChartManager.setTouchEnabled(true);
        //
        setupChartTabs();
    }

    private void setupChartTabs() {
        mLineChartLayout = (RelativeLayout) findViewById(R.id.line_chart_layout);
        mKChartLayout = (KChartView) findViewById(R.id.kline_chart_layout);
        mHighlightLayout = (RelativeLayout) findViewById(R.id.highlight_layout);

        // mCoinInfo 有可能是 null
        mLineChartScale = -1;

        //
        mCoinChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each new selection restarts the 2500 ms countdown before the highlight is
                // cleared.
                mDelayHandler.removeCallbacks(mClearHighLightRunnable);
                mDelayHandler.postDelayed(mClearHighLightRunnable, 2500);

                mHighlightLayout.setVisibility(VISIBLE);
                //
                Calendar calendar =  Calendar.getInstance();
                // X values hold seconds since the epoch, so they are scaled to milliseconds for
                // Calendar.
                calendar.setTimeInMillis(Math.round(((double)e.getX()) * 1000));
                SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.coinjinja_time_format_full));
                String time = format.format(calendar.getTime());
                ((TextView)mHighlightLayout.findViewById(R.id.highlight_time)).setText(time);
                //
                String[] productParts = mProductCode.split("_");
                String productCurrencyCode = productParts[1];
                int currencyScale;
                // Uses the scale worked out from the last response's min/max, or the currency
                // default before any data.
                if (mLineChartScale < 0) {
                    currencyScale = CoinResource.getInstance().getDoubleScale(productCurrencyCode);
                } else {
                    currencyScale = mLineChartScale;
                }
                ((TextView)mHighlightLayout.findViewById(R.id.highlight_value)).setText(StringUtils.formatCurrencyFixedScale(e.getY(), currencyScale));
                // calc x offset
                calcPricePosition(mHighlightLayout.findViewById(R.id.highlight_value), h.getXPx());
                //
                mHighlightLayout.findViewById(R.id.highlight_value).setBackground(mPriceBg);
                // Order matters here. The delayed re-enable is queued first, then scrolling is
                // turned off at once, so a drag over the chart doesn't also scroll the page.
                setTouchFinished();
                setReactScrollEnabled(false);
            }

            @Override
            public void onNothingSelected() {
                
            }
        });

        //初始化Tab布局
        mChartTabs = (RecyclerView) findViewById(R.id.chart_tabs);
        mChartTabs.setVerticalScrollBarEnabled(false);
        mChartTabs.setVerticalFadingEdgeEnabled(false);
        // The tabs scroll horizontally. The adapter reads mTimeRange live, so changes show after
        // notifyDataSetChanged.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mReactContext, LinearLayoutManager.HORIZONTAL, false);
        mChartTabs.setLayoutManager(layoutManager);
        mChartTabs.setAdapter(new TabRecyclerAdapter());
        //Cover
        findViewById(R.id.tabs_cover).setBackground(this.getResources().getDrawable(R.drawable.bg_watchlist_tabs,
            CoinResource.getInstance().getCurrentTheme()));
        //初始化 ChartSwitch
        initChartSwitch();
    }

    String mKlinesInterval;

    /**
     * Each range entry holds [0] a key, [1] a duration in seconds where "0" means since product
     * start, and [2] a date-format resource name. Nothing is shown when there is no product info
     * or no ranges.
     */
    void requestCoinChart() {
        int position = calcRangeKey();
        if (mCoinInfo == null || position < 0) {
            return;
        }
        String[] range = mTimeRange.get(position);
        //
        long currentTime = new Date().getTime() / 1000;
        JSONArray coinTimeRanges = mCoinInfo.optJSONArray("time_range");
        long productStartTime = 0;
        // api 返回的数组
        if (coinTimeRanges != null && coinTimeRanges.length() > 0) {
            // range[1] 秒
            productStartTime = coinTimeRanges.optLong(0, 0);
        }
        long startTime;
        if ("0".equals(range[1])) {
            startTime = productStartTime;
        } else {
            // The start is clamped so it is never before the product's start. For example, now
            // 1000000, range 86400 and product start 950000 give a start of 950000.
            startTime = Math.max(currentTime - Long.parseLong(range[1]), productStartTime);
        }
        //
        if (TextUtils.isEmpty(mRangeKey)) {
            return;
        }
        // 按 300 个点计算取样间隔
        long unit = Math.round((double)(currentTime - startTime) / 300.0);
        String url = String.format("/api/coin-chart-v2/%s", StringUtils.encodeProductCode(mProductCode));
        //
        onChartStart();
        //
        if (TextUtils.isEmpty(range[2])) {
            if (position > 0) {
                String[] preRange = mTimeRange.get(position - 1);
                setXAxisFormat(preRange[2]);
            } else {
                setXAxisFormat("");
            }
        } else {
            setXAxisFormat(range[2]);
        }
        refreshTabPosition(position);
        //
        mLineChartLayout.setVisibility(VISIBLE);
        requestCoinChartWithCache(url, unit, startTime, currentTime);
    }

    /**
     * Returns the index of mRangeKey in mTimeRange, loading the key from local storage if it is
     * empty. An unknown key falls back to index 0 and is overwritten. An empty list clears the key
     * and returns -1.
     */
    private int calcRangeKey() {
        if (TextUtils.isEmpty(mRangeKey)) {
            // 从Local Storage 获取
            mRangeKey = ReactNativeSource.getInstance().getLineChartTimeInterval();
        }
        // 初始化 mTimeRange, 根据 mRangeKey(local storage保存)的位置
        int position = -1;
        if (mTimeRange != null && mTimeRange.size() > 0) {
            int length = mTimeRange.size();
            for (int i = 0; i < length; i++) {
                String[] range = mTimeRange.get(i);
                if (range[0].equals(mRangeKey)) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                mRangeKey = mTimeRange.get(0)[0];
                position = 0;
            }
        } else {
            mRangeKey = "";
        }
        return position;
    }

    /**
     * URL of the latest sent request; responses for any other URL are dropped. It is set to null
     * when the cache is used, so a pending response is ignored.
     */
    private String mLastRequestUrl;

    private void requestCoinChartWithCache(final String url, final long unit, final long startTime, final long endTime) {
        // Marks line-chart mode, so tab clicks go through requestCoinChart.
        mCandleChart = false;

        // The cache key leaves out start and end. A cached response for the same URL and unit is
        // therefore reused and drawn with the new time bounds.
        final String key = String.format("%s?unit=%d", url, unit);
        String cache = CacheManager.getInstance().get(key);
        if (!TextUtils.isEmpty(cache)) {
            LogUtils.debug(LOG_TAG, "use cached response", null);
            mLastRequestUrl = null;
            showCoinChart(cache, mProductCode, startTime, endTime);
            return;
        }

        //
        final String requestUrl = String.format("%s?unit=%d&start=%d&end=%d", url, unit, startTime, endTime);
        //
        mLastRequestUrl = requestUrl;
        LogUtils.debug(LOG_TAG, "signatureRequest start(" + mProductCode + ").", null);
        APIClient.signatureRequest(requestUrl, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String res) {
                if(requestUrl.equals(mLastRequestUrl)) {
                    // 更新缓存
                    CacheManager.getInstance().put(key, res, 60);
                    // Drawing is posted to the UI thread through the current Activity. With no
                    // Activity the response is cached but not drawn, and the progress bar stays
                    // visible.
                    Activity activity = mReactContext != null ? mReactContext.getCurrentActivity() : null;
                    if (activity != null) {
                        activity.runOnUiThread(() -> showCoinChart(res, mProductCode, startTime, endTime));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String result) {
                super.onFailure(error, result);
                LogUtils.error(LOG_TAG, (error !=null ? error.getLocalizedMessage() : result), error);
                // Only the latest request's failure shows the no-data text.
                if(requestUrl.equals(mLastRequestUrl)) {
                    onChartFailure();
                }
            }
        });
    }

    /**
     * Centres the label on x and clamps it to the screen, using screen width rather than view
     * width. With 1080 px screen and 200 px label: x 1050 gives 880, x 50 gives 0, x 500 gives
     * 400.
     */
    private void calcPricePosition(View priceView, float xPx) {
        // Measuring with UNSPECIFIED gives the label's natural width before it has been laid out.
        priceView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int priceWidth = priceView.getMeasuredWidth();
        final int viewWidth = getResources().getDisplayMetrics().widthPixels;

        int x = Math.round(xPx);
        int xOffset = Math.max((x - priceWidth / 2), 0);
        if ((viewWidth - priceWidth / 2) < xPx) {
            xOffset = viewWidth - priceWidth;
        }

        // The cast requires the label's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams highLightLP = (RelativeLayout.LayoutParams) priceView.getLayoutParams();
        highLightLP.leftMargin = xOffset;
        priceView.setLayoutParams(highLightLP);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    // LineChart 属性
    RelativeLayout mLineChartLayout;
    private LineChartManager mLineChartManager;
    int mColorRise; //涨的颜色
    int mColorFall; //跌的颜色
    private int mTabHeight;
    private int mTabPadding;

    //Views
    RecyclerView mChartTabs;
    ProgressBar mProgressBar;
    TextView mChartNoData;

    /**
     * Each entry is {key, seconds, format name}. The tab adapter and requestCoinChart both read it
     * by position.
     */
    List<String[]> mTimeRange = new ArrayList<>();
    private int mLineChartScale;

    /**
     * 根据币种详情初始化时间范围并请求Chart数据
     */
    void showDetailChart(JSONObject coinDetailInfo) {

        mRangeKey = "";
        //
        mCoinInfo = coinDetailInfo;
        mProductCode = mCoinInfo.optString("product_code");
        // 初始化 TimeRange
        mTimeRange = CoinResource.getInstance().calcProductTimeRange(mCoinInfo.optJSONArray("time_range"));
         // Double check
        JSONArray coinTimeRanges = mCoinInfo.optJSONArray("time_range");
        boolean isValid = coinTimeRanges != null && coinTimeRanges.length() == 2;
        if (!isValid || TextUtils.isEmpty(mProductCode)) {
            onChartFailure();
        } else {
            mChartTabs.getAdapter().notifyDataSetChanged();
            requestCoinChart();
        }
    }

    /**
     * Marks the selected tab and scrolls so the tab after it is visible too. For example, position
     * 2 of 5 scrolls to 3, while the last tab scrolls to itself.
     */
    void refreshTabPosition(int position) {
        if (mChartTabs != null
                && mChartTabs.getAdapter() != null
                && mChartTabs.getAdapter() instanceof TabRecyclerAdapter) {
            TabRecyclerAdapter mSettingTabsAdapter = (TabRecyclerAdapter)(mChartTabs.getAdapter());
            mSettingTabsAdapter.setPosition(position);

            //scroll the tab position to visible
            int scrollToPosition = position;
            if( position + 1 < mSettingTabsAdapter.getItemCount()) { // 向后多显示一个
                scrollToPosition += 1;
            }
            //
            mChartTabs.smoothScrollToPosition(scrollToPosition);
        }
    }

    /**
     * Empty hook, called before a tab switch; subclasses can override it.
     */
    protected void cancelTimer() {
    }

    /**
     * Hides the chart-type switch, parameter panel and tab cover, leaving line-chart tabs with 12
     * dp side margins.
     */
    protected void initChartSwitch() {
        findViewById(R.id.chart_switch).setVisibility(GONE);
        findViewById(R.id.chart_params).setVisibility(GONE);
        findViewById(R.id.tabs_cover).setVisibility(GONE);

        modifyTabsLayout(12, 12);
    }

    // modify margin of layout_tabs
    void modifyTabsLayout(int start, int end){
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_tabs);
        if (layout == null) {
            return;
        }

        float scale = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.leftMargin = (int) (start * scale + 0.5f);
        layoutParams.rightMargin = (int) (end * scale + 0.5f);

        layout.setLayoutParams(layoutParams);
    }


    /**
     * Loading state: only the progress bar shows until success or failure.
     */
    private void onChartStart() {
        mCoinChartView.setVisibility(GONE);
        mChartNoData.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * Leaves the chart's visibility as it is. After onChartStart it is already hidden.
     */
    void onChartFailure() {
        mChartNoData.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    private void onChartSuccess(boolean isRise) {
        // The highlight label's background takes the direction colour, with 3 × scaledDensity
        // passed as the shape size.
        mPriceBg = ResourcesUtils.createRoundColorShape(isRise ? CoinResource.getInstance().getRiseColor() : CoinResource.getInstance().getFallColor(), 3 * getResources().getDisplayMetrics().scaledDensity);
        mCoinChartView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        super.requestLayout();
    }

    /**
     * Looks up a string resource by name. An empty name or unknown resource leaves "", which makes
     * showCoinChart use the hour format.
     */
    private void setXAxisFormat(String dateFormat) {
        mXAxisFormat = "";
        //按照设置的时间格式标签描绘
        if (!TextUtils.isEmpty(dateFormat)) {
            int ids = getResources().getIdentifier(dateFormat, "string", getContext().getPackageName());
            if (ids > 0) {
                mXAxisFormat = getResources().getString(ids);
            }
        }
    }

    /**
     * 解析Chart数据并显示折线图
     * @param chartData:http result
     */
    private void showCoinChart(String chartData, String productCode, long startTime, long endTime){
        SimpleDateFormat sdf;
        List<Float> yValues = new ArrayList<>();
        List<Float> xValues = new ArrayList<>();
        double limitMax = 0;
        double limitMin = 0;
        float highValue;

        boolean isRise = mIsRise;

        if (TextUtils.isEmpty(mXAxisFormat)) {
            sdf = new SimpleDateFormat(getResources().getString(R.string.coinjinja_time_format_chart_hour));
        } else {
            sdf = new SimpleDateFormat(mXAxisFormat);
        }

        //JSON解析数据并转成Float的点坐标存入List
        try {
            JSONObject responseObj = new JSONObject(chartData);
            boolean success = responseObj.optBoolean("success", false);
            // When success is false or a field is missing, the lists stay empty and the failure
            // branch runs.
            if (success && responseObj.has("data") && responseObj.has("meta")) {
                limitMin = responseObj.getJSONObject("meta").optDouble("min", 0);
                limitMax = responseObj.getJSONObject("meta").optDouble("max", 0);
                JSONArray chartArray = responseObj.getJSONArray("data");
                // 数据解析组装
                highValue = calcValues(xValues, yValues, chartArray);
                double retPrice = responseObj.getJSONObject("meta").optDouble("last");
                // Rise means the last price is above the first positive price in the data. A
                // missing "last" gives NaN, which compares false, so the chart shows as falling.
                isRise = retPrice > highValue;
                mIsRise = isRise;
                //
                mLineChartScale = Math.max(calcDoubleScale(limitMin), calcDoubleScale(limitMax));
                onChartSuccess(isRise);
            }
        } catch (JSONException e) {
            LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            xValues.clear();
            yValues.clear();
        }

        //
        if (xValues.size() == 0 || yValues.size() == 0 || (limitMax == limitMin && limitMax == 0)) {
            onChartFailure();
        } else {
            //解析成功后显示此时的Chart
            LogUtils.debug(LOG_TAG, "show chart data(" + productCode + ").", null);
            String[] productParts = productCode.split("_");
            String productCurrencyCode = productParts[1];
            int currencyScale;
            if (mLineChartScale < 0) {
                currencyScale = CoinResource.getInstance().getDoubleScale(productCurrencyCode);
            } else {
                currencyScale = mLineChartScale;
            }
            //初始化Chart，并按照不同币种配置不同的颜色
            int chartMainColor = isRise ? mColorRise : mColorFall;
            mLineChartManager.showLineChart(xValues, yValues, chartMainColor, chartMainColor);
            mLineChartManager.setDescription("");

            //根据币种场景与最高最低价显示Chart的Y轴
            double gap = (limitMax - limitMin)/5;
            mLineChartManager.setYAxis((float) (limitMax + gap), (float) (limitMin - gap), 8);
            // 最大值和最小值相同时，按其一半留出空间
            if (limitMax == limitMin) {
                gap = limitMax/2;
                mLineChartManager.setYAxis((float) (limitMax + gap), (float) (limitMin - gap), 8);
            }
            //设置X轴
            mLineChartManager.setXAxis(endTime, startTime, 6, new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    Calendar calendar =  Calendar.getInstance();
                    calendar.setTimeInMillis(Math.round(((double)value) * 1000));
                    return sdf.format(calendar.getTime());
                }
            }, ResourcesUtils.getColorByTheme(getContext().getTheme(), R.attr.coin_jinja_text_secondary));

            // 最大值等于最小值则不画
            if (limitMax != limitMin) {
                CoinResource coinResource = CoinResource.getInstance();
                int limitColor = isRise ? coinResource.getRiseLimitColor() : coinResource.getFallLimitColor();
                int textLimitColor = ResourcesUtils.getColorByTheme(getContext().getTheme(), R.attr.coin_jinja_text_secondary);
                //涨涨停价格设置
                String limitText = getResources().getString(R.string.coinjinja_limit_text_highest,
                        StringUtils.formatCurrencyFixedScale(limitMax, currencyScale), productCurrencyCode);
                //跌跌停价格设置
                String lowestText = getResources().getString(R.string.coinjinja_limit_text_lowest,
                        StringUtils.formatCurrencyFixedScale(limitMin, currencyScale), productCurrencyCode);

                //添加最大和最小线
                gap = (limitMax - limitMin)/100;
                mLineChartManager.setHighestLimitLine((float) (limitMax + gap), limitText, limitColor, textLimitColor, null);
                mLineChartManager.setLowestLimitLine((float) (limitMin - gap), lowestText, limitColor, textLimitColor, null);
            }
        }
    }

    /**
     * 计算小数点位数
     */
    private int calcDoubleScale(double value){
        try {
            String str = new BigDecimal(String.valueOf(value)).toPlainString();
            int positionIndex = str.indexOf(".");
            if (positionIndex < 0) {
                return 0;
            }
            String floatStr = str.split("\\.")[1];
            return "0".equals(floatStr) ? 0 : Math.min(floatStr.length(), 8);
        } catch (NumberFormatException e) {  //防止有些转化出现异常
            return 0;
        }
    }

    /**
     * 计算出所有的点
     * @param xValues：x轴数据
     * @param yValues：y轴数据
     * @param chartData: http result.response
     * @return 第一个大于0的价格
     */
    private float calcValues(List<Float> xValues, List<Float> yValues, JSONArray chartData) throws JSONException {
        float highValue = -1;
        int length = chartData.length();
        float lastShowValue = -1;// 最后一个显示点的数据
        //复制数据并转到float格式
        for (int i = 1; i < length; i ++) {
            JSONArray dataArray = chartData.getJSONArray(i);
            float time = (float) dataArray.optDouble(0, 0);
            float price = (float) dataArray.optDouble(4, 0);
            xValues.add(time);
            if (highValue < 0) {
                highValue = price > 0 ? price : highValue;
            }
            if (price > 0) {
                if (lastShowValue > 0) {
                    fixValue(yValues, lastShowValue);
                }
                lastShowValue = price;
            }
            yValues.add(price);
        }
        return highValue;
    }

    /**
     * Walks back from the end, replacing zeros with lastValue until it meets a non-zero value.
     */
    private void fixValue(List<Float> yValues, float lastValue) {
        int size = yValues.size();
        while (size > 0) {
            int index = size -1;
            if (yValues.get(index) == 0) {
                yValues.set(index, lastValue); //如果最后一条数据，值是0，那么需要设置一个trick
            } else {
                break;
            }
            size--;
        }
    }

    /**
     * Key of the selected line-chart range. Tab clicks persist it through ReactNativeSource.
     */
    private String mRangeKey;
    private String mXAxisFormat;
    KChartView mKChartLayout;

    // 是否是k线 Chart
    boolean mCandleChart;

    /**
     * One TextView tab per mTimeRange entry. mPosition is the selected index and is styled cyan
     * with the selected background.
     */
    public class TabRecyclerAdapter extends RecyclerView.Adapter<TabRecyclerAdapter.TabViewHolder> {

        private int mPosition;

        /**
         * Rebinds every tab so the old and new selections both restyle.
         */
        public void setPosition(int position) {
            mPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mTimeRange == null ? 0 : mTimeRange.size();
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView titleView = new TextView(parent.getContext());
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTabHeight));
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(mTabPadding, 0, mTabPadding, 0);
            titleView.setTextSize(12);
            titleView.setBackgroundColor(Color.TRANSPARENT);

            ResourcesUtils.setTextAppearance(titleView, parent.getContext(), R.style.roboto_medium_textview);

            return new TabViewHolder(titleView);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, final int position) {
            if(holder != null) {
                final TextView titleView = (TextView) holder.itemView;
                titleView.setText(getTextBySettingTitle(position));
                if (position == mPosition) {
                    titleView.setTextColor(mTextColorCyan);
                    titleView.setBackgroundResource(R.drawable.bg_tab_selected);
                } else {
                    titleView.setTextColor(mTextColorGray);
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                }

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 避免重复处理
                        if (mPosition == position) {
                            return;
                        }
                        // The timer hook runs before the new request starts.
                        cancelTimer();

                        String[] range = mTimeRange.get(position);
                        if (mCandleChart) {
                            mKlinesInterval = range[0];
                            ReactNativeSource.getInstance().setKlinesChartTimeInterval(mKlinesInterval);
                            requestKlinesChart(position);
                        } else {
                            mRangeKey = range[0];
                            ReactNativeSource.getInstance().setLineChartTimeInterval(mRangeKey);
                            requestCoinChart();
                        }
                    }
                });
            }
        }

        /**
         * 返回Tab标题，找不到资源时返回key本身
         */
        private String getTextBySettingTitle(int position) {
            String key = getItem(position)[0];

            int id = getResources().getIdentifier(String.format("coinjinja_chart_title_%s", key), "string", mReactContext.getPackageName());
            if (id > 0) {
                return mReactContext.getString(id);
            } else {
                return key;
            }
        }

        private String[] getItem(int position) {
            // Returns three empty strings only when mTimeRange is null, matching getItemCount's
            // zero.
            return mTimeRange == null ? new String[]{"", "", ""} : mTimeRange.get(position);
        }

        class TabViewHolder extends RecyclerView.ViewHolder {

            TabViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Empty hook for the candle chart, called from tab clicks in candle mode.
     */
    protected void requestKlinesChart(int position) {
    }
}
