/*
 * Shows one coin's symbol, exchange, price with a direction arrow, watchlist add/remove buttons,
 * alert buttons and a small line chart. `initDetailView` must run first: it binds the child views,
 * builds the watchlist dialog and creates the chart manager. `setCoinDetail` then fills in the
 * text and colours and picks the chart time range. It fetches the chart when the product changes
 * or an update is forced, and in watchlist mode it re-queries the alert state. Chart data comes
 * from the cache or from a signed request, and `mLastRequestUrl` lets only the newest request
 * reach `showCoinChart`. `showCoinChart` parses the data, fills gaps through `calcValues`, and
 * sets the axes and limit lines from `mChartTimeRange`, `mIsRise` and the colour fields.
 */
package com.bradelor.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Constants;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.dialog.AddCoinToWatchlistDialog;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.LineChartManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinDetailView extends RelativeLayout implements View.OnClickListener {
    private LineChart mCoinChartView;
    private TextView mCoinTitle;
    private TextView mCoinSubtitle;
    private TextView mCoinPrice;
    private TextView mChartNoData;
    private ProgressBar mProgressBar;
    private LineChartManager mLineChartManager;
    private RelativeLayout mAddLayout;
    private RelativeLayout mRemoveLayout;
    private RelativeLayout mAddAlertLayout;
    private RelativeLayout mRemoveAlertLayout;
    private AddCoinToWatchlistDialog mWatchlistDialog;
    /**
     * URL of the newest network request for chart data; callbacks whose URL differs are dropped,
     * and a cache hit sets it to null so every pending response is ignored.
     */
    private String mLastRequestUrl;
    private String mCoinAlertString;
    /**
     * Entry 0 is the chart span in seconds; entry 2, when present and positive, is the string
     * resource id of the time-axis date format.
     */
    private Integer[] mChartTimeRange;
    private SimpleDateFormat mDateFormat;
    private int mColorRise;
    private int mColorFall;
    private int mColorGray;
    /**
     * False only when the last `plusMinus` was "-", so an unchanged or null sign draws the chart
     * in the rise colour.
     */
    private boolean mIsRise;
    /**
     * Set during the 500 ms after an alert button click so repeated taps open the alert screen
     * only once.
     */
    private boolean mAlertClicked;
    private boolean mIsWatchList;
    private String mProductCode;
    /**
     * Sign from the previous `setCoinDetail`; while it is empty, the next call always refetches
     * the chart.
     */
    private String mLastPlusMinus;
    private List<Integer> mAddedWatchlistIds;

    public CoinDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called once, before `setCoinDetail`, because every later method uses the views and
     * the chart manager bound here.
     */
    void initDetailView(final Activity activity) {
        mCoinTitle = findViewById(R.id.coin_title);
        mCoinSubtitle = findViewById(R.id.coin_subtitle);
        mCoinPrice = findViewById(R.id.coin_price);
        mAddLayout = findViewById(R.id.add_layout);
        mRemoveLayout = findViewById(R.id.remove_layout);
        mAddAlertLayout = findViewById(R.id.add_alert_layout);
        mRemoveAlertLayout = findViewById(R.id.remove_alert_layout);
        mCoinChartView = findViewById(R.id.coin_chart);
        mChartNoData = findViewById(R.id.no_data);
        mProgressBar = findViewById(R.id.progress_bar);
        mColorGray = CoinResource.getInstance().getColorTextSecondary();
        refreshColor();
        mAlertClicked = false;
        // The dialog reports the final membership: added swaps in the remove button, removed swaps
        // in the add button and clears market alerts for whatever `mProductCode` is at callback
        // time.
        mWatchlistDialog = new AddCoinToWatchlistDialog(getContext(),
                isAdded -> {
                    if (isAdded) {
                        NotificationManager.sendNotification(getContext(), "show_android_rate");
                        mAddLayout.setVisibility(View.GONE);
                        mRemoveLayout.setVisibility(View.VISIBLE);
                    } else {
                        AlertsResource.getInstance().clearMarketAlerts(mProductCode);
                        mAddLayout.setVisibility(View.VISIBLE);
                        mRemoveLayout.setVisibility(View.GONE);
                    }
                });

        // One bundle is shared by both listeners and all clicks, so a `product_code` put here
        // stays in it for every later event either listener logs.
        Bundle params = new Bundle();
        params.putString("source_view", "mini_chart");
        mAddLayout.setOnClickListener(view -> {
            // With several watchlists the dialog chooses and its callback updates the buttons;
            // with one or none the coin is added directly to the selected watchlist.
            if (hasMultipleWatchlist()) {
                mWatchlistDialog.showWatchlistAddDialog(mProductCode);

                // Log Event --
                FirebaseUtils.getInstance().logEvent("product_toggle_watch", params);
                if (activity instanceof RootActivity) {
                    FirebaseUtils.getInstance().setCurrentScreen(activity, "watchlistSelectToAdd", "Activity");
                }
                // -- Log Event
            } else {
            	int firstWatchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
            	WatchlistResource.getInstance().addLocalCoinData(firstWatchlistId, mProductCode);

                // Log Event --
                params.putString("product_code", mProductCode);
                FirebaseUtils.getInstance().logEvent("product_watch", params);
                // -- Log Event

                // Send notification --
                NotificationManager.sendNotification(getContext(), "show_android_rate");
                // -- Send notification

                mAddLayout.setVisibility(View.GONE);
                mRemoveLayout.setVisibility(View.VISIBLE);
            }
        });

        // Mirrors the add button; removing directly also clears the coin's market alerts so none
        // remain for an unwatched coin.
        mRemoveLayout.setOnClickListener(view -> {
            if (hasMultipleWatchlist()) {
                mWatchlistDialog.showWatchlistAddDialog(mProductCode);

                // Log Event --
                FirebaseUtils.getInstance().logEvent("product_toggle_watch", params);
                if (activity instanceof RootActivity) {
                    FirebaseUtils.getInstance().setCurrentScreen(activity, "watchlistSelectToAdd", "Activity");
                }
                // -- Log Event
            } else {
                int firstWatchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
                WatchlistResource.getInstance().removeLocalCoinData(firstWatchlistId, mProductCode);

                // Log Event --
                params.putString("product_code", mProductCode);
                FirebaseUtils.getInstance().logEvent("product_unwatch", params);
                // -- Log Event

                // Clear market alerts --
                AlertsResource.getInstance().clearMarketAlerts(mProductCode);
                // -- Clear market alerts

                mAddLayout.setVisibility(View.VISIBLE);
                mRemoveLayout.setVisibility(View.GONE);
            }
        });

        // Both alert buttons go to `onClick`, which opens the same alert settings screen whether
        // an alert exists or not.
        mAddAlertLayout.setOnClickListener(this);
        mRemoveAlertLayout.setOnClickListener(this);

        initLineChart(mCoinChartView);
    }

    /**
     * Only re-reads the rise and fall colours; they take effect the next time the price or the
     * chart is drawn.
     */
    void refreshColor() {
        mColorRise = CoinResource.getInstance().getRiseColor();
        mColorFall = CoinResource.getInstance().getFallColor();
    }

    /**
     * A null watchlist list counts as a single watchlist, so the buttons act directly instead of
     * opening the dialog.
     */
    private boolean hasMultipleWatchlist()  {
        List<HashMap<String, Object>> watchlists = WatchlistResource.getInstance().getWatchlists(getContext());
        return watchlists != null && watchlists.size() > 1;
    }

    @Override
    public void onClick(View v) {
        // Debounce: clicks arriving before the delayed reset below runs are ignored.
        if (mAlertClicked) {
            return;
        }

        mAlertClicked = true;

        // Any exception from the router is swallowed, so the flag reset below is still scheduled
        // and the buttons do not lock up.
        try {
            URLRouter.getInstance().showMarketAlertSetting(mProductCode, true);
        } catch (Exception ex) {

        }

        new Handler().postDelayed(() -> mAlertClicked = false, 500);
    }

    /**
     * A null coin leaves the view exactly as it was. `forceUpdate` refetches the chart even when
     * the product and sign are unchanged.
     */
    void setCoinDetail(CoinData coin, boolean isWatchList, boolean forceUpdate) {
        if (coin == null) {
            return;
        }

        // A setting value of 1 shows the `db` view and hides `lb`; any other value does the
        // opposite.
        int darkMode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
        findViewById(R.id.db).setVisibility(darkMode == 1 ? VISIBLE : GONE);
        findViewById(R.id.lb).setVisibility(darkMode == 1 ? GONE : VISIBLE);
        int colorText = CoinResource.getInstance().getColorTextPrimary();
        mColorGray = CoinResource.getInstance().getColorTextSecondary();
        mCoinTitle.setTextColor(colorText);
        mCoinSubtitle.setTextColor(mColorGray);
        mChartNoData.setBackgroundColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2));
        mChartNoData.setTextColor(colorText);
        ((TextView) mAddLayout.findViewById(R.id.add_label)).setTextColor(colorText);
        ((TextView) mAddAlertLayout.findViewById(R.id.add_alert_label)).setTextColor(colorText);
        ((ImageView) mAddLayout.findViewById(R.id.add_icon)).setColorFilter(colorText);
        ((ImageView) mAddAlertLayout.findViewById(R.id.add_alert_icon)).setColorFilter(colorText);
        // The previous product and watchlist mode are saved before being overwritten, because the
        // alert refresh at the end depends on whether either changed.
        String lastProductCode = this.mProductCode;
        boolean isLastWatchList = this.mIsWatchList;
        this.mIsWatchList = isWatchList;
        this.mAddedWatchlistIds = new ArrayList<>();

        // Runs after `mIsWatchList` is updated, so it hides both watchlist buttons when this call
        // is in watchlist mode.
        switchActionButton(coin.productCode);
        // The title falls back to `symbolCode` when `coinSymbol` is empty.
        String coinSymbolForView = !TextUtils.isEmpty(coin.coinSymbol) ? coin.coinSymbol : coin.symbolCode;
        mCoinTitle.setText(TextUtils.isEmpty(coinSymbolForView) ? "" : coinSymbolForView);
        if (coin.currency != null && coin.exchangeName != null) {
            mCoinSubtitle.setText(String.format("/%s  %s", coin.currency, coin.exchangeName));
        } else {
            mCoinSubtitle.setText("");
        }
        // Any sign other than "-", including null, counts as rising for the chart colour.
        mIsRise = !"-".equals(coin.plusMinus);

        if ("+".equals(coin.plusMinus)) {
            mCoinPrice.setText(coin.price != null ? String.format("%s%s", "↑", coin.price) : "");
            mCoinPrice.setTextColor(mColorRise);
        } else if ("-".equals(coin.plusMinus)) {
            mCoinPrice.setText(coin.price != null ? String.format("%s%s", "\u2193\ufe0e", coin.price) : "");
            mCoinPrice.setTextColor(mColorFall);
        } else {
            mCoinPrice.setText(coin.price != null ? coin.price : "");
            mCoinPrice.setTextColor(mColorGray);
        }

        // Values outside 0..2 fall back to 0; for example, a stored 5 uses range entry 0.
        int selectedRange = CoinResource.getInstance().getOthersSettingByKey("CHART_TIME_RANGE");
        if (selectedRange > 2 || selectedRange < 0) {
            selectedRange = 0;
        }

        mChartTimeRange = Constants.CHART_TIME_RANGE.get(selectedRange);

        // The range is chosen before this fetch because `fetchCoinChart` reads it. The chart is
        // refetched when forced, on the first call, when the product changes, or when the previous
        // sign was empty; otherwise the old chart stays.
        if (forceUpdate || mProductCode == null || !mProductCode.equals(coin.productCode) || TextUtils.isEmpty(mLastPlusMinus)) {
            mProductCode = coin.productCode;
            fetchCoinChart();
        }

        mLastPlusMinus = coin.plusMinus;

        // Outside watchlist mode both alert buttons stay hidden. Inside it they are hidden and
        // re-queried only on entering watchlist mode or switching product, and the response shows
        // one of them.
        if (!mIsWatchList) {
            mAddAlertLayout.setVisibility(GONE);
            mRemoveAlertLayout.setVisibility(GONE);
        } else if (!isLastWatchList || lastProductCode == null || !lastProductCode.equals(coin.productCode)) {
            mAddAlertLayout.setVisibility(GONE);
            mRemoveAlertLayout.setVisibility(GONE);

            refreshCoinAlertString();
        }
    }

    private void initLineChart(LineChart lineChartView) {
        mLineChartManager = new LineChartManager(lineChartView);
        mLineChartManager.setTouchEnabled(false);
    }

    /**
     * An empty product code leaves the buttons untouched and `mAddedWatchlistIds` as the empty
     * list set by `setCoinDetail`.
     */
    private void switchActionButton(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return;
        }

        if (mIsWatchList) {
            mAddLayout.setVisibility(View.GONE);
            mRemoveLayout.setVisibility(View.GONE);

            return;
        }

        // The add button is hidden as soon as the coin is in at least one watchlist.
        mAddedWatchlistIds = WatchlistResource.getInstance().addedWatchlistIds(productCode);

        if (mAddedWatchlistIds.size() > 0) {
            mAddLayout.setVisibility(View.GONE);
            mRemoveLayout.setVisibility(View.VISIBLE);
        } else {
            mRemoveLayout.setVisibility(View.GONE);
            mAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the current `mProductCode`. On failure the router's empty alert string is used instead,
     * so the buttons are always switched to a definite state.
     */
    void refreshCoinAlertString() {
        AlertsResource.getInstance().fetchMarketAlerts(mProductCode, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                mCoinAlertString = responseString;
                switchAlertLayout(mCoinAlertString);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mCoinAlertString = URLRouter.getInstance().emptyAlertString();
                switchAlertLayout(mCoinAlertString);
            }
        });

    }

    /**
     * Accepts either a wrapped {"success":true,"data":{...}} reply or a bare object holding
     * "configs". An alert counts only when the first config's slug equals the current product
     * code; for example, slug "ABC_USD" with product "ABC_USD" shows the remove button. Unparsable
     * text leaves `hasAlert` false and shows the add button.
     */
    private void switchAlertLayout(String coinAlertResponseString) {
        boolean hasAlert = false;

        try {
            JSONObject response = new JSONObject(coinAlertResponseString);
            JSONObject data = response.has("data") && response.optBoolean("success", false) ? response.optJSONObject("data") : response;
            JSONArray alertConfigs = data.optJSONArray("configs");
            String alertSlug = "";

            if (alertConfigs != null && alertConfigs.length() > 0) {
                JSONObject config = alertConfigs.getJSONObject(0);
                alertSlug = config.optString("slug", "");
            }

            hasAlert = mProductCode != null && mProductCode.equals(alertSlug);
        } catch (JSONException ex) {
            // unparsable response: treat as no alert
        }

        // Guards against a response arriving before `initDetailView` has bound the buttons.
        if (mAddAlertLayout != null && mRemoveAlertLayout != null) {
            if (hasAlert) {
                mAddAlertLayout.setVisibility(GONE);
                mRemoveAlertLayout.setVisibility(VISIBLE);
            } else {
                mAddAlertLayout.setVisibility(VISIBLE);
                mRemoveAlertLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Hides the chart and shows the progress bar until a response or a cache hit arrives. Times
     * are in seconds. The unit divides the span into about 300 steps; for example, an 86400 s span
     * gives unit 288 and a start 86400 s before now.
     */
    private void fetchCoinChart() {
        if (TextUtils.isEmpty(mProductCode)) {
            return;
        }

        mCoinChartView.setVisibility(GONE);
        mChartNoData.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        long currentTime = new Date().getTime() / 1000;
        long startTime = currentTime - mChartTimeRange[0];
        long unit = mChartTimeRange[0] / 300;
        requestCoinChartWithCache(String.format("/api/coin-chart-v2/%s", StringUtils.encodeProductCode(mProductCode)),
                unit, startTime, currentTime);
    }

    /**
     * The cache key holds only the path and the unit, not start and end, so a cached reply is
     * reused for the same coin and range whatever the current time. The parsed chart uses the
     * start and end of the current call.
     */
    private void requestCoinChartWithCache(String apiPath, long chartUnit, long startTime, long endTime) {
        final String cacheKey = String.format("%s?unit=%d", apiPath, chartUnit);

        // from cache?
        String cacheValue = CacheManager.getInstance().get(cacheKey);

        // Clearing `mLastRequestUrl` makes any request still in flight discard its reply, so it
        // cannot overwrite the cached chart.
        if (!TextUtils.isEmpty(cacheValue)) {
            LogUtils.info("coin-chart", "use cached response", null);
            mLastRequestUrl = null;
            showCoinChart(cacheValue, mProductCode, startTime, endTime);
            return;
        }

        final String url = String.format("%s?unit=%d&start=%d&end=%d", apiPath, chartUnit, startTime, endTime);
        mLastRequestUrl = url;
        LogUtils.info("coin-chart", "signatureRequest start(" + mProductCode + ").", null);
        APIClient.signatureRequest(url, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                // ignore responses of superseded requests
                if (url.equals(mLastRequestUrl)) {
                    // Caches the reply for 60 units of CacheManager's expiry. The chart is drawn
                    // for `mProductCode` as read when the reply arrives, with the start and end
                    // captured when the request was made.
                    CacheManager.getInstance().put(cacheKey, responseString, 60);
                    showCoinChart(responseString, mProductCode, startTime, endTime);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtils.error("coin-chart", error != null ? error.getLocalizedMessage() : content, error);
                // ignore failures of superseded requests
                if (url.equals(mLastRequestUrl)) {
                    setCoinChartNoData();
                }
            }
        });
    }

    /**
     * The chart stays hidden, as `fetchCoinChart` left it; only the no-data label and the spinner
     * change.
     */
    private void setCoinChartNoData() {
        mChartNoData.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    private void showCoinChart(String coinChartStr, String productCode, long startTime, long endTime) {
        // setup date time formatter
        int timeFormatResId = R.string.coinjinja_time_format_chart_hour;

        // Uses the range's own format resource when entry 2 is a positive id, otherwise the hourly
        // format.
        if (mChartTimeRange != null && mChartTimeRange.length == 3 && mChartTimeRange[2] > 0) {
            timeFormatResId = mChartTimeRange[2];
        }

        mDateFormat = new SimpleDateFormat(getResources().getString(timeFormatResId));

        double minQuote = 0;
        double maxQuote = 0;
        List<Float> listTime = new ArrayList<>();
        List<Float> listQuote = new ArrayList<>();

        try {
            JSONObject response = new JSONObject(coinChartStr);
            boolean success = response.optBoolean("success", false);

            if (success && response.has("data") && response.has("meta")) {
                minQuote = response.getJSONObject("meta").optDouble("min");
                maxQuote = response.getJSONObject("meta").optDouble("max");
                calcValues(listTime, listQuote, response.getJSONArray("data"));
            }
        } catch (JSONException ex) {
            // keep whatever was parsed so far
        }

        // Shows the no-data state when no points were parsed, or when the min and max from "meta"
        // are both 0.
        if (listTime.size() == 0 || listQuote.size() == 0 || (maxQuote == minQuote && maxQuote == 0)) {
            setCoinChartNoData();
            return;
        }

        LogUtils.info("coin-chart", "show chart data(" + productCode + ").", null);

        // Expects a product code of the form base_quote; for example, "ABC_USD" gives "USD", which
        // sets the decimal scale and the limit-label currency.
        String currency = productCode.split("_")[1];
        int decimals = CoinResource.getInstance().getDoubleScale(currency);
        int chartDotColor = mIsRise ? mColorRise : mColorFall;
        mLineChartManager.showLineChart(listTime, listQuote, chartDotColor, chartDotColor);
        mLineChartManager.setDescription("");
        // Pads the y axis by 1/50 of the range above and 1/5 below; for example, min 100 and max
        // 200 give top 202 and bottom 80, with 9 labels.
        mLineChartManager.setYAxis((float) (maxQuote + (maxQuote - minQuote) / 50), (float) (minQuote - (maxQuote - minQuote) / 5), 9);

        // A flat series would have zero padding, so this overrides the axis with ±50% of the
        // value; for example, 100 gives 150 and 50, with 8 labels.
        if (maxQuote == minQuote) {
            mLineChartManager.setYAxis((float) (maxQuote + maxQuote / 2), (float) (minQuote - minQuote / 2), 8);
        }

        // Axis values are epoch seconds; the formatter converts them to milliseconds before
        // applying the range's date format.
        mLineChartManager.setXAxis(endTime, startTime, 7, new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Math.round(value * 1000.0));
                Date date = calendar.getTime();

                return mDateFormat.format(date);
            }
        }, mColorGray);

        // Limit lines are drawn only when the prices vary. Values with magnitude up to 10000 get
        // at least 8 decimals, larger ones get the currency's scale; for example, 0.5 at scale 2
        // shows 8 decimals, 25000 shows 2.
        if (maxQuote != minQuote) {
            int limitLineColor = mIsRise ? CoinResource.getInstance().getRiseLimitColor() : CoinResource.getInstance().getFallLimitColor();
            int labelTextColor = mColorGray;
            int maxDecimals = Math.abs(maxQuote) > 10000 ? Math.max(decimals, 0) : Math.max(decimals, 8);
            int minDecimals = Math.abs(minQuote) > 10000 ? Math.max(decimals, 0) : Math.max(decimals, 8);
            String maxLabelText = getResources().getString(R.string.coinjinja_limit_text_highest, StringUtils.formatCurrency(maxQuote, maxDecimals), currency);
            String minLabelText = getResources().getString(R.string.coinjinja_limit_text_lowest, StringUtils.formatCurrency(minQuote, minDecimals), currency);
            // The lines sit 1% of the range outside the extremes; for example, 100..200 puts them
            // at 201 and 99.
            double maxLimitValue = maxQuote + (maxQuote - minQuote) / 100;
            double minLimitValue = minQuote - (maxQuote - minQuote) / 100;
            mLineChartManager.setHighestLimitLine((float) maxLimitValue, maxLabelText, limitLineColor, labelTextColor, LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            mLineChartManager.setLowestLimitLine((float) minLimitValue, minLabelText, limitLineColor, labelTextColor, LimitLine.LimitLabelPosition.LEFT_TOP);
        }

        mCoinChartView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Skips row 0. Each remaining row's element 0 is the x time and element 4 is the y value;
     * missing values become 0. A zero run between two positive values is filled with the earlier
     * value before the later one is appended, so [5,0,0,7] becomes [5,5,5,7]. Leading and trailing
     * zeros stay 0. Returns the first positive value, or -1 if there is none.
     */
    private float calcValues(List<Float> xValue, List<Float> yValue, JSONArray data) throws JSONException {
        float firstValue = -1, preValue = -1;

        for (int i = 1, length = data.length(); i < length; i++) {
            JSONArray dayData = data.getJSONArray(i);
            float time = (float) dayData.optDouble(0, 0);
            float value = (float) dayData.optDouble(4, 0);
            xValue.add(time);
            firstValue = firstValue < 0 && value > 0 ? value : firstValue;

            if (value > 0) {
                // fill preceding zero gaps with the last known value
                if (preValue > 0) {
                    fixValue(yValue, preValue);
                }

                preValue = value;
            }

            yValue.add(value);
        }

        return firstValue;
    }

    /**
     * Walks back from the end of the list, replacing zeros with `preValue`, and stops at the first
     * non-zero entry, so only the latest zero run is filled.
     */
    private void fixValue(List<Float> yValue, float preValue) {
        for (int i = yValue.size(); i > 0; i--) {
            if (yValue.get(i - 1) != 0) {
                break;
            }

            yValue.set(i - 1, preValue);
        }
    }
}
