/*
 * Robolectric tests for the older screens: trade, the ICO web list, the price alert editor, a
 * tag's news feed, the tag list and settings. Each screen is built with an explicit intent and
 * driven through its views. The backend is started on port 18765 before each test, and the ICO
 * test expects its search URL on that same port. For the trade test, a listener on the React
 * context plays the JavaScript side: it answers each request through the Violet module on the main
 * thread and records every order posted. Shared singletons such as NewsResource and CoinResource
 * are seeded or read directly. The titleBar and row helpers first settle the screen, so that
 * clicks reach views that really exist.
 */
package com.bradelor.android.activity;

import com.bradelor.android.AppTestRunner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.activity.setting.SettingDetailActivity;
import com.bradelor.android.activity.setting.SettingMainActivity;
import com.bradelor.android.activity.setup.SetupAlertActivity;
import com.bradelor.android.activity.setup.SetupMediaTagActivity;
import com.bradelor.android.activity.setup.SetupTagsActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.datasource.TagData;
import com.bradelor.android.react.bridge.RCTVioletModule;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.view.WebView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.bradelor.android.AppTestSupport.backend;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The older screens, each started by an explicit intent.
@RunWith(AppTestRunner.class)
public class OlderScreensTest {
    /**
     * Two tags, id 7 "btc" and id 8 "eth". The feed test expects id 7 to become a favourite, and
     * the tags test expects eth to move to the front once favourited.
     */
    private static final String TAGS = "{\"data\":[{\"id\":7,\"name\":\"btc\",\"display_name\":\"Bitcoin\"},"
            + "{\"id\":8,\"name\":\"eth\",\"display_name\":\"Ethereum\"}]}";

