/*
 * Drives the app's React Native view managers as React Native would, with no JavaScript running:
 * create looks a manager up by name and makes a view, prop feeds its @ReactProp setters, show
 * measures and lays the view out at a given size, and tap sends a touch. host runs before each
 * test and sets js from a new RootActivity, so create and prop depend on it. The parent
 * FrameLayout never measures or places its children, so every size comes from show.
 * answerExchangeRequests answers the Violet bridge's requests in place of JavaScript, and waitFor
 * polls for results that arrive later.
 */
package com.bradelor.android.react;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradelor.android.AppTestRunner;
import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.TradeManager;
import com.bradelor.android.react.bridge.RCTCandlestickModule;
import com.bradelor.android.react.bridge.RCTVioletModule;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.ExchangeUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.scroll.ReactScrollView;
import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static com.bradelor.android.AppTestSupport.startServer;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The React Native views, each made by its view manager and driven by props and commands as
// React Native does, inside the main screen that hosts React Native.
@RunWith(AppTestRunner.class)
public class ReactViewsTest {
    /**
     * Product code shared by chartData, the price row and the klines request.
     */
    private static final String PRODUCT = "BTC_USDT_BNCE";

    /**
     * Filled by create and read by prop; a view not made through create has no entry, and prop
     * then fails on a null manager.
     */
    private final Map<View, ViewManager> mManagers = new HashMap<>();
    private ReactContext js;
    private ThemedReactContext themed;
    private ViewGroup parent;

    @BeforeClass
    public static void backend() throws Exception {
        startServer();
    }

