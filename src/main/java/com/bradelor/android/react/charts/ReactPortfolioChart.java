/*
 * Draws a time series passed in from React Native as a line chart, with a padded y-axis, highest
 * and lowest limit lines and date labels along the x-axis. showPortfolioChart turns the array into
 * x and y lists through calcChartData and skips the redraw when the currency and last timestamp
 * match the cached ones. Tapping a point shows a popup with its date and formatted value, which is
 * hidden after 2.5 seconds or by a touch on the enclosing ReactScrollView. While a point is
 * selected, scrolling of that scroll view is turned off and comes back 500 ms after the last
 * selection.
 */
package com.bradelor.android.react.charts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.LineChartManager;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.view.RNBaseView;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactScrollView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReactPortfolioChart extends RNBaseView {
    private LineChart mPortfolioChartView;
    private RelativeLayout mHighlightLayout;
    private ProgressBar mProgressBar;
    private LineChartManager mLineChartManager;
    private SimpleDateFormat mDateFormatYMD;
    private SimpleDateFormat mDateFormatDate;

    /**
     * Last drawn points and currency, kept so refreshTabByDarkMode can redraw them; with
     * mLastTime, the time of the last point, they let showPortfolioChart skip redrawing unchanged
     * data.
     */
    private ReadableArray mChartData;
    private String mCurrency;
    private float mLastTime;

    /**
     * Nearest ReactScrollView ancestor, found lazily and cached once found; stays null while the
     * view has none.
     */
    private ReactScrollView mScrollView;
    /**
     * Polls for the parent scroll view; at most one runs, since cancelTimer is called before a new
     * one is scheduled.
     */
    private Timer mTimer;
    private int mChartColor, mLabelTextColor, mLimitLineColor, mLimitTextColor;

    private Handler mDelayHandler = new Handler();
    /**
     * Hides the popup and clears both the chart highlight and the touch listener's
     * last-highlighted entry, so the listener does not compare the next tap with a selection that
     * is no longer shown.
     */
    private Runnable mClearHighLightRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPortfolioChartView != null && mHighlightLayout != null && mHighlightLayout.getVisibility() == VISIBLE ) {
                if (mPortfolioChartView.getOnTouchListener() != null) {
                    mPortfolioChartView.getOnTouchListener().setLastHighlighted(null);
                }
                mHighlightLayout.setVisibility(GONE);
                mPortfolioChartView.highlightValues(null);
            }
        }
    };

    private Runnable mTouchFinishedRunnable = () -> setReactScrollEnabled(true);

    public ReactPortfolioChart(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and wires the chart; an instance built with the
     * plain Context constructor keeps every view field null.
     */
    public ReactPortfolioChart(ThemedReactContext reactContext) {
        this((Context) reactContext);
        init(reactContext);
    }

    /**
     * Debounce: each selection removes the pending runnable and posts it again, so scrolling
     * returns only 500 ms after the last selection.
     */
    private void setTouchFinished() {
        mDelayHandler.removeCallbacks(mTouchFinishedRunnable);
        mDelayHandler.postDelayed(mTouchFinishedRunnable, 500);
    }

    private void setReactScrollEnabled(final boolean enabled) {

        // Looks the scroll view up only until it has been found; before the view has a parent, the
        // call does nothing to scrolling.
        if (mScrollView == null && getParent() != null) {
            ViewParent scrollView = getParent();
            mScrollView =  fetchParentScrollView(scrollView);
        }

        if (mScrollView != null) {
            mScrollView.setScrollEnabled(enabled);
            // The listener is replaced on every call and never consumes the event. Once scrolling
            // is enabled again, any touch on the scroll view posts mClearHighLightRunnable and
            // hides the popup.
            mScrollView.setOnTouchListener((v, event) -> {
                if (enabled) {
                    mDelayHandler.post(mClearHighLightRunnable);
                }
                return false;
            });
        }

    }

    /**
     * Walks up the parent chain recursively and returns the nearest ReactScrollView, or null after
     * passing the root.
     */
    private ReactScrollView fetchParentScrollView(ViewParent parent) {
        if (parent == null) {
            return null;
        } else if (parent instanceof ReactScrollView) {
            return (ReactScrollView) parent;
        } else {
            return fetchParentScrollView(parent.getParent());
        }
    }

    /**
     * Reads the colors again from the current theme and repaints the background and popup before
     * the redraw.
     */
    public void refreshTabByDarkMode() {
        mChartColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_brand);
        mLabelTextColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_secondary);
        mLimitTextColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_secondary);
        mLimitLineColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_limit_gray_line);

        findViewById(R.id.portfolio_chart_layout).setBackgroundColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2));
        setupHighlight();

        // Clearing the cached currency forces the chart to redraw with the new colors
        String currency = mCurrency;
        // Without this reset, the cache check in showPortfolioChart would match the same data and
        // return before the new colors are applied.
        mCurrency = "";
        showPortfolioChart(currency, mChartData);
    }

    /**
     * Inflates the layout, builds the chart manager and reads the initial colors and date
     * patterns; setupHighlight needs mPortfolioChartView to be set first.
     */
    protected void init(ThemedReactContext reactContext) {
        inflate(reactContext, R.layout.layout_react_portfolio_chart, this);
        mCurrency = "";
        mLastTime = 0;
        mPortfolioChartView = findViewById(R.id.portfolio_chart);
        mProgressBar = findViewById(R.id.progress_bar);

        mLineChartManager = new LineChartManager(mPortfolioChartView);
        mPortfolioChartView.setNoDataText("");

        // Bottom offset in pixels for the x-axis labels, e.g. a scaledDensity of 3 gives
        // round(60.5) = 61.
        long xOffset = Math.round(getResources().getDisplayMetrics().scaledDensity * 20 + 0.5);
        mPortfolioChartView.setViewPortOffsets(0f, 0f, 0f, xOffset);
        mLineChartManager.setTouchEnabled(true);

        Resources.Theme theme = reactContext.getTheme();
        mChartColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_brand);
        mLabelTextColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_text_secondary);
        mLimitTextColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_text_secondary);
        mLimitLineColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_limit_gray_line);
        String timePattern = getResources().getString(R.string.coinjinja_time_format_full);
        if (TextUtils.isEmpty(timePattern)) {
            timePattern = "yyyy/MM/dd";
        }
        // Keeps only the part of the full pattern before the first space, e.g. "yyyy/MM/dd HH:mm"
        // becomes "yyyy/MM/dd".
        mDateFormatYMD = new SimpleDateFormat(timePattern.split(" ")[0]);
        mDateFormatDate = new SimpleDateFormat(getResources().getString(R.string.coinjinja_time_format_chart_date));

        setupHighlight();
        setupParentScrollView();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void setupParentScrollView()  {
        Activity activity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
        // With no current React activity there is no thread to post to, so no polling starts.
        if (activity == null) {
            return;
        }

        cancelTimer();

        // Poll until the view is attached to its parent scroll view, or to the window without one
        mTimer = new Timer(false);
        // Fires first after 250 ms and then every 250 ms until one of the two stop conditions
        // below holds.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so all view access is moved
                // onto the UI thread.
                activity.runOnUiThread(() -> {

                    if (mScrollView == null && getParent() != null) {
                        ViewParent scrollView = getParent();
                        mScrollView = fetchParentScrollView(scrollView);
                    }

                    if (mScrollView != null) {
                        cancelTimer();
                        mScrollView.setVerticalScrollBarEnabled(false);
                    } else if (isAttachedToWindow()) {
                        // All its parents are in place and none is a scroll view, so none will come.
                        cancelTimer();
                    }

                });
            }
        }, 250, 250);
    }

    private void setupHighlight() {
        mHighlightLayout = findViewById(R.id.highlight_layout);
        TextView valueView = mHighlightLayout.findViewById(R.id.highlight_value);
        valueView.setBackgroundResource(R.drawable.portfolio_highlight_bg);
        valueView.setTextColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_on_color));

        mPortfolioChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Points whose value is zero or below get no popup.
                if (h == null || h.getY() <= 0) {
                    return;
                }
                mDelayHandler.removeCallbacks(mClearHighLightRunnable);
                // Each new selection restarts the 2.5-second countdown before the popup is hidden.
                mDelayHandler.postDelayed(mClearHighLightRunnable, 2500);
                mHighlightLayout.setVisibility(VISIBLE);
                Calendar calendar = Calendar.getInstance();
                // x values are seconds, so they are multiplied by 1000 to get milliseconds.
                calendar.setTimeInMillis(Math.round(e.getX() * 1000.0));
                String date = mDateFormatYMD.format(calendar.getTime());
                float value = e.getY();
                int decimalLen = CoinResource.getInstance().getDoubleScale(mCurrency);
                // A negative scale means none is known for the currency: e.g. 25000 is shown with
                // 0 decimals and 3.5 with 8; USD values under 0.1 use 4.
                if (decimalLen < 0) {
                    decimalLen = (Math.abs(value) > 10000 ? 0 : 8);
                } else if ("USD".equals(mCurrency) && value < 0.1){
                    decimalLen = 4;
                }
                String priceStr = StringUtils.formatCurrencyFixedScale(value, decimalLen) + " " + mCurrency;
                TextView tvHighlightValue = mHighlightLayout.findViewById(R.id.highlight_value);
                tvHighlightValue.setText(date + System.getProperty("line.separator") + priceStr);
                // Uses the pixel x of the highlight, so the popup sits over the tapped point.
                modifyLeftMargin(mHighlightLayout.findViewById(R.id.highlight_value), h.getXPx());
                setTouchFinished();
                // Stops the parent from scrolling while the user moves along the chart;
                // setTouchFinished brings scrolling back.
                setReactScrollEnabled(false);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    // Centers the view on x while keeping it inside the screen width
    private void modifyLeftMargin(View view, float x) {
        // Measures with UNSPECIFIED specs to get the width the text wants before it is placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textWidth = view.getMeasuredWidth();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int xInt = Math.round(x);
        // With a text width of 200 and a screen width of 1080: x = 50 gives max(-50, 0) = 0, x =
        // 500 gives 400, and x = 1000 passes 980 and gives 880, so the right edge stays on screen.
        int leftMargin = Math.max(xInt - textWidth / 2, 0);
        if (screenWidth - textWidth / 2 < x) {
            leftMargin = screenWidth - textWidth;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Package-private entry point used by the manager. Invalid input only hides the progress bar
     * and leaves the current chart visibility as it was.
     */
    void showPortfolioChart(String currency, ReadableArray data) {
        if (TextUtils.isEmpty(currency) || data == null || data.size() <= 0) {
            onChartEnd();
            return;
        }

        onChartStart();

        ArrayList<Float> xValue = new ArrayList<>();
        ArrayList<Float> yValue = new ArrayList<>();
        HashMap<String, Float> chartMore = new HashMap<>();
        calcChartData(xValue, yValue, chartMore, data);
        // chartMore lacks one of its 4 keys, or x and y are empty, e.g. when the array holds only
        // one point, since calcChartData skips index 0.
        if (xValue.size() == 0 || yValue.size() == 0 || chartMore.size() != 4) {
            // Nothing to draw: the chart that onChartStart hid shows again, as after empty input.
            mPortfolioChartView.setVisibility(VISIBLE);
            onChartEnd();
            return;
        }

        float min = chartMore.get("min");
        float max = chartMore.get("max");
        float x_first = chartMore.get("first");
        float x_last = chartMore.get("last");

        // Same currency and same last timestamp count as unchanged data: the existing chart is
        // shown again without a redraw.
        if (currency.equals(mCurrency) && x_last == mLastTime) {
            mPortfolioChartView.setVisibility(VISIBLE);
            mProgressBar.setVisibility(GONE);
            return;
        }

        mProgressBar.setVisibility(GONE);
        mPortfolioChartView.setVisibility(VISIBLE);
        requestLayout();

        mCurrency = currency;
        mChartData = data;
        mLastTime = x_last;

        mLineChartManager.showLineChart(xValue, yValue, mChartColor, mChartColor);
        mLineChartManager.setDescription("");
        // Pads the axis by a sixth of the range: with min 60 and max 120 the axis runs from 50 to
        // 130.
        mLineChartManager.setYAxis((float) (max + (max - min) / 6.0), (float) (min - (max - min) / 6.0), 9);
        if (max == min) {
            // A flat series has no range, so the axis is widened by half the value: 100 gives 50
            // to 150; all-zero data gives 0 to 0.
            mLineChartManager.setYAxis((float)(max + max/2.0), (float)(min - min/2.0), 8);
        }
        final String lastTimeString = calcLastTimeString(x_last);
        // Labels whose date equals that of the last point return an empty string, so that date is
        // not printed.
        mLineChartManager.setXAxis(x_last, x_first, 8, new ValueFormatter() {
            @Override
            public String getFormattedValue(float time) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Math.round(time * 1000.0));
                String dateString = mDateFormatDate.format(calendar.getTime());
                if (dateString.equals(lastTimeString)) {
                    return "";
                }
                return dateString;
            }
        }, mLabelTextColor, XAxis.XAxisPosition.BOTTOM);

        // Limit lines are drawn only when the series has a range; the decimal rule matches the
        // popup's, but it tests min instead of a single value.
        if (max != min) {
            int decimalLen = CoinResource.getInstance().getDoubleScale(mCurrency);
            if (decimalLen < 0) {
                decimalLen = (Math.abs(min) > 10000 ? 0 : 8);
            } else if ("USD".equals(mCurrency) && (max < 0.1 || min < 0.1)){
                decimalLen = 4;
            }
            String strMax = StringUtils.formatCurrency((double) max, decimalLen);
            String strMin = StringUtils.formatCurrency((double) min, decimalLen);
            String maxText = getResources().getString(R.string.coinjinja_limit_text_highest, strMax, currency);
            String minText = getResources().getString(R.string.coinjinja_limit_text_lowest, strMin, currency);
            // Lines sit one hundredth of the range outside the extremes: with min 60 and max 120
            // they sit at 120.6 and 59.4.
            mLineChartManager.setHighestLimitLine((float) (max + (max - min) / 100.0), maxText, mLimitLineColor, mLimitTextColor, null);
            mLineChartManager.setLowestLimitLine((float) (min - (max - min) / 100.0), minText, mLimitLineColor, mLimitTextColor, null);
        }
        // Posted so it runs after the current work on the UI thread, clearing any highlight left
        // over from before the redraw.
        mPortfolioChartView.post(() -> mPortfolioChartView.highlightValues(null));
    }

    private String calcLastTimeString(float x_last) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.round(x_last * 1000.0));
        return mDateFormatDate.format(calendar.getTime());
    }

    /**
     * Hides the chart and shows the progress bar; each path in showPortfolioChart either hides the
     * bar again or returns at the cache check, which also hides it.
     */
    private void onChartStart() {
        mPortfolioChartView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    private void onChartEnd() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Fills xValue and yValue from index 1 onward, so entry 0 is never plotted. chartMore receives
     * min and max of the positive values and the times of the first plotted and last entries.
     */
    private void calcChartData(List<Float> xValue, List<Float> yValue, HashMap<String, Float> chartMore, ReadableArray data) {
        // Only positive values update min and max. If no value is positive, both become 0 after
        // the loop.
        float min = Float.MAX_VALUE, max = Float.MIN_VALUE;
        float first = -1, last = -1;
        int dataLength = data.size();
        for (int index = 1; index < dataLength; ++index) {
            ReadableMap readableMap = data.getMap(index);
            float x = (float)readableMap.getDouble("time");
            float y = (float)readableMap.getDouble("value");
            xValue.add(x);

            if (first < 0 && y > 0) {
                first = y;
            }

            // Zero and negative values are kept in yValue but never update min, max or last.
            if (y > 0) {
                if (last > 0) {
                    // Fills zero gaps between two positive values: 5, 0, 0, 7 becomes 5, 5, 5, 7.
                    // Zeros before the first positive value and after the last stay zero.
                    fixValue(yValue, last);
                }
                last = y;
                if (min > y) {
                    min = y;
                }
                if (max < y) {
                    max = y;
                }
            }
            yValue.add(y);
        }

        if (last < 0) {
            min = max = 0;
        }
        chartMore.put("min", min);
        chartMore.put("max", max);
        // For a single-entry array the loop plotted nothing, so index 0 is used to keep the key
        // present.
        chartMore.put("first", (float)data.getMap(dataLength == 1 ? 0 : 1).getDouble("time"));
        chartMore.put("last", (float)data.getMap(data.size() - 1).getDouble("time"));
    }

    // Replaces trailing zero values with the previous positive value
    private void fixValue(List<Float> uniqueValue, float value) {
        // Walks back from the end and overwrites zeros until the first non-zero value, which can
        // be negative, stops it.
        for (int i = uniqueValue.size(); i > 0; --i) {
            float pre = uniqueValue.get(i - 1);
            if (pre != 0) {
                break;
            }
            uniqueValue.set(i - 1, value);
        }
    }
}