    /**
     * JUnit creates a new test instance for each test, so each test gets this field afresh.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Started before every test on the port the ICO test's expected URL names.
        server.BackendServer.start(18765);
    }

    @Test
    public void tradeScreenPlacesOrderThroughExchangeBridge() throws Exception {
        // The JavaScript side of the exchange bridge: answers each request through Violet.fullfill.
        ReactInstanceManagerUtils rn = ReactInstanceManagerUtils.getInstance();
        // The bridge only needs an activity instance here, so the root activity is built but never
        // taken through its lifecycle.
        rn.init(Robolectric.buildActivity(RootActivity.class).get());
        ReactContext js = rn.getInstanceManager(null).getCurrentReactContext();
        RCTVioletModule violet = js.getNativeModule(RCTVioletModule.class);
        List<JSONObject> orders = new ArrayList<>();
        js.addJSEventListener((DeviceEventManagerModule.RCTDeviceEventEmitter) (event, data) -> {
            // Only maps that carry an "id" are bridge requests; any other event is ignored.
            if (!(data instanceof ReadableMap) || !((ReadableMap) data).hasKey("id")) return;
            ReadableMap request = (ReadableMap) data;
            // A request names its method in a "method" key; without one, the event name is used as
            // the method.
            String method = request.hasKey("method") ? request.getString("method") : event;
            String answer;
            try {
                switch (method) {
                    case "exchanges": answer = "[{\"code\":\"BTFL\",\"name\":\"bitFlyer\",\"supportTrade\":true}]"; break;
                    case "configs": answer = "{\"balanceDigits\":{\"BTC\":8,\"JPY\":0},\"products\":[\"BTC_JPY\"],"
                            + "\"units\":{\"BTC_JPY\":{\"quoteStep\":1,\"baseMin\":0.001,\"baseStep\":0.001,\"quoteDigits\":0}}}"; break;
                    // The ticker answer carries the current time in its last slot.
                    case "ticker": answer = "[0,0,5000000,0," + System.currentTimeMillis() + "]"; break;
                    case "board": answer = "{\"asks\":[[5000100,0.5]],\"bids\":[[4999900,0.4]]}"; break;
                    case "balance": answer = "{\"JPY\":{\"available\":1000000},\"BTC\":{\"available\":1}}"; break;
                    // Records the parsed order payload so the assertions below can inspect it,
                    // then answers with an order id.
                    case "postOrder": orders.add(new JSONObject(request.getString("payload"))); answer = "{\"id\":\"o1\"}"; break;
                    // Any other method gets an empty array.
                    default: answer = "[]";
                }
            } catch (Exception e) {
                // The listener cannot throw checked JSON exceptions, so they are rethrown
                // unchecked and fail the test.
                throw new RuntimeException(e);
            }
            // The answer is posted to the main looper, so fullfill runs after the emit returns
            // rather than inside it.
            new Handler(Looper.getMainLooper()).post(() -> violet.fullfill(request.getString("id"), true, answer));
        });
        // Marks the JavaScript side as ready before the trade screen starts sending requests.
        violet.onReady();

        Intent intent = new Intent(app, TradeActivity.class).putExtra("exchange_code", "BTFL")
                .putExtra("key", "k").putExtra("secret", "s").putExtra("product", "BTC_JPY");
        ActivityController<TradeActivity> controller = Robolectric.buildActivity(TradeActivity.class, intent).setup();
        TradeActivity activity = controller.get();
        EditText rate = activity.findViewById(R.id.text_trade_rate);
        EditText amount = activity.findViewById(R.id.text_trade_amount);
        // The rate field becoming enabled is taken as the sign that the screen has finished
        // loading from the bridge.
        assertTrue(waitFor(rate::isEnabled));
        rate.setText("5000000");
        amount.setText("0.01");
        activity.findViewById(R.id.order_label).performClick();
        // Tapping the order label opens a confirmation dialog; its positive button places the
        // order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for the success toast, since the order goes through the bridge and the main
        // looper.
        assertTrue(waitFor(() -> app.getString(R.string.order_success_message).equals(ShadowToast.getTextOfLatestToast())));

        // The first order recorded by the postOrder answer. The fields below show a limit buy with
        // the rate and amount typed above.
        JSONObject order = orders.get(0);
        assertEquals("BTC_JPY", order.getString("product"));
        assertEquals("BUY", order.getString("side"));
        assertEquals("LIMIT", order.getString("type"));
        assertEquals(5000000, order.getDouble("rate"), 0.001);
        assertEquals(0.01, order.getDouble("amount"), 1e-9);
        // Pausing the screen runs its pause handling before the test ends.
        controller.pause();
    }

    @Test
    public void icoScreenLoadsTabListAndSearch() {
        ICOActivity activity = Robolectric.buildActivity(ICOActivity.class, new Intent(app, ICOActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.main_web_view);
        // Only the query part is checked: the screen opens with every filter off and sorted by
        // start, newest first.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/?incoming=false&succeeded=false&failed=false&sort=startDesc"));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("bitcoin", true);
        assertEquals("http://localhost:18765/?q=bitcoin", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void alertEditorSavesAlertsToServer() throws Exception {
        // The first two alert kinds. Their names prefix the "_value" and "_enabled" keys in the
        // alert JSON.
        String rise = CoinData.COIN_ALERTS.get(0), drop = CoinData.COIN_ALERTS.get(1);
        // Only the rise alert is set, at 50000.
        Intent intent = new Intent(app, SetupAlertActivity.class).putExtra("coin_alert",
                "{\"product_id\":\"BTC_USDT_BNCE\",\"" + rise + "_value\":50000,\"" + rise + "_enabled\":true}");
        ActivityController<SetupAlertActivity> controller = Robolectric.buildActivity(SetupAlertActivity.class, intent).setup();
        SetupAlertActivity activity = controller.get();
        ((EditText) row(activity.findViewById(R.id.alert_recycler_view), 1).findViewById(R.id.alert_value)).setText("40000");
        // The second child of the title bar saves; the screen then finishes, which the wait below
        // checks.
        titleBar(activity).getChildAt(1).performClick();
        assertTrue(waitFor(activity::isFinishing));
        controller.pause();

        // Reads back every alert the server holds for this device's id.
        JSONArray alerts = backend("/api/push-config/all", null, StringUtils.deviceUID(app), null).getJSONObject("data").getJSONArray("price_alerts");
        JSONObject alert = null;
        for (int i = 0; i < alerts.length(); i++) {
            if ("BTC_USDT_BNCE".equals(alerts.getJSONObject(i).getString("product_id"))) alert = alerts.getJSONObject(i);
        }
        // The untouched rise value of 50000 is kept.
        assertEquals(50000, alert.getDouble(rise + "_value"), 0.001);
        assertEquals(40000, alert.getDouble(drop + "_value"), 0.001);
        // Entering a value also turns the drop alert on.
        assertTrue(alert.getBoolean(drop + "_enabled"));

        // an alert without a product_id still opens its rows
        SetupAlertActivity bare = Robolectric.buildActivity(SetupAlertActivity.class, new Intent(app, SetupAlertActivity.class)
                .putExtra("coin_alert", "{\"" + rise + "_value\":1}")).setup().get();
        // An alert without a product_id still lists one row per alert kind.
        assertEquals(CoinData.COIN_ALERTS.size(), ((RecyclerView) bare.findViewById(R.id.alert_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void tagFeedShowsNewsAndKeepsFavourite() throws Exception {
        NewsResource news = NewsResource.getInstance();
        news.setTagData(TAGS);
        // Clears the favourites so each test starts with no tag favourited.
        news.updateFavoritedList(new ArrayList<>());
        Intent intent = new Intent(app, SetupMediaTagActivity.class).putExtra("news_key", "btc")
                .putExtra("news_name", "Bitcoin").putExtra("favorite", false);
        SetupMediaTagActivity activity = Robolectric.buildActivity(SetupMediaTagActivity.class, intent).setup().get();
        RecyclerView feed = activity.findViewById(R.id.news_recycler_view);
        // Waits for more than one item, so the feed holds more than a single row.
        assertTrue(waitFor(() -> feed.getAdapter().getItemCount() > 1));

        LinearLayout bar = titleBar(activity);
        // Skips child 0 and clicks the first visible child after it, which acts as the favourite
        // button.
        for (int i = 1; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                bar.getChildAt(i).performClick();
                break;
            }
        }
        // "7" is the id of the btc tag opened above.
        assertTrue(news.isFavorite("7"));
    }

    @Test
    public void tagsScreenTogglesFavouriteAndOpensFeed() {
        NewsResource news = NewsResource.getInstance();
        news.setTagData(TAGS);
        news.updateFavoritedList(new ArrayList<>());
        SetupTagsActivity activity = Robolectric.buildActivity(SetupTagsActivity.class, new Intent(app, SetupTagsActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.tags_recycler_view);
        // Rows: header, sub-header, btc, eth, footer.
        row(list, 3).findViewById(R.id.action_button).performClick();
        TagData first = news.getTagList().get(0);
        assertEquals("eth", first.name);
        assertTrue(first.favorite);

        // After the toggle, row 1 opens eth's feed, as the intent checked below shows.
        row(list, 1).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetupMediaTagActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("eth", next.getStringExtra("news_key"));
    }

    @Test
    public void settingsListOpensGroupsAndSavesChoices() {
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, new Intent(app, SettingMainActivity.class)).setup().get();
        // Row 3 of the main list is the news language group.
        row(main.findViewById(R.id.settings_recycler_view), 3).findViewById(R.id.setting_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("news_language", next.getStringExtra("setting_key"));

        // The detail screen is built from the intent the main list started.
        SettingDetailActivity detail = Robolectric.buildActivity(SettingDetailActivity.class, next).setup().get();
        // Row 0 is the header; row 2 is the second language.
        row(detail.findViewById(R.id.settings_recycler_view), 2).findViewById(R.id.setting_layout).performClick();
        // The second language is stored as index 1.
        assertEquals(1, (int) CoinResource.getInstance().getOthersSettingByKey("NEWS_LANGUAGE"));
        // Choosing a language closes the detail screen at once.
        assertTrue(detail.isFinishing());

        // The watchlist group keeps its converted-currency switch (row 2) when it closes.
        int converted = CoinResource.getInstance().getOthersSettingByKey("PREFER_CONVERTED_CURRENCY");
        ActivityController<SettingDetailActivity> watchlist = Robolectric.buildActivity(SettingDetailActivity.class,
                new Intent(app, SettingDetailActivity.class).putExtra("setting_key", "watchlist")).setup();
        View convertedRow = row(watchlist.get().findViewById(R.id.settings_recycler_view), 2);
        // In the laid-out row, the switch sits wholly to the right of the title.
        assertTrue(convertedRow.findViewById(R.id.setting_switch).getLeft() > convertedRow.findViewById(R.id.setting_title).getRight());
        ((Switch) convertedRow.findViewById(R.id.setting_switch)).toggle();
        // The value is saved when the screen pauses, not when the switch is toggled.
        watchlist.pause();
        // The setting holds 0 or 1, so 1 - converted is the flipped value: 0 becomes 1 and 1
        // becomes 0.
        assertEquals(1 - converted, (int) CoinResource.getInstance().getOthersSettingByKey("PREFER_CONVERTED_CURRENCY"));
    }

    /** The title view the older screens put in the action bar through actionbar_menu. */
    private static LinearLayout titleBar(android.app.Activity activity) {
        // Lets the main looper run for 100 ms so the title view is in place before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.actionbar_title);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080×1920 makes the list bind its visible rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
