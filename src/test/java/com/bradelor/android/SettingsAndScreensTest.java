/*
 * Robolectric tests that open screens through URLRouter links, as the app routes them, and drive
 * them by clicking rows, dialog items and action-bar children. They then check settings read
 * through CoinResource, data sent to the local backend, Firebase topic subscriptions, started
 * intents and in-app broadcast events. The route and next helpers turn the next started intent
 * into a set-up activity. The row helper scrolls a list and lays it out so the holder at a
 * position exists. The events helper only collects broadcasts sent after it is called, so each
 * test calls it before the action under test. Screens are paused before their saved settings are
 * read back.
 */
package com.bradelor.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradelor.android.activity.WebViewActivity;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.view.WebView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.bradelor.android.AppTestSupport.backend;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Settings groups, debug and chart settings, feedback,
// in-app browser, video player, push banner and toast strip.
@RunWith(AppTestRunner.class)
public class SettingsAndScreensTest {
    /**
     * Shared by every test and helper to build intents, read preferences and reach the Robolectric
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void advancedGroupSavesReverseColoursAndClearsCachesAndOfficialAccountsOpenPages() throws Exception {
        // Opens the advanced settings group.
        ActivityController<?> screen = route("coinmarket://settings/advance/open");
        RecyclerView list = screen.get().findViewById(R.id.settings_recycler_view);
        // Row 1's switch is the reverse-colours setting; its saved value is checked only after the
        // pause below.
        row(list, 1).findViewById(R.id.setting_switch).performClick();
        // A cache entry is put in first, so clearing the caches can be observed.
        CacheManager.getInstance().put("chart", "cached", 600);
        // Tapping row 3 clears the caches. The spinner must be visible and the entry gone at once,
        // then the spinner must be hidden after one second of main-looper time.
        row(list, 3).findViewById(R.id.setting_layout).performClick();
        View spinner = screen.get().findViewById(R.id.progress_bar_layout);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNull(CacheManager.getInstance().get("chart"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, spinner.getVisibility());
        screen.pause();
        // Reverse green and red reads 1 only after the screen has been paused.
        assertEquals(1, setting("REVERSE_GREEN_RED"));

        // A browser-like app that accepts https VIEW intents is installed first, so tapping an
        // account row starts an activity that can be inspected.
        install("browser.example", new IntentFilter(Intent.ACTION_VIEW), "https");
        list = route("coinmarket://settings/official-accounts/open").get().findViewById(R.id.settings_recycler_view);
        // Rows 1 and 5 of the official-accounts group each start a VIEW intent for their own page.
        row(list, 1).findViewById(R.id.setting_layout).performClick();
        assertEquals("https://twitter.com/example_app", shadowOf(app).getNextStartedActivity().getDataString());
        row(list, 5).findViewById(R.id.setting_layout).performClick();
        assertEquals("https://careers.company.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void watchlistGroupPreviewsStyleAndSavesRowsOnPause() throws Exception {
        // The current values are read first, because shared settings may differ between runs. Each
        // toggle is then expected to flip the stored value: for example, 0 becomes 1 − 0 = 1.
        int converted = setting("PREFER_CONVERTED_CURRENCY");
        int toWatchlist = setting("PORTFOLIO_TO_WATCHLIST");
        int omitSmall = setting("PORTFOLIO_OMIT_SMALL_ASSETS");
        ActivityController<?> screen = route("coinmarket://settings/watchlist/open");
        RecyclerView list = screen.get().findViewById(R.id.settings_recycler_view);

        // Row 2 is the converted-currency switch, and row 5 opens the chart-range dialog.
        row(list, 2).findViewById(R.id.setting_switch).performClick();
        row(list, 5).findViewById(R.id.setting_layout).performClick();
        ListView ranges = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The third range item gives the one-month label and is saved as 2.
        shadowOf(ranges).performItemClick(2);
        assertEquals(app.getString(R.string.coinjinja_chart_range_1m),
                ((TextView) row(list, 5).findViewById(R.id.setting_value)).getText().toString());
        // Rows 7 and 8 are the two portfolio switches checked after the pause.
        row(list, 7).findViewById(R.id.setting_switch).performClick();
        row(list, 8).findViewById(R.id.setting_switch).performClick();

        View style = row(list, 1);
        // The segmented control's first child holds the segments, and child 2 is the third style.
        // It is saved as DISPLAY_COIN_VOLUME 2.
        ViewGroup segments = (ViewGroup) ((ViewGroup) style.findViewById(R.id.style_segmented_control)).getChildAt(0);
        segments.getChildAt(2).performClick();
        TextView price = style.findViewById(R.id.row_advance).findViewById(R.id.coin_price);
        // The advanced preview row's price is filled in later, so the test waits until it is shown
        // with text.
        assertTrue(waitFor(() -> price.isShown() && price.getText().length() > 0));
        // With the third style chosen, row 4 is drawn at half opacity, and the chart-on-watchlist
        // setting is later saved as 0.
        assertEquals(0.5f, row(list, 4).getAlpha(), 0.01f);

        screen.pause();
        assertEquals(1 - converted, setting("PREFER_CONVERTED_CURRENCY"));
        assertEquals(2, setting("CHART_TIME_RANGE"));
        assertEquals(1 - toWatchlist, setting("PORTFOLIO_TO_WATCHLIST"));
        assertEquals(1 - omitSmall, setting("PORTFOLIO_OMIT_SMALL_ASSETS"));
        assertEquals(2, setting("DISPLAY_COIN_VOLUME"));
        assertEquals(0, setting("CHART_ON_WATCH_LIST"));
    }

    @Test
    public void notificationGroupSavesSwitchesToTopicsAndServerAndOpensPriceAlert() throws Exception {
        String device = StringUtils.deviceUID(app);
        // One market alert with value 70000 is created for this device, so the notification group
        // lists a single price-alert row.
        backend("/api/market-alerts/BTC_USDT_BNCE", "[{\"type\":1,\"value\":70000}]", device, null);
        signIn("token-p12");
        ActivityController<?> screen = route("coinmarket://settings/notification/open");
        RecyclerView list = screen.get().findViewById(R.id.settings_recycler_view);
        // Rows: spacer, permission, section, daily, alert, airdrop, news, price-alert section, BTC alert.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 9));

        View alert = row(list, 8);
        // The title uses the rise-to format with an empty argument. The detail is 70000 formatted
        // by StringUtils.formatCurrency with 8 as its second argument.
        assertEquals(app.getString(R.string.coinjinja_alert_rise_to, ""),
                ((TextView) alert.findViewById(R.id.alert_title)).getText().toString());
        assertEquals(StringUtils.formatCurrency(70000, 8), ((TextView) alert.findViewById(R.id.alert_detail)).getText().toString());
        // Events are collected before the tap, because only broadcasts sent after registration are
        // kept.
        List<Intent> events = events();
        alert.findViewById(R.id.setting_layout).performClick();
        assertTrue(waitFor(() -> !events.isEmpty()));
        assertEquals("MarketAlertSettings", events.get(0).getStringExtra("component"));

        // The alert switch (row 4) alone is turned off; daily (row 3) stays on.
        row(list, 4).findViewById(R.id.setting_switch).performClick();
        screen.pause();
        // After the pause, only the alert topic is unsubscribed, while the airdrop and news topics
        // stay subscribed.
        assertFalse(FirebaseMessaging.SUBSCRIBED_TOPICS.contains("alertNewsflashPushV2"));
        assertTrue(FirebaseMessaging.SUBSCRIBED_TOPICS.contains("airdropq"));
        assertTrue(FirebaseMessaging.SUBSCRIBED_TOPICS.contains("newspush"));
        // The backend's push config is polled until alert pushes read as off; daily pushes must
        // still read as on.
        assertTrue(waitFor(() -> !backend("/api/push-config", null, device, null).optJSONObject("data").optBoolean("accept_alert_push")));
        assertTrue(backend("/api/push-config", null, device, null).optJSONObject("data").optBoolean("accept_daily_push"));
    }

    @Test
    public void syncBackupUploadsWatchlistAndKeepsSyncOnWhenRowsRebind() throws Exception {
        // Seeds one favourites list holding BTC_USDT_BNCE, which initCoinLocalData loads next.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WATCHLIST_CODES_LOCAL",
                "[{\"id\":0,\"name\":\"com.bradelor.Favorites\",\"product_codes\":[\"BTC_USDT_BNCE\"]}]").commit();
        WatchlistResource watchlists = WatchlistResource.getInstance();
        watchlists.initCoinLocalData();
        // Sync backup is switched on before the screen opens, so its switch starts checked.
        watchlists.setWatchlistSyncBackup(true);
        signIn("token-sync");
        ActivityController<?> group = route("coinmarket://settings/watchlist/open");
        // Row 10 of the watchlist group opens the sync screen, which next() builds.
        row(group.get().findViewById(R.id.settings_recycler_view), 10).findViewById(R.id.setting_layout).performClick();
        ActivityController<?> screen = next();
        RecyclerView list = screen.get().findViewById(R.id.settings_recycler_view);

        // Row 3 uploads the backup. Success is seen through the toast text and then through the
        // backend's copy under the same token.
        row(list, 3).findViewById(R.id.setting_layout).performClick();
        assertTrue(waitFor(() -> "Succeed!".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray backup = backend("/api/user/watchlist", null, null, "token-sync").getJSONObject("data").getJSONArray("watchlist");
        assertEquals("BTC_USDT_BNCE", backup.getJSONObject(0).getJSONArray("product_codes").getString(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Any later backup (the app backs up after each watchlist save) rebinds the rows.
        NotificationManager.sendNotification(app, "watchlist_sync");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the rebind that follows the watchlist_sync notice, sync stays on and row 1's
        // switch is still checked.
        assertTrue(watchlists.isWatchlistSyncBackup());
        assertTrue(((Switch) row(list, 1).findViewById(R.id.setting_switch)).isChecked());
    }

    @Test
    public void debugSettingsSubscribeTypedTagAndChartSettingsStoreSubIndicator() throws Exception {
        ActivityController<?> debug = route("coinmarket://settings/debug/open");
        RecyclerView rows = debug.get().findViewById(R.id.settings_recycler_view);
        ((EditText) row(rows, 1).findViewById(R.id.setting_input)).setText("debug-topic");
        row(rows, 2).findViewById(R.id.setting_layout).performClick();
        assertTrue(FirebaseMessaging.SUBSCRIBED_TOPICS.contains("debug-topic"));
        assertEquals("Subscribe Succeed!!!", ShadowToast.getTextOfLatestToast());

        ActivityController<?> chart = route("coinmarket://settings/candlestick/open");
        rows = chart.get().findViewById(R.id.settings_recycler_view);
        List<Intent> events = events();
        // Row 2 of the chart settings opens a list. Picking item 3 stores position 3 for sub-index
        // 1, shows the RSI label and broadcasts chart_params_updated.
        row(rows, 2).findViewById(R.id.setting_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(3);
        assertEquals(3, ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(1));
        assertEquals(app.getString(R.string.coinjinja_klines_series_rsi),
                ((TextView) row(rows, 2).findViewById(R.id.setting_value)).getText().toString());
        assertTrue(waitFor(() -> !events.isEmpty() && "chart_params_updated".equals(events.get(0).getStringExtra("event"))));
    }

    @Test
    public void feedbackMailsSubjectTextDeviceInfoLogAndPicture() throws Exception {
        // A mail app that takes mailto SENDTO intents is installed, so sending has an app to go
        // to.
        install("mail.example", new IntentFilter(Intent.ACTION_SENDTO), "mailto");
        ActivityController<?> screen = route("coinmarket://feedback/open");
        Activity feedback = screen.get();
        feedback.findViewById(R.id.feedback_subject).performClick();
        // Subject item 1 is the one whose text the subject line is expected to end with.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        ((EditText) feedback.findViewById(R.id.feedback_body)).setText("Prices stop updating");

        // The storage permission is granted first, so tapping the picture area starts the picker
        // instead of asking for permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback.findViewById(R.id.picture_layout).performClick();
        File picture = new File(app.getCacheDir(), "picked.jpg");
        // An 8×8 JPEG in the cache folder is returned as the picker's result.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        LinearLayout bar = feedback.findViewById(R.id.actionbar_edit).findViewById(R.id.actionbar_title);
        // The second action-bar child sends. The started intent carries the mail intent in
        // EXTRA_INTENT.
        bar.getChildAt(1).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        Intent mail = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(app.getString(R.string.app_name) + ": " + app.getString(R.string.coinjinja_feedback_subject_exchange),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Prices stop updating\n\n Device: "));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The mail must carry three attachments. The first one read back through the content
        // resolver holds the SDK version.
        assertEquals(3, files.size());
        // Each attachment is written first under the app's files folder, then copied for the provider.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "device_inf.txt").toPath())).contains("Latency: "));
        try (InputStream in = app.getContentResolver().openInputStream(files.get(0))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("SDK Version: "));
        }
    }

    @Test
    public void browserLoadsSharesRefreshesAndReloadsWhenNetworkReturns() throws Exception {
        String page = "http://localhost:18765/ico/p15";
        // Routing an http link starts the in-app browser. Its intent is taken from the started
        // activities.
        URLRouter.getInstance().routeUrl(page);
        // No caller in the app passes "refresh"; it switches pull-to-refresh on.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("refresh", true);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView web = screen.get().findViewById(R.id.main_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        LinearLayout bar = screen.get().findViewById(R.id.actionbar_edit).findViewById(R.id.actionbar_title);
        // The second action-bar child shares the page URL as plain text.
        bar.getChildAt(1).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(page, share.getStringExtra(Intent.EXTRA_TEXT));

        web.loadUrl("about:blank"); // a marker: the next load shows as the last URL
        SwipeRefreshLayout pull = screen.get().findViewById(R.id.ptr_layout);
        assertTrue(pull.isEnabled());
        // What the layout calls once a pull has brought its spinner into place.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set to true first, so the progress callback below must turn it off.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // A refresh reloads the page, which replaces the about:blank marker as the last loaded
        // URL.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(pull.isRefreshing());

        web.loadUrl("about:blank");
        // A broadcast without connectivity shows a dialog. A plain connectivity broadcast hides it
        // and reloads the page.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void blankPageNeverCompletesAndIsNotReloaded() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "about:blank");
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView web = screen.get().findViewById(R.id.main_web_view);
        View spinner = screen.get().findViewById(R.id.progress_bar);
        // Even after a second of looper time and a progress of 100, the spinner stays visible on
        // about:blank.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // After this network loss and return, the spinner ends up hidden rather than shown again
        // by a new load.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void videoRoutePlaysUntilCompletion() throws Exception {
        String video = "http://localhost:18765/files/video/intro.mp4";
        // The JSON is URL-encoded, so its quotes and slashes fit inside one route path segment.
        String json = URLEncoder.encode(new JSONObject().put("src", video).toString(), "UTF-8");
        ActivityController<?> screen = route("coinmarket://event/video/" + json);
        VideoView view = screen.get().findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(view);
        assertEquals(video, player.getVideoURIString());
        // The latest dialog is the loading dialog, which stays open until the player reports it is
        // prepared.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The listeners are called with null, so they must not need the player argument.
        player.getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        // START means the screen called start once it was prepared, and completion must then
        // finish the activity.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void pushBannerAndToastStripFollowTheirEvents() throws Exception {
        // The advanced settings screen only hosts the banner and the toast strip here.
        ActivityController<?> screen = route("coinmarket://settings/advance/open");
        Activity activity = screen.get();
        Map<String, String> push = new HashMap<>();
        push.put("title", "BTC");
        push.put("message", "BTC rose 5%");
        push.put("productCode", "BTC_USDT_BNCE");
        NotificationManager.sendNotification(app, "push_message", push);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner is expected as the last child added to the window's decor view.
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("BTC rose 5%", ((TextView) banner.findViewById(R.id.tvText)).getText().toString());
        assertEquals("BTC", ((TextView) banner.findViewById(R.id.tvTitle)).getText().toString());
        List<Intent> events = events();
        // Tapping the banner broadcasts open_push_data with the product code and removes the
        // banner from its parent.
        banner.performClick();
        assertTrue(waitFor(() -> !events.isEmpty()));
        assertEquals("open_push_data", events.get(0).getStringExtra("event"));
        assertEquals("BTC_USDT_BNCE", events.get(0).getStringExtra("productCode"));
        assertNull(banner.getParent());

        TextView progress = activity.findViewById(R.id.progress_message);
        TextView success = activity.findViewById(R.id.success_message);
        toast("progress", "portfolio", "Importing...");
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Importing...", progress.getText().toString());
        // Deactivating the portfolio domain hides the progress message. A success toast sent while
        // it is deactivated stays hidden.
        toastEvent("toast_deactivate_message");
        assertEquals(View.GONE, progress.getVisibility());
        toast("success", "portfolio", "Imported");
        assertEquals(View.GONE, success.getVisibility());
        toastEvent("toast_activate_message");
        // After reactivation, the success toast shows. With a lifetime of "2", it is hidden once 3
        // seconds of looper time have passed.
        toast("success", "portfolio", "Imported");
        assertEquals(View.VISIBLE, success.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, success.getVisibility());
    }

    private static int setting(String key) {
        // Reads the stored integer for the key, which the tests compare after pausing a screen.
        return CoinResource.getInstance().getOthersSettingByKey(key);
    }

    private void toast(String type, String domain, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("domain", domain);
        data.put("text", text);
        // Every toast gets a lifetime of "2", which the 3-second wait in the banner test relies
        // on.
        data.put("lifetime", "2");
        NotificationManager.sendNotification(app, "toast_show_message", data);
        // Idling the main looper lets the screen's handler run before the test inspects
        // visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toastEvent(String event) {
        Map<String, String> data = new HashMap<>();
        // The portfolio domain matches the domain of the toasts that toast() sends.
        data.put("domain", "portfolio");
        NotificationManager.sendNotification(app, event, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Routes the link as the app does and builds the screen it starts. */
    private ActivityController<?> route(String url) throws Exception {
        // The screen is built from the intent that routing starts.
        URLRouter.getInstance().routeUrl(url);
        return next();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<?> next() throws Exception {
        // A one-element array lets the waitFor lambda keep the intent it found, because a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Routing may start the activity later, so the started activities are polled until one
        // appears.
        assertTrue(waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The activity class is loaded by the name in the intent's component. setup then runs it
        // to the visible state.
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(target, next[0]).setup();
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the list move before it is measured and laid out at a
        // fixed 480 by 800.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The holder must exist after the layout, otherwise itemView throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An app of this device whose activity takes the filter, for the data scheme if one is given. */
    private void install(String pkg, IntentFilter filter, String scheme) {
        // The component is named by appending .Main to the package.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        if (scheme != null) filter.addDataScheme(scheme);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so without this category the
        // filter would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The login JavaScript reports through ReactValet.saveToken. */
    private static void signIn(String token) {
        // The token is given to both APIClient and ReactNativeSource, so requests and screens from
        // either one see the user as signed in.
        APIClient.setJWTToken(token);
        ReactNativeSource.getInstance().setToken(token);
    }

    /** The in-app events sent from now on. */
    private List<Intent> events() {
        List<Intent> events = new ArrayList<>();
        // Listens on the app's local broadcast action and appends each intent in the order it
        // arrives.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(NotificationManager.ACTION_NAME));
        return events;
    }
}
