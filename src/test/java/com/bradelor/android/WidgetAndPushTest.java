/*
 * Robolectric tests for the home-screen watchlist widget, push message handling and push token
 * refresh, each run against the local backend started before every test. The widget test seeds a
 * stored watchlist and creates a widget through the shadow AppWidgetManager. It then compares the
 * widget's rows with prices fetched from the backend, picks a colour in the widget settings screen
 * and waits for the widget frame to take that colour. The push test delivers the same data message
 * twice: first with no screen started, expecting one posted notification, then after launching the
 * root screen, expecting a banner in the window and no second notification. The token test runs
 * the refresh service with the intent queued for it, then polls the backend until it reports the
 * new token.
 */
package com.bradelor.android;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.SplashActivity;
import com.bradelor.android.activity.setting.AppWidgetSettingsActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.provider.WatchlistWidgetProvider;
import com.bradelor.android.service.CoinFirebaseInstanceIDService;
import com.bradelor.android.service.CoinFirebaseMessagingService;
import com.bradelor.android.utils.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bradelor.android.AppTestSupport.backend;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WidgetAndPushTest {
    @Before
    public void startBackend() throws Exception {
        // Runs before every test, so each backend call below has a server to answer it.
        AppTestSupport.startServer();
    }

    @Test
    public void widgetShowsWatchlistPricesAndTakesColourPick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Order matters: rows, coins and tickers are all compared by the same index i below.
        JSONArray codes = new JSONArray(Arrays.asList("BTC_USDT_BNCE", "ETH_USDT_BNCE", "XRP_USDT_BNCE"));
        // A single watchlist with id 0 holding the three codes. commit writes synchronously, so
        // initCoinLocalData on the next line reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WATCHLIST_CODES_LOCAL",
                "[{\"id\":0,\"name\":\"com.bradelor.Favorites\",\"product_codes\":" + codes + "}]").commit();
        // Reloads WatchlistResource from the stored preference, so the widget sees this watchlist
        // rather than earlier state.
        WatchlistResource.getInstance().initCoinLocalData();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A reapplied view keeps no list adapter under Robolectric; each update builds the view anew.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Creating the widget runs the provider's update, which fills the list asynchronously.
        int id = widgets.createWidget(WatchlistWidgetProvider.class, R.layout.widget_watchlist);
        // Passes once the adapter holds one row per code, three here; the list is looked up again
        // on each poll because each update replaces the view.
        assertTrue(waitFor(() -> list(widgets, id).getAdapter() != null && list(widgets, id).getAdapter().getCount() == codes.length()));

        // Prices for the same codes, read from the response's "data" array and matched to the
        // coins by position.
        JSONArray tickers = backend("/api/coin-prices", new JSONObject().put("product_codes", codes).toString(), null, null).getJSONArray("data");
        List<CoinData> coins = WatchlistResource.getInstance().getWidgetCoinList();
        ListView list = list(widgets, id);
        for (int i = 0; i < codes.length(); i++) {
            CoinData coin = coins.get(i);
            assertEquals(codes.getString(i), coin.productCode);
            // Allows a 1% gap from the app's own price; for a price of 50000 the delta is 500.
            assertEquals(tickers.getJSONObject(i).getDouble("price"), coin.priceValue, coin.priceValue * 0.01);
            // A null convertView makes the adapter build a fresh row, so the text comes from this
            // coin's data.
            TextView price = list.getAdapter().getView(i, null, list).findViewById(R.id.coin_price);
            // endsWith leaves room for text placed before the formatted price.
            assertTrue(price.getText().toString().endsWith(coin.price));
        }

        // setup takes the settings screen through create, start and resume so its buttons can be
        // clicked.
        ActivityController<AppWidgetSettingsActivity> picker = Robolectric.buildActivity(AppWidgetSettingsActivity.class).setup();
        picker.get().findViewById(R.id.setting_color_3).performClick();
        picker.get().findViewById(R.id.ok_button).performClick();
        int dark = ContextCompat.getColor(app, R.color.coin_jinja_widget_bg_3);
        // Polls until the widget is redrawn with colour option 3; frameColor gives 0 until the
        // background is a plain colour.
        assertTrue(waitFor(() -> frameColor(widgets, id) == dark));
    }

    @Test
    public void pushMessageIsNotifiedOrShownAsBannerWhileAScreenIsStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "BTC");
        data.put("message", "BTC rose 5%");
        data.put("action", "opendetail");
        data.put("productCode", "BTC_USDT_BNCE");
        // A data-only message, so every field the service reads arrives in its data map.
        RemoteMessage message = new RemoteMessage.Builder("app").setData(data).build();
        // create runs the service's onCreate; onMessageReceived is then called directly instead of
        // going through Firebase delivery.
        CoinFirebaseMessagingService service = Robolectric.buildService(CoinFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);

        android.app.NotificationManager system = app.getSystemService(android.app.NotificationManager.class);
        // Posting on this channel needs the channel to exist, so its presence is checked first.
        assertNotNull(system.getNotificationChannel("coin_market_notify_channel"));
        List<Notification> posted = shadowOf(system).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("coin_market_notify_channel", posted.get(0).getChannelId());
        // The saved intent is what a tap on the notification would start.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("opendetail", tap.getStringExtra("action"));
        // The action and productCode values are copied from the message data onto the tap intent.
        assertEquals("BTC_USDT_BNCE", tap.getStringExtra("productCode"));

        // With the root screen started, the same message should appear as an in-app banner.
        RootActivity root = AppTestSupport.launch();
        service.onMessageReceived(message);
        // Runs the work the service posted to the main thread, which adds the banner.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) root.getWindow().getDecorView();
        // The banner is taken to be the view most recently added to the decor view, so it is its
        // last child.
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("BTC", ((TextView) banner.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("BTC rose 5%", ((TextView) banner.findViewById(R.id.tvText)).getText().toString());
        // Still one notification: the second delivery added only the banner.
        assertEquals(1, shadowOf(system).getAllNotifications().size());
    }

    @Test
    public void tokenRefreshStoresTokenAndRegistersIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseInstanceId.getInstance().handOutToken(app, "token-p19");
        // Drains the queued service starts until the token-refresh intent shows up; if none is
        // queued, getNextStartedService returns null and the loop throws.
        Intent started = shadowOf(app).getNextStartedService();
        while (!FirebaseInstanceIdService.ACTION_TOKEN_REFRESH.equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Starts the refresh service with the queued intent; startCommand passes flags 0 and start
        // id 1.
        Robolectric.buildService(CoinFirebaseInstanceIDService.class, started).create().startCommand(0, 1);

        // The token is stored locally; the empty string is only the default for when nothing is
        // stored.
        assertEquals("token-p19", StringUtils.fcmToken(app, ""));
        String device = StringUtils.deviceUID(app);
        // Registration with the backend is asynchronous, so this polls this device's push config
        // until it reports the handed-out token.
        assertTrue(waitFor(() -> "token-p19".equals(backend("/api/push-config", null, device, null).optJSONObject("data").optString("fcm_token"))));
    }

    private static ListView list(ShadowAppWidgetManager widgets, int id) {
        // The view is read afresh on each call because every widget update builds a new one.
        return widgets.getViewFor(id).findViewById(R.id.widget_list_view);
    }

    private static int frameColor(ShadowAppWidgetManager widgets, int id) {
        Drawable background = widgets.getViewFor(id).getBackground();
        // Returns 0 when there is no plain colour background, so the colour poll keeps waiting.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }
}
