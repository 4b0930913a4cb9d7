/*
 * Drives the home-screen watchlist widget. Alarm broadcasts, setting changes and system update
 * calls all lead to refreshWidgets, which prices the first watchlist's codes over the API and then
 * redraws every widget instance through updateWidgets. The priced list has to be stored with
 * setWidgetCoinList before notifyAppWidgetViewDataChanged asks the rows to reload, so they read
 * the new prices. Row taps come back here as ACTION_OPEN_DETAIL broadcasts and become a
 * SplashActivity start carrying the product code. The auto-update alarm starts when the first
 * widget is added (onEnabled) and stops when the last is removed (onDisabled).
 */
package com.bradelor.android.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bradelor.android.R;
import com.bradelor.android.activity.SplashActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.AppWidgetAlarmManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.services.WatchlistWidgetService;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.WatchlistPriceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-screen watchlist widget: the rows come from WatchlistWidgetService, which reads the list
 * priced here and handed over with WatchlistResource.setWidgetCoinList.
 */
public class WatchlistWidgetProvider extends AppWidgetProvider {
    private static final String LOG_TAG = "coin-widget";
    /**
     * Both update actions only trigger a refresh; the open-detail action is the one the row
     * template's pending intent sends back to this receiver.
     */
    private static final String ACTION_AUTO_UPDATE = "com.bradelor.android_appwidget.ACTION_AUTO_UPDATE";
    private static final String ACTION_SETTING_UPDATE = "com.bradelor.android_appwidget.ACTION_SETTING_UPDATE";
    private static final String ACTION_OPEN_DETAIL = "com.bradelor.android_appwidget.ACTION_OPEN_DETAIL";
    // Frame colour per APP_WIDGET_SETTING_COLOR 1 to 4, as the tiles of AppWidgetSettingsActivity.
    private static final int[] FRAME_COLORS = {R.color.coin_jinja_widget_bg_1, R.color.coin_jinja_widget_bg_2,
            R.color.coin_jinja_widget_bg_3, R.color.coin_jinja_widget_bg_4};

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onEnabled and
        // onDisabled calls; custom actions fall through to the checks below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_AUTO_UPDATE.equals(action) || ACTION_SETTING_UPDATE.equals(action)) {
            // The API callback uses the context after onReceive returns, so the application
            // context is passed rather than the receiver's.
            refreshWidgets(context.getApplicationContext());
        } else if (ACTION_OPEN_DETAIL.equals(action)) {
            // A row tap: the splash opens the app and hands the coin on as a push payload.
            Intent splash = new Intent(context, SplashActivity.class);
            // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
            // finishes anything above an existing splash in that task.
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splash.putExtra(NotificationManager.PUSH_KEY_ACTION, NotificationManager.PUSH_ACTION_OPEN_DETAIL);
            // "product_code" arrives from the row's fill-in intent merged into the template; it is
            // null if the row set none.
            splash.putExtra(NotificationManager.PUSH_KEY_PRODUCT_CODE, intent.getStringExtra("product_code"));
            context.startActivity(splash);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        refreshWidgets(context.getApplicationContext());
    }

    @Override
    public void onEnabled(Context context) {
        new AppWidgetAlarmManager().startAlarm(context);
    }

    @Override
    public void onDisabled(Context context) {
        new AppWidgetAlarmManager().stopAlarm(context);
    }

    /**
     * Prices the codes of the first watchlist (WatchlistResource.fetchCodeList) as the watchlist
     * rows do, then redraws every widget. A failed request redraws with the previous list.
     */
    private void refreshWidgets(final Context context) {
        final List<CoinData> coinList = new ArrayList<>();
        JSONArray productCodes = new JSONArray();
        // A missing key gives null, and the widget then shows the empty state.
        Object codes = WatchlistResource.getInstance().fetchCodeList(context).get(WatchlistResource.KEY_WATCHLIST_PRODUCT_CODES);
        if (codes != null) {
            for (String code : (List<String>) codes) {
                // Blank codes are skipped, so ["BTC", "", "ETH"] yields two CoinData entries and
                // the request body {"product_codes":["BTC","ETH"]}, both in the same order.
                if (!TextUtils.isEmpty(code)) {
                    coinList.add(new CoinData(code));
                    productCodes.put(code);
                }
            }
        }
        // With no codes, no request is made: the empty list is stored and the redraw shows the
        // empty view.
        if (coinList.isEmpty()) {
            WatchlistResource.getInstance().setWidgetCoinList(coinList);
            updateWidgets(context);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("product_codes", productCodes);
            APIClient.postSignatureRequest("/api/coin-prices", null, params.toString(),
                    "application/json", new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // The response is applied to coinList first, and the row details are
                            // computed afterwards; the list is handed to the rows only after both
                            // steps.
                            CoinResource.getInstance().fetchCoinPrices(coinList, response);
                            WatchlistPriceUtils.calcCoinRowDetail(context, coinList);
                            WatchlistResource.getInstance().setWidgetCoinList(coinList);
                            updateWidgets(context);
                        }

                        @Override
                        public void onFailure(Throwable error, String response) {
                            super.onFailure(error, response);
                            // error may be null, in which case the response body is logged
                            // instead.
                            LogUtils.error(LOG_TAG, error != null ? error.getLocalizedMessage() : response, error);
                            // The stored list is not replaced, so the rows keep the prices of the
                            // last successful refresh.
                            updateWidgets(context);
                        }
                    });
        } catch (JSONException | UnsupportedEncodingException e) {
            // When the request cannot be built, nothing is redrawn and the widgets keep their
            // current views.
            LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    private static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WatchlistWidgetProvider.class));
        // The setting must be 1 to 4 and defaults to 2; it indexes FRAME_COLORS at color - 1, so 3
        // picks coin_jinja_widget_bg_3.
        int color = PreferenceManager.getDefaultSharedPreferences(context).getInt("APP_WIDGET_SETTING_COLOR", 2);

        // A full RemoteViews is rebuilt on each redraw, and updateAppWidget applies it to every id
        // at once.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_watchlist);
        views.setInt(R.id.widget_layout, "setBackgroundColor", ContextCompat.getColor(context, FRAME_COLORS[color - 1]));
        views.setRemoteAdapter(R.id.widget_list_view, new Intent(context, WatchlistWidgetService.class));
        views.setEmptyView(R.id.widget_list_view, R.id.widget_empty_view);
        // Each row's fill-in intent adds its "product_code"; the template must stay mutable for that.
        Intent click = new Intent(context, WatchlistWidgetProvider.class).setAction(ACTION_OPEN_DETAIL);
        // From Android 12, a PendingIntent must state its mutability; earlier versions take
        // FLAG_UPDATE_CURRENT alone.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 0 and the same intent always resolve to one shared PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras in place.
        views.setPendingIntentTemplate(R.id.widget_list_view, PendingIntent.getBroadcast(context, 0, click, flags));
        manager.updateAppWidget(ids, views);
        // Without this call the list keeps its cached rows and would not pick up the newly stored
        // coin list.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list_view);
    }

    /** Makes every widget reload its rows, e.g. once a row's chart has been fetched. */
    public static void notifyDataChanged(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Only the rows reload here; the frame colour and intents from the last updateWidgets call
        // stay as they are.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WatchlistWidgetProvider.class));
        manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list_view);
    }
}
