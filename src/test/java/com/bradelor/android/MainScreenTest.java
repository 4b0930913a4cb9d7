/*
 * Drives the real main activity against a test server started once per class and checks the
 * watchlist tab end to end. It covers startup data, rows with prices, segment and tab switching,
 * sorting, long-press removal, the coin detail sheet and the portfolio React root. Helpers find
 * views by tag: a pager page is tagged "quote_" plus its index, and a row is found through an
 * overlay tagged with its product code, so no lookup depends on adapter positions. Prices arrive
 * from background requests, so checks poll through AppTestSupport.waitFor. Settings go through the
 * CoinResource singleton, both before launch and while the screen is open.
 */
package com.bradelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bradelor.android.activity.ExchangeActivity;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.SchemeActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.view.TabViewController;
import com.bradelor.android.widget.WatchlistRecyclerAdapter;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The main screen: launch, the watchlist tab, its rows and the coin detail sheet. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    /**
     * The value the adapter returns from getItemViewType for a plain coin row. The assertions
     * compare against it to show that rows were not regrouped.
     */
    private static final int TYPE_ITEM = 1;

    /**
     * Starts the server once before any test, since each test launches the app, which loads its
     * start data over the API client.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** Launches the program and fills the favorites as JavaScript's empty-watchlist guide does. */
    private static RootActivity launchWithFavorites(String... codes) throws Exception {
        RootActivity root = AppTestSupport.launch();
        WritableNativeArray array = new WritableNativeArray();
        for (String code : codes) {
            array.pushString(code);
        }
        AppTestSupport.callModule("WatchlistManager", "add", array, 0);
        // Only the last code's row is polled for a price. This needs at least one code, because
        // codes[codes.length - 1] throws on an empty call.
        assertTrue(AppTestSupport.waitFor(() -> price(page(root, 0), codes[codes.length - 1]).length() > 0));
        return root;
    }

    private static RecyclerView page(Activity root, int index) {
        // If no page carries the tag yet, page is null and the next lookup throws. Callers that
        // may run before a page exists therefore wait for the tag first, as the quote_2 check
        // does.
        View page = root.findViewById(R.id.view_pager).findViewWithTag("quote_" + index);
        return page.findViewById(R.id.watchlist_recycler_view);
    }

    /** The row of a coin: the parent of its edit overlay, which is tagged with the product code. */
    private static View row(RecyclerView list, String code) {
        // Returns null while no row for the code is bound. price turns that into an empty string,
        // so waitFor conditions can keep polling without throwing.
        View overlay = list.findViewWithTag(code);
        return overlay == null ? null : (View) overlay.getParent();
    }

    private static String price(RecyclerView list, String code) {
        View row = row(list, code);
        return row == null ? "" : ((TextView) row.findViewById(R.id.coin_price)).getText().toString();
    }

    private static void settle(long millis) throws InterruptedException {
        // Reuses waitFor with a pure time condition. For example, settle(300) returns once 300 ms
        // of wall-clock time have passed. Its boolean result is dropped because only the delay
        // matters.
        long end = System.currentTimeMillis() + millis;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void setSetting(String key, int value) {
        // Reads the whole settings map, changes one key and writes the map back, so the change
        // goes through setOthersSetting and not only into the returned map.
        HashMap<String, Integer> settings = CoinResource.getInstance().getOthersSetting();
        settings.put(key, value);
        CoinResource.getInstance().setOthersSetting(settings);
    }

    @Test
    public void launchFetchesStartDataThenOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RootActivity root = AppTestSupport.launch();

        // The watchlist tab opens on the stored watchlists: Favorites, the built-in Compare list, Market.
        PagerAdapter pages = ((ViewPager) root.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals(root.getString(R.string.coinjinja_tab_watchlist_favorites), pages.getPageTitle(0));
        // The first stored exchange entry must mention Bnce, which shows the exchange list from
        // the start fetch was stored.
        assertTrue(CoinResource.getInstance().getExchanges().get(0).contains("Bnce"));
        // Hot queries and the USD rate preference may land after launch returns, so they are
        // polled rather than checked at once.
        assertTrue(AppTestSupport.waitFor(() -> CoinResource.getInstance().getHotQueries().contains("BTC")
                && PreferenceManager.getDefaultSharedPreferences(app).getString("COIN_WATCHLIST_RATE_USD", "").contains("JPY")));

        // Android kills the process while the main screen is open: the next start opens it again.
        app.onCreate();
        // A non-null controller shows that a fresh start after onCreate reaches the main screen
        // again.
        assertNotNull(AppTestSupport.launchController());
    }

    @Test
    public void watchlistTabShowsCoinRowsWithPricesSegmentsAndReactTabs() throws Exception {
        RootActivity root = AppTestSupport.launch();
        // A new device: the favorites page is JavaScript's empty-watchlist guide.
        ReactRootView guide = root.findViewById(R.id.view_pager).findViewWithTag("quote_0").findViewWithTag("react_root_view");
        // isShown is true only if the React root and every ancestor are visible, so this shows the
        // guide is what the page displays.
        assertTrue(guide.isShown());
        assertEquals("WatchlistEmpty", guide.getJSModuleName());

        // A coin added from another screen (here a deep link) shows with its price once the main screen is back.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("coinmarket://watchlist/add?product_code=ETH_USDT_BNCE"))).setup();
        // The link activity is only set up. settle gives the add time to finish before the pause
        // and resume, which act as returning to the main screen.
        settle(300);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        // The price must consist only of digits, commas and dots, for example 1,234.5, so
        // placeholder text does not pass.
        assertTrue(AppTestSupport.waitFor(() -> price(page(root, 0), "ETH_USDT_BNCE").trim().matches("[0-9,.]+")));
        assertFalse(guide.isShown());

        // The alert segment shows the React view and reports its screen once JavaScript is ready.
        ReactRootView alerts = root.getWindow().getDecorView().findViewWithTag("alert_react_view");
        // Marking the React view ready before the click means the segment switch itself logs the
        // screen event checked below.
        AppTestSupport.callModule("ReactNavigator", "ready", alerts.getId());
        root.findViewById(R.id.button_alert).performClick();
        assertEquals(View.VISIBLE, alerts.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.watchlist_layout).getVisibility());
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.LOGGED_EVENTS;
        // Only the newest logged event is read, so it must be the one the alert segment logged.
        assertEquals("alertList", events.get(events.size() - 1).params.getString("screen_name"));

        // An exchange's last quote page lists that quote's coins.
        root.findViewById(R.id.button_watch).performClick();
        // Setting Bnce's default quote to BTC before the change notice leads to the BTC quote
        // page, which the test expects at index 2.
        CoinResource.getInstance().setDefaultQuote("Bnce", "BTC");
        View tabView = root.findViewById(R.id.view_pager);
        // Climbs parents until it reaches the enclosing TabViewController. One must exist above
        // the pager, or the cast to View fails at the top of the hierarchy.
        while (!(tabView instanceof TabViewController)) {
            tabView = (View) tabView.getParent();
        }
        ((TabViewController) tabView).exchangeModified("Bnce", root, -1);
        // Waits for the quote_2 tag before calling page, since page would throw on a page that is
        // not built yet.
        assertTrue(AppTestSupport.waitFor(() -> root.findViewById(R.id.view_pager).findViewWithTag("quote_2") != null
                && price(page(root, 2), "ETH_BTC_BNCE").length() > 0));

        // The news tab mounts its React Native page.
        ((ViewGroup) root.findViewById(R.id.root_tab_bar)).getChildAt(1).performClick();
        ReactRootView media = root.getWindow().getDecorView().findViewWithTag("Media");
        assertTrue(media.isShown());
        assertEquals("Media", media.getJSModuleName());
    }

    @Test
    public void rowSortPickerLongPressRemoveAndSelection() throws Exception {
        setSetting(CoinResource.MY_SETTING_KEY_CHART, 0);
        // Two BTC rows on different exchanges are added, so the later view type checks cover coins
        // that a compare grouping would put together.
        RootActivity root = launchWithFavorites("XRP_USDT_BNCE", "ETH_USDT_BNCE", "BTC_USDT_BNCE", "BTC_USDT_OKEX");
        RecyclerView list = page(root, 0);
        WatchlistRecyclerAdapter adapter = (WatchlistRecyclerAdapter) list.getAdapter();

        // The built-in list keeps its sort in one digit: entries 0 to 9 only, and the other lists' sort stays.
        list.findViewById(R.id.watchlist_header_sort).performClick();
        ListView sorts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(10, sorts.getAdapter().getCount());
        // Position 7 with id 7 picks the eighth of the ten sort entries. The other lists' sort
        // must still read 1 after the pick.
        sorts.performItemClick(null, 7, 7);
        assertEquals(7, CoinResource.getInstance().getSettingSort(true));
        assertEquals(1, CoinResource.getInstance().getSettingSort(false));
        settle(300);
        // After the delay, row 1 holds a BTC coin, which shows the list was re-sorted with the new
        // order.
        assertTrue(adapter.getItem(1).productCode.startsWith("BTC"));

        // The tap selects XRP. The long press on ETH then shows ETH's edit overlay, which holds
        // the remove button.
        row(list, "XRP_USDT_BNCE").performClick();
        row(list, "ETH_USDT_BNCE").performLongClick();
        View overlay = list.findViewWithTag("ETH_USDT_BNCE");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.remove).performClick();

        // Stored without the coin, not regrouped into compare rows, the selection kept on the shown list.
        assertEquals(3, WatchlistResource.getInstance().getCoinList().size());
        for (CoinData coin : WatchlistResource.getInstance().getCoinList()) {
            assertFalse(coin.productCode.startsWith("ETH"));
        }
        // Rows 1 and 2 remain plain items even though BTC_USDT_BNCE and BTC_USDT_OKEX share a
        // coin, because this list is not the built-in compare list.
        assertEquals(TYPE_ITEM, adapter.getItemViewType(1));
        assertEquals(TYPE_ITEM, adapter.getItemViewType(2));
        assertEquals("XRP_USDT_BNCE", adapter.getSelectCoinData().productCode);

        // Adding a coin the list already holds keeps a single row of it.
        URLRouter.getInstance().routeUrl("coinmarket://watchlist/add?product_code=XRP_USDT_BNCE");
        // The count stays at 3 after XRP is added a second time.
        assertEquals(3, WatchlistResource.getInstance().getCoinList().size());

        // Polled prices reach the rows on the main thread, so a row drag that begins after their
        // parse keeps its rows.
        List<Runnable> parses = new ArrayList<>();
        // AsyncTask bodies are collected instead of run, so the test decides when the price parse
        // runs relative to the drag.
        ShadowPausedAsyncTask.overrideExecutor(parses::add);
        assertTrue(AppTestSupport.waitFor(() -> {
            // Each poll advances the main looper by 500 ms, so scheduled price polls fire until
            // one queues a parse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !parses.isEmpty();
        }));
        // mCoinList is read by reflection before the parse result is delivered. The assertSame
        // below then shows the adapter kept the same list object while the drag was active.
        Object rows = ReflectionHelpers.getField(adapter, "mCoinList");
        // Runs over a copy, because running a task may queue more tasks into parses while it is
        // being iterated.
        new ArrayList<>(parses).forEach(Runnable::run);
        // The move flag goes on after the parse has run but before its main-thread post is
        // delivered by the idle that follows.
        adapter.setMovingFlag(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(rows, ReflectionHelpers.getField(adapter, "mCoinList"));
        // Restores normal AsyncTask execution, so later tests run their tasks again.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void rowTapShowsCoinDetailChartByRangeAndAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RootActivity root = launchWithFavorites("BTC_USDT_BNCE", "ETH_USDT_BNCE");
        // Marks the view opener ready before the tap, so the detail sheet and its alert button can
        // appear.
        AppTestSupport.callModule("ReactViewOpener", "onReady");
        row(page(root, 0), "ETH_USDT_BNCE").performClick();

        LineChart chart = root.findViewById(R.id.coin_chart);
        XAxis axis = chart.getXAxis();
        assertEquals("ETH", ((TextView) root.findViewById(R.id.coin_title)).getText().toString());
        assertTrue(AppTestSupport.waitFor(() -> chart.getLineData() != null
                && root.findViewById(R.id.add_alert_layout).getVisibility() == View.VISIBLE));
        // The first chart spans 86400 x-axis units, give or take 600.
        assertEquals(86400, axis.getAxisMaximum(0) - axis.getAxisMinimum(0), 600);

        // A new time range reloads the chart of the coin shown (a forced refresh).
        setSetting(CoinResource.MY_SETTING_KEY_TIME_RANGE, 1);
        // Time range setting 1 must widen the span past 600000 units. Only the setting changes
        // here, with no tap on the sheet.
        assertTrue(AppTestSupport.waitFor(() -> axis.getAxisMaximum(0) - axis.getAxisMinimum(0) > 600000));

        root.findViewById(R.id.add_alert_layout).performClick();
        Intent[] alert = new Intent[1];
        // The one-element array lets the lambda keep the Intent it took. Started activities are
        // skipped until one carries component MarketAlertSettings.
        assertTrue(AppTestSupport.waitFor(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null
                && "MarketAlertSettings".equals(alert[0].getStringExtra("component"))));
        // The coin sits in a nested bundle: data, then productCode, then coin.
        assertEquals("ETH", alert[0].getBundleExtra("data").getBundle("productCode").getString("coin"));
    }

    @Test
    public void portfolioRootViewReplacedNotStacked() throws Exception {
        RootActivity root = AppTestSupport.launch();
        ((ViewGroup) root.findViewById(R.id.root_tab_bar)).getChildAt(2).performClick();

        // Two stack replacements in a row. Counting the React roots under the second one's parent
        // then shows the first root was taken out rather than left beneath it.
        AppTestSupport.callModule("ReactNavigator", "replaceStackWith", "PortfolioHome", new WritableNativeMap(), 0);
        AppTestSupport.callModule("ReactNavigator", "replaceStackWith", "PortfolioLock", new WritableNativeMap(), 0);
        settle(100);

        View portfolio = root.getWindow().getDecorView().findViewWithTag("PortfolioLock");
        ViewGroup layout = (ViewGroup) portfolio.getParent();
        int roots = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            roots += layout.getChildAt(i) instanceof ReactRootView ? 1 : 0;
        }
        assertEquals(1, roots);
    }

    @Test
    public void exchangeQuotePageIsNotGroupedAsCompareList() throws Exception {
        AppTestSupport.launch();
        // The exchange screen builds its own pager, and page accepts any activity, so the same tag
        // lookups work on it.
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("exchange", "Bnce")).setup().get();

        // Page 1 (quote USDT) sits at the index of the built-in Compare watchlist.
        assertTrue(AppTestSupport.waitFor(() -> price(page(exchange, 1), "ETH_USDT_BNCE").length() > 0));
        assertEquals(TYPE_ITEM, page(exchange, 1).getAdapter().getItemViewType(1));
    }
}
