/*
 * Robolectric tests for the watchlist screens: the exchange list, coin search, editing one
 * watchlist's coins, managing watchlists and the picker for the watchlists holding a coin. A
 * backend is started once for the whole class. Each test prepares WatchlistResource by launching
 * the root screen, by writing stored watchlist JSON and reloading it, or both. It then drives the
 * screens through clicks, touch drags, editor actions and dialog buttons, and checks the
 * singleton's lists. The helpers run the main looper for a simulated second, lay out a
 * RecyclerView at 480×1600 so its rows exist, and replay a finger drag on a row's reorder handle.
 */
package com.bradelor.android.activity.watchlist;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bradelor.android.AppTestRunner;
import com.bradelor.android.R;
import com.bradelor.android.activity.ExchangeActivity;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.react.bridge.RCTWatchlistModule;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.bradelor.android.AppTestSupport.launch;
import static com.bradelor.android.AppTestSupport.startServer;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The exchange list, coin search, editing a watchlist's coins, managing watchlists
// and picking the watchlists that hold a coin.
@RunWith(AppTestRunner.class)
public class WatchlistScreensTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets this field afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before all tests in the class, so every test shares one backend and the data
        // it holds.
        startServer();
    }

    @Test
    public void exchangeScreenShowsCoinsOfExchangeAndRestoresWatchlistOnBack() throws Exception {
        launch();
        // The exchange current before any exchange screen opens; back should always return to it.
        String before = WatchlistResource.getInstance().getCurrentExchange();
        Intent intent = new Intent(app, ExchangeActivity.class).putExtra("exchange", "Bnce");
        // Back before the coin meta arrives: the late reply switches nothing.
        Robolectric.buildActivity(ExchangeActivity.class, intent).create().get().onBackPressed();
        assertTrue(waitFor(() -> CacheManager.getInstance().get("COIN_META_EXCHANGE_BNCE") != null));
        // The real-time wait lets the background reply reach the main looper queue; idle then runs
        // it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The late reply left the current exchange unchanged, because the screen had already been
        // backed out.
        assertEquals(before, WatchlistResource.getInstance().getCurrentExchange());

        // With a full setup the screen switches the current exchange to Bnce once the coin meta
        // arrives.
        ActivityController<ExchangeActivity> controller = Robolectric.buildActivity(ExchangeActivity.class, intent).setup();
        assertTrue(waitFor(() -> "Bnce".equals(WatchlistResource.getInstance().getCurrentExchange())));
        List<CoinData> coins = WatchlistResource.getInstance().getCoinList();
        assertTrue(coins.size() > 1);
        // Every coin listed belongs to the exchange; the product code doubles as the failure
        // message.
        for (CoinData coin : coins) assertTrue(coin.productCode, coin.productCode.endsWith("_BNCE"));

        // Recreated once switched: the old screen's timer stops, and back still restores the
        // exchange that was current before the first screen.
        View oldTabs = controller.get().findViewById(R.id.exchange_codes_layout);
        // recreate destroys the old activity, which should stop the timer held by its tab view.
        controller.recreate();
        // Reads the private timer field of the old tab view by reflection; null means the timer
        // was stopped.
        assertNull(ReflectionHelpers.getField(oldTabs, "mTimer"));
        ExchangeActivity activity = controller.get();
        activity.onBackPressed();
        // Even after the recreate, back restores the exchange saved before the first screen, not
        // Bnce.
        assertEquals(before, WatchlistResource.getInstance().getCurrentExchange());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchSuggestsFindsAndTogglesCoinAndOpensExchange() throws Exception {
        launch();
        // Launching the root screen loads the hot queries; the chips below need them.
        assertTrue(waitFor(() -> !CoinResource.getInstance().getHotQueries().isEmpty()));
        CoinSearchActivity activity = Robolectric.buildActivity(CoinSearchActivity.class,
                new Intent(app, CoinSearchActivity.class)).setup().get();
        RecyclerView suggests = activity.findViewById(R.id.suggest_recycler_view);
        SearchView search = activity.findViewById(R.id.search_view);
        // Empty query: the hot query chips; a tap searches that query.
        ViewGroup keywords = row(suggests, 0).findViewById(R.id.keywords_layout);
        // Child 1 is taken as the first chip, since its text must match the first hot query.
        TextView hot = (TextView) keywords.getChildAt(1);
        String query = hot.getText().toString();
        assertEquals(CoinResource.getInstance().getHotQueries().get(0), query);
        hot.performClick();
        RecyclerView results = activity.findViewById(R.id.result_recycler_view);
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() > 0));
        // The tapped query becomes the only history entry, so history must have been empty before
        // the tap.
        assertEquals(Arrays.asList(query), CoinResource.getInstance().getQueryHistories());

        // Add the first result to the selected watchlist, then remove it again.
        View first = row(results, 0);
        TextView added = first.findViewById(R.id.added_message);
        // Size of the selected watchlist before the toggle; adding then removing should return to
        // it.
        int count = stored().size();
        first.findViewById(R.id.added_layout).performClick();
        // The first tap adds the coin: the label changes and the watchlist grows by one.
        assertEquals(activity.getString(R.string.coinjinja_symbol_added), added.getText().toString());
        assertEquals(count + 1, stored().size());
        first.findViewById(R.id.added_layout).performClick();
        assertEquals(activity.getString(R.string.coinjinja_symbol_add), added.getText().toString());
        assertEquals(count, stored().size());

        // Typing: exchanges and queries from /api/coin-suggest; an exchange opens its list.
        search.setQuery("bnce", false);
        // Polls until the suggestions hold an exchange row titled "Bnce" at the top.
        assertTrue(waitFor(() -> suggests.getAdapter().getItemCount() > 0 && ((TextView) row(suggests, 0).findViewById(R.id.title)).getText().toString().equals("Bnce")));
        row(suggests, 0).findViewById(R.id.title).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bnce", next.getStringExtra("exchange"));

        // Back to the empty query: the history row, and delete all clears it.
        search.setQuery("", false);
        // With the empty query the history row shows again, and delete all clears the stored
        // history.
        activity.findViewById(R.id.delete_all).performClick();
        assertTrue(CoinResource.getInstance().getQueryHistories().isEmpty());
    }

    @Test
    public void editScreenChecksDraggedRowDeletesSelectsAllAndAddsPairs() throws Exception {
        // One watchlist with three coins; the edit screen shows its rows after a leading row, so
        // BTC is at position 1.
        watchlists("[{\"id\":0,\"name\":\"com.bradelor.Favorites\",\"product_codes\":[\"BTC_USDT_BNCE\",\"ETH_USDT_BNCE\",\"XRP_USDT_BNCE\"]}]");
        WatchlistEditActivity activity = Robolectric.buildActivity(WatchlistEditActivity.class,
                new Intent(app, WatchlistEditActivity.class).putExtra("title", "Favorites")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Drag BTC below ETH, then check the row now showing BTC and delete it.
        drag(list, 1, 2);
        assertEquals(Arrays.asList("ETH_USDT_BNCE", "BTC_USDT_BNCE", "XRP_USDT_BNCE"), stored());
        // Row 2 now shows BTC; clicking it checks it for deletion.
        row(list, 2).performClick();
        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion posted after the dialog run before the list is read.
        idle();
        assertEquals(Arrays.asList("ETH_USDT_BNCE", "XRP_USDT_BNCE"), stored());

        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new ArrayList<>(), stored());

        // Once the list is empty, row 1 holds the add layout, which opens coin search.
        row(list, 1).findViewById(R.id.add_group_layout).performClick();
        assertEquals(CoinSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageScreenAddsRenamesReordersAndDeletesWatchlists() throws Exception {
        // Three watchlists: Favorites with id 0, Alts with id 1001 and Memes with id 1002.
        watchlists("[{\"id\":0,\"name\":\"com.bradelor.Favorites\",\"product_codes\":[]},"
                + "{\"id\":1001,\"name\":\"Alts\",\"product_codes\":[]},{\"id\":1002,\"name\":\"Memes\",\"product_codes\":[]}]");
        // Launched first so the root screen's pager can be checked after the edits.
        RootActivity root = launch();
        ActivityController<WatchlistsEditActivity> controller = Robolectric.buildActivity(WatchlistsEditActivity.class,
                new Intent(app, WatchlistsEditActivity.class)).setup();
        WatchlistsEditActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows: header, Favorites, Alts, Memes, Compare, footer.
        drag(list, 2, 3);
        // names() also lists Compare after the stored watchlists, although it is not in the stored
        // JSON.
        assertEquals(Arrays.asList("Favorites", "Memes", "Alts", "Compare"), names());

        // Row 2 now holds Alts; the done action on the editor commits the new name.
        EditText name = row(list, 2).findViewById(R.id.group_name);
        name.setText("Defi");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Row 3 now holds Memes, which is deleted once the dialog is confirmed.
        row(list, 3).findViewById(R.id.delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The last row is the footer, whose add layout opens a dialog asking for the new
        // watchlist's name.
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.watchlist_group_footer).findViewById(R.id.add_group_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.watchlist_name)).setText("Layer 2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Favorites", "Defi", "Compare", "Layer 2"), names());
        // Pausing the screen, then idling, lets the root screen pick up the changed watchlists.
        controller.pause();
        idle();
        // The main screen's pages follow the changed watchlists.
        PagerAdapter pages = ((ViewPager) root.findViewById(R.id.view_pager)).getAdapter();
        assertEquals("Defi", pages.getPageTitle(1));
        // The page titles line up with the names above: Defi at page 1 and Layer 2 at page 3.
        assertEquals("Layer 2", pages.getPageTitle(3));
    }

    @Test
    public void watchlistPickerSavesCheckedWatchlistsOfCoin() throws Exception {
        // ETH starts only in Favorites; Alts (id 1001) starts empty.
        watchlists("[{\"id\":0,\"name\":\"com.bradelor.Favorites\",\"product_codes\":[\"ETH_USDT_BNCE\"]},"
                + "{\"id\":1001,\"name\":\"Alts\",\"product_codes\":[]}]");
        RootActivity root = launch();
        // The React context set up by the launch above.
        ReactContext js = ReactInstanceManagerUtils.getInstance().getInstanceManager(null).getCurrentReactContext();
        List<Boolean> events = new ArrayList<>();
        js.addJSEventListener((DeviceEventManagerModule.RCTDeviceEventEmitter) (event, data) -> {
            // Records the isAdded flag of each watchlist change event sent to JavaScript.
            if ("WatchlistItemChangedEvent".equals(event)) events.add(((ReadableMap) data).getBoolean("isAdded"));
        });
        ((RCTWatchlistModule) js.getNativeModule("WatchlistManager")).toggleAdded("ETH_USDT_BNCE", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView rows = dialog.findViewById(R.id.watchlist_recycler_view);
        // Favorites holds the coin; move it to Alts only.
        row(rows, 0).performClick();
        row(rows, 1).performClick();
        dialog.findViewById(R.id.done_button).performClick();
        idle();
        // After done, the coin is held only by the watchlist with id 1001.
        assertEquals(Arrays.asList(1001), WatchlistResource.getInstance().addedWatchlistIds("ETH_USDT_BNCE"));
        // A single change event fires, reporting the coin as added.
        assertEquals(Arrays.asList(true), events);
    }

    private void watchlists(String json) {
        // commit writes synchronously, so initCoinLocalData on the next line reads the new JSON.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WATCHLIST_CODES_LOCAL", json).commit();
        WatchlistResource.getInstance().initCoinLocalData();
    }

    private List<String> stored() {
        List<String> codes = new ArrayList<>();
        // Product codes of the current coin list, in display order.
        for (CoinData coin : WatchlistResource.getInstance().getCoinList()) codes.add(coin.productCode);
        return codes;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Each watchlist is a map; its "name" entry is turned into a string.
        for (HashMap<String, Object> item : WatchlistResource.getInstance().getWatchlists(app)) names.add(item.get("name").toString());
        return names;
    }

    private static void idle() {
        // Moves the main looper's clock on by a second and runs every task due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(RecyclerView list, int position) {
        // Runs pending work first so adapter changes are applied before the layout.
        idle();
        // Fixed sizes make the list lay out and bind its rows; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the row's reorder handle down onto the next row, as a finger would. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = row(list, from);
        View handle = row.findViewById(R.id.reorder);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // Converts the handle's rect into list coordinates so the touch lands on the handle's
        // centre.
        list.offsetDescendantRectToMyCoords(handle, rect);
        float x = rect.centerX(), y = rect.centerY();
        // 1.5 times the gap between the two rows' tops, so rows 100 px apart give a 150 px drag
        // that carries the finger past the target row's top.
        float dy = (list.findViewHolderForAdapterPosition(to).itemView.getTop() - row.getTop()) * 1.5f;
        long time = SystemClock.uptimeMillis();
        // Down on the handle, then three moves of a third of the distance each, idling after every
        // step so the list can respond.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 3, 0));
            idle();
        }
        // The finger lifts at the full distance, and the idle that follows lets the move be
        // applied.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }
}