    @Before
    public void host() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        js = ReactInstanceManagerUtils.getInstance().getInstanceManager(null).getCurrentReactContext();
        themed = new ThemedReactContext((ReactApplicationContext) js, root);
        // React Native's parent view: it sizes and places its children itself, Android does not.
        parent = new FrameLayout(root) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // getDefaultSize gives the spec's size for EXACTLY and AT_MOST and 0 for
                // UNSPECIFIED; children are never measured here, so each keeps only the size show
                // gave it.
                setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            }

            // Left empty, so children keep the bounds from show's layout call and a layout pass
            // here never moves or resizes them.
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        // Added to the activity's content so views put in parent are attached to a window; the
        // reattach and scroll-view checks depend on attach and detach happening.
        root.addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Views that poll stop once detached. */
    @After
    public void removeViews() {
        parent.removeAllViews();
    }

    @Test
    public void candlestickChartShowsPushedCandlesAgainAfterReattach() throws Exception {
        // One uuid per subscribeKline request, in order, so its size counts the chart's
        // subscriptions.
        List<String> uuids = new ArrayList<>();
        // subscribeKline requests get an empty answer; others get ["1h"] when their method is
        // klineInterval, else [].
        answerExchangeRequests((event, request) -> {
            if ("subscribeKline".equals(event)) {
                uuids.add(request.getString("uuid"));
                return "";
            }
            return "klineInterval".equals(request.getString("method")) ? "[\"1h\"]" : "[]";
        });
        View chart = create("ProductDetailCandlestickChart");
        prop(chart, "data", chartData());
        show(chart, 1080, 900);
        View progress = chart.findViewById(R.id.progress_bar);
        assertTrue(waitFor(() -> uuids.size() == 1));
        push(uuids.get(0));
        assertTrue(waitFor(() -> progress.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.kline_chart_layout).getVisibility());

        // Detached (its screen covered) and attached again: it subscribes anew and gets pushed candles.
        parent.removeView(chart);
        // Added back without show, so it is not measured or laid out again and keeps its earlier
        // bounds.
        parent.addView(chart);
        // A second uuid means it subscribed again on attach; its spinner shows until candles for
        // that uuid arrive.
        assertTrue(waitFor(() -> uuids.size() == 2 && progress.getVisibility() == View.VISIBLE));
        push(uuids.get(1));
        assertTrue(waitFor(() -> progress.getVisibility() == View.GONE));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void threeHourCandlesAreThreeHoursApart() throws Exception {
        // Every exchange request, whatever its event, gets this same list, in which BNCE has
        // supportChartV2 set.
        answerExchangeRequests((event, request) -> "[{\"code\":\"BNCE\",\"name\":\"Binance\",\"supportChartV2\":true}]");
        assertTrue(waitFor(() -> ExchangeUtils.getInstance().supportChartV2("BNCE")));
        String[] body = new String[1];
        TradeManager.getInstance().getKlines("BNCE", PRODUCT, "3h", new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                body[0] = responseString;
            }
        });
        assertTrue(waitFor(() -> body[0] != null));
        JSONArray rows = new JSONArray(body[0]);
        // The first column is a time in milliseconds: 3 × 3600 × 1000 = 10,800,000 ms between the
        // first two rows.
        assertEquals(3 * 3600 * 1000L, rows.getJSONArray(1).getLong(0) - rows.getJSONArray(0).getLong(0));
    }

    @Test
    public void lineChartDrawsCoinChartFromBackend() throws Exception {
        View chart = create("ProductDetailChart");
        show(chart, 1080, 900);
        // chartData spans 400 days up to now; more than 250 points are expected across that range.
        prop(chart, "data", chartData());
        LineChart line = chart.findViewById(R.id.coin_chart);
        assertTrue(waitFor(() -> line.getLineData() != null));
        assertTrue(line.getLineData().getDataSets().get(0).getEntries().size() > 250);
        assertEquals(View.GONE, chart.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void portfolioChartDrawsPointsAndShowsTappedValue() throws Exception {
        // Two charts from one manager: first stays outside any scroll view, chart goes inside a
        // ReactScrollView.
        View first = create("ReactPortfolioChart");
        View chart = create("ReactPortfolioChart");
        assertEquals(View.GONE, first.getVisibility());
        ReactScrollView scroll = new ReactScrollView(themed);
        parent.addView(scroll);
        scroll.addView(chart);
        show(chart, 1080, 600);
        prop(chart, "data", portfolio(1000, 1010, 1020, 1030, 1040));

        LineChart line = chart.findViewById(R.id.portfolio_chart);
        // The first point is left out.
        assertEquals(4, line.getLineData().getDataSets().get(0).getEntries().size());
        // Width minus one stays inside the view and hits the rightmost point, value 1040.
        tap(line, line.getWidth() - 1, line.getHeight() / 2f);
        TextView value = chart.findViewById(R.id.highlight_value);
        // Grouped with a comma, two decimals, then the data's currency.
        assertTrue(value.getText().toString(), value.getText().toString().endsWith("1,040.00 USD"));
        // Polled, since the scroll bar may be turned off only after the tap returns.
        assertTrue(waitFor(() -> !scroll.isVerticalScrollBarEnabled()));

        // No positive value, as in an empty portfolio's history: no limit lines.
        prop(chart, "data", portfolio(0, 0, 0));
        assertTrue(line.getAxisLeft().getLimitLines().isEmpty());
        // A single point gives nothing to draw, and the last chart stays shown.
        prop(chart, "data", portfolio(500));
        assertEquals(View.VISIBLE, line.getVisibility());
        // A chart outside any scroll view stops looking for one once it is attached.
        show(first, 1080, 600);
        // mTimer is private, so it is read by reflection.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(first, "mTimer") == null));
    }

    /**
     * Builds the data prop: one point per value, in order, each 86400 later than the one before.
     */
    private static WritableMap portfolio(double... values) {
        WritableArray points = new WritableNativeArray();
        for (double value : values) {
            WritableMap point = Arguments.createMap();
            // points.size() is read before the push, so times run 1700000000, 1700086400,
            // 1700172800 and on; the int sum stays in range for up to 5,180 points.
            point.putDouble("time", 1700000000 + points.size() * 86400);
            point.putDouble("value", value);
            points.pushMap(point);
        }
        WritableMap data = Arguments.createMap();
        data.putString("currency", "USD");
        data.putArray("points", points);
        return data;
    }

    @Test
    public void adViewsCollapseWithoutAd() throws Exception {
        View banner = create("AdBanner");
        View item = create("AdMediaListItem");
        show(banner, 1080, 150);
        show(item, 1080, 0);
        // Both get the same ad unit id; each is then expected to collapse to height 0 with no ad
        // shown.
        prop(banner, "adUnitId", "ca-app-pub-0000000000000000/0000000000");
        prop(item, "adUnitId", "ca-app-pub-0000000000000000/0000000000");
        // Shown at 150, the banner reaches 0 only by laying itself out again, since parent never
        // lays out its children.
        assertTrue(waitFor(() -> banner.getHeight() == 0));
        assertEquals(0, banner.findViewById(R.id.ad_banner_container).getLayoutParams().height);
        assertEquals(0, item.getHeight());
        assertEquals(View.GONE, item.findViewById(R.id.ad_close).getVisibility());
    }

    @Test
    public void coinPriceBasicViewShowsPolledPrice() throws Exception {
        View row = create("CoinPriceBasicView");
        show(row, 1080, 200);
        prop(row, "productCode", PRODUCT);
        TextView price = row.findViewById(R.id.coin_price);
        assertTrue(waitFor(() -> price.getText().toString().matches(".*\\d.*")));
    }

    @Test
    public void percentSliderReportsValueAndSnapsTap() throws Exception {
        List<String> events = new ArrayList<>();
        // The cast picks the RCTEventEmitter form, so every receiveEvent call is recorded as
        // name=value, whatever its tag.
        js.addJSEventListener((RCTEventEmitter) (tag, name, event) -> events.add(name + "=" + event.getDouble("value")));
        View slider = create("PercentSeekSlider");
        show(slider, 1000, 200);
        View bar = slider.findViewById(R.id.percent_seek_slider);
        prop(slider, "highlightColor", 0xFF00AAFF);
        tap(bar, bar.getWidth() * 0.47f, bar.getHeight() / 2f);
        // With only highlightColor set, the tap emits nothing; events start once placeholderColor
        // is also set.
        assertTrue(events.isEmpty());

        prop(slider, "placeholderColor", 0xFF888888);
        tap(bar, bar.getWidth() * 0.47f, bar.getHeight() / 2f);
        // The tap at 47% of the width reports onChange starting 0.4, then onEndInteraction snapped
        // to 0.5.
        assertTrue(events.get(0), events.get(0).startsWith("onChange=0.4"));
        assertEquals("onEndInteraction=0.5", events.get(1));
    }

    @Test
    public void watchlistGuideKeepsStyleTappedBeforePriceAnswer() throws Exception {
        View guide = create("WatchlistGuideView");
        show(guide, 1080, 1200);
        View advanced = guide.findViewById(R.id.style_advance);
        // Tapped before any price has arrived, so the choice must survive the later price answer.
        advanced.performClick();
        TextView price = guide.findViewById(R.id.row_simple).findViewById(R.id.coin_price);
        assertTrue(waitFor(() -> price.getText().toString().matches(".*\\d.*")));

        CoinResource coins = CoinResource.getInstance();
        // The casts unbox the stored settings; a missing key would throw NullPointerException.
        assertEquals(2, (int) coins.getOthersSettingByKey("DISPLAY_COIN_VOLUME"));
        assertEquals(0, (int) coins.getOthersSettingByKey("CHART_ON_WATCH_LIST"));
        assertEquals(R.drawable.bg_landing_watchlist_selected, shadowOf(advanced.getBackground()).getCreatedFromResId());
        // Only the newest logged event is checked, so the style choice must be the last thing
        // logged.
        FirebaseAnalytics.LoggedEvent last = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("onboard_pricelist_style_select", last.name);
        assertEquals("advanced", last.params.getString("pricelist_style"));
    }

    @Test
    public void depthChartAndLoadingViewShowSpinners() throws Exception {
        // The first DepthChartView made is GONE and the next VISIBLE, both checked right after
        // creation.
        View first = create("DepthChartView");
        View depth = create("DepthChartView");
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, depth.getVisibility());
        prop(depth, "data", Arguments.createMap());
        assertEquals(View.VISIBLE, depth.findViewById(R.id.progress_bar).getVisibility());
        View loading = create("LoadingView");
        assertEquals(View.VISIBLE, loading.findViewById(R.id.progress).getVisibility());
    }

    /** The JavaScript side of the exchange bridge: answers each request through Violet.fullfill. */
    private void answerExchangeRequests(BiFunction<String, ReadableMap, String> answers) {
        RCTVioletModule violet = (RCTVioletModule) js.getNativeModule("Violet");
        js.addJSEventListener((DeviceEventManagerModule.RCTDeviceEventEmitter) (event, data) -> {
            // Only maps with an id are requests; other device events are ignored.
            if (!(data instanceof ReadableMap) || !((ReadableMap) data).hasKey("id")) return;
            ReadableMap request = (ReadableMap) data;
            String answer = answers.apply(event, request);
            // Posted to the main looper, so fullfill runs later on the main thread rather than
            // inside the emit call.
            new Handler(Looper.getMainLooper()).post(() -> violet.fullfill(request.getString("id"), true, answer));
        });
        violet.onReady();
    }

    private void push(String uuid) {
        // Three rows one hour apart, times in milliseconds ending at now, each followed by five
        // numbers.
        long now = System.currentTimeMillis();
        ((RCTCandlestickModule) js.getNativeModule("ReactCandlestick")).updateCandlestick(uuid,
                "[[" + (now - 7200000) + ",100,110,95,105,3],[" + (now - 3600000) + ",105,108,101,102,2],[" + now + ",102,104,99,103,1]]");
    }

    private WritableMap chartData() {
        long now = System.currentTimeMillis() / 1000;
        WritableMap data = Arguments.createMap();
        // now is in seconds, so start is 86400 × 400 = 34,560,000 s before it.
        data.putDouble("start", now - 86400 * 400);
        data.putDouble("end", now);
        data.putString("productCode", PRODUCT);
        data.putDouble("volume", 1234.5);
        data.putString("volumeCurrency", "BTC");
        return data;
    }

    /** React Native makes the shadow node, then the view, whose id is its React tag. */
    @SuppressWarnings("unchecked")
    private <T extends View> T create(String name) throws Exception {
        ViewManager manager = js.getNativeModule(UIManagerModule.class).getViewManager(name);
        manager.createShadowNodeInstance();
        // getMethod sees only public methods, so this needs the manager to declare
        // createViewInstance public; ViewManager declares it protected.
        T view = (T) manager.getClass().getMethod("createViewInstance", ThemedReactContext.class).invoke(manager, themed);
        view.setId(View.generateViewId());
        mManagers.put(view, manager);
        return view;
    }

    /** Hands a prop to the manager's @ReactProp method of that name, as React Native does. */
    private void prop(View view, String name, Object value) throws Exception {
        ViewManager manager = mManagers.get(view);
        // getMethods includes inherited public methods; the first @ReactProp with a matching name
        // wins, and @ReactPropGroup is not searched.
        for (Method method : manager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                // value must fit the setter's parameter: an int colour goes in boxed as Integer, a
                // map as itself.
                method.invoke(manager, view, value);
                return;
            }
        }
        throw new AssertionError("no prop " + name);
    }

    /** Adds the view to the parent (unless it has one) and lays it out at the size React Native gave it. */
    private void show(View view, int width, int height) {
        // A view already placed, like the chart in the scroll view, keeps its parent.
        if (view.getParent() == null) parent.addView(view);
        // show(chart, 1080, 900) makes the view exactly 1080 by 900 at the top left.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, meta state 0, so a view sees a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
