/*
 * Robolectric tests that run app classes against the local backend and check behaviours several
 * screens depend on. A repeated API request must get the same answer, and a cache entry must
 * expire once its lifetime passes. The ICO decoder that Fresco is configured with must decode an
 * icon to its size. The news feed must report its next page as an insertion at the old end. The
 * alert editor must save rows it never laid out. A widget row that fetches its chart must ask the
 * widget list to reload. All tests share the application and the singleton managers, so cache
 * entries, preferences and the notice list can carry over from one test to the next.
 */
package com.bradelor.android;

import static com.bradelor.android.AppTestSupport.backend;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViewsService;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.activity.setup.SetupAlertActivity;
import com.bradelor.android.activity.setup.SetupMediaTagActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.provider.WatchlistWidgetProvider;
import com.bradelor.android.services.WatchlistWidgetService;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Rules the jobs rest on: API answer caching, the ICO decoder, news paging, alert saving, widget charts.
@RunWith(AppTestRunner.class)
public class RulesTest {
    /**
     * Every intent, preference and device id in these tests comes from this single Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once, before any test of the class, because each test calls the backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void apiAnswerIsCachedForItsLifetime() throws Exception {
        // The nanosecond suffix makes the path new on every run, so the first request cannot be
        // answered by an entry that an earlier test left in the cache.
        String path = "/api/config/coinmarket-and?t=" + System.nanoTime();
        List<String> answers = new ArrayList<>();
        APIClientResponseHandler handler = new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                answers.add(response);
            }
        };
        // The first request reaches the server, and the test waits until its answer has arrived.
        APIClient.get(path, null, handler);
        assertTrue(waitFor(() -> answers.size() == 1));
        // The second answer is read without any wait, so the repeated request must call the
        // handler before get returns. It must also give back the same text as the first.
        APIClient.get(path, null, handler);
        assertEquals(answers.get(0), answers.get(1));

        // The entry is stored with a lifetime of 1 and read back at once. After 1100 ms, which is
        // 100 ms past one second, get must return null.
        CacheManager.getInstance().put(path, answers.get(0), 1);
        assertEquals(answers.get(0), CacheManager.getInstance().get(path));
        Thread.sleep(1100);
        assertNull(CacheManager.getInstance().get(path));
    }

    @Test
    public void icoExchangeIconDecodesToItsSize() throws Exception {
        // The icon bytes come from the test backend through fetch.
        byte[] ico = fetch("/files/upload/icons/BNCE.ico");
        ImageDecoderConfig config = Fresco.getImagePipelineConfig().getImageDecoderConfig();
        // The first custom format checker registered with the pipeline is taken to be the ICO
        // checker. The header size it reports is passed as the number of bytes to inspect.
        ImageFormat.FormatChecker checker = config.getCustomImageFormats().get(0);
        ImageFormat format = checker.determineFormat(ico, checker.getHeaderSize());
        assertEquals("ICO", String.valueOf(format));
        // The decoder registered for the detected format is called directly with the whole file
        // length. The result is cast to a static bitmap so its width and height can be read.
        Bitmap bitmap = ((CloseableStaticBitmap) config.getCustomImageDecoders().get(format)
                .decode(new EncodedImage(ico), ico.length, null, null)).getUnderlyingBitmap();
        assertEquals(32, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
    }

    @Test
    public void nextNewsPageReportsItsInsertedRange() throws Exception {
        // The news_key extra picks the "news" items of the seed data.
        Intent intent = new Intent(app, SetupMediaTagActivity.class).putExtra("news_key", "news").putExtra("news_name", "News");
        // The activity is only created here, so the observer below is attached before the screen
        // starts, resumes and asks for any page.
        ActivityController<SetupMediaTagActivity> controller = Robolectric.buildActivity(SetupMediaTagActivity.class, intent).create();
        // Pages of two, so the three "news" items of the seed take two pages.
        ReflectionHelpers.setField(controller.get().findViewById(R.id.news_ptr_layout), "mLimit", 2);
        RecyclerView feed = controller.get().findViewById(R.id.news_recycler_view);
        // Item count at the last full change, then the start and count of the reported insertion.
        int[] seen = {0, -1, -1};
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen[0] = feed.getAdapter().getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                seen[1] = positionStart;
                seen[2] = itemCount;
            }
        });
        controller.start().resume().visible();
        // Once the first page is laid out, its last row in view asks for the next page.
        assertTrue(waitFor(() -> layout(feed, 1920) && seen[1] >= 0));
        // The insertion must begin at the row count of the last full change, which is the end of
        // the first page. For example, a first change with 2 rows followed by the seed's third
        // item gives an insertion at 2 with a count of 1.
        assertEquals(seen[0], seen[1]);
        // The reported count must equal how far the adapter grew beyond that first page.
        assertEquals(feed.getAdapter().getItemCount() - seen[0], seen[2]);
    }

    @Test
    public void alertSaveKeepsRowsNotLaidOut() throws Exception {
        JSONObject opened = new JSONObject().put("product_id", "ETH_USDT_BNCE");
        for (int i = 0; i < CoinData.COIN_ALERTS.size(); i++) {
            // Each key gets a distinct value (10, 20, 30, …) and an alternating enabled flag that
            // starts at true. A row saved with a neighbour's value or with a default therefore
            // fails the comparison below.
            opened.put(CoinData.COIN_ALERTS.get(i) + "_value", 10 * (i + 1)).put(CoinData.COIN_ALERTS.get(i) + "_enabled", i % 2 == 0);
        }
        Intent intent = new Intent(app, SetupAlertActivity.class).putExtra("coin_alert", opened.toString());
        ActivityController<SetupAlertActivity> controller = Robolectric.buildActivity(SetupAlertActivity.class, intent).setup();
        SetupAlertActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.alert_recycler_view);
        // Shrinking the list to 100 px leaves room for only its first rows. The assertion then
        // confirms that the last alert row has no view holder before the save.
        list.getLayoutParams().height = 100;
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layout(list, 100);
        assertNull(list.findViewHolderForLayoutPosition(CoinData.COIN_ALERTS.size() - 1));
        ((LinearLayout) activity.findViewById(R.id.actionbar_title)).getChildAt(1).performClick();
        assertTrue(waitFor(activity::isFinishing));
        controller.pause();

        // The saved alerts are read back from the backend under this device's id.
        JSONArray alerts = backend("/api/push-config/all", null, StringUtils.deviceUID(app), null).getJSONObject("data").getJSONArray("price_alerts");
        JSONObject saved = null;
        for (int i = 0; i < alerts.length(); i++) {
            // If no entry matches, saved stays null. If several entries match, the last one is
            // kept.
            if ("ETH_USDT_BNCE".equals(alerts.getJSONObject(i).getString("product_id"))) saved = alerts.getJSONObject(i);
        }
        for (String key : CoinData.COIN_ALERTS) {
            // The values come back as JSON numbers, so they are compared as doubles within 0.001.
            assertEquals(opened.getDouble(key + "_value"), saved.getDouble(key + "_value"), 0.001);
            assertEquals(opened.getBoolean(key + "_enabled"), saved.getBoolean(key + "_enabled"));
        }
    }

    @Test
    @Config(shadows = WidgetNotices.class)
    public void fetchedWidgetChartReloadsWidgetList() throws Exception {
        // The id is arbitrary, but it must be bound to the watchlist provider, because the notice
        // check looks for this same id.
        int id = 7;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, WatchlistWidgetProvider.class));
        // Advanced rows (volume setting 2) carry a sparkline chart.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COIN_MY_SETTING_LOCAL", "{\"DISPLAY_COIN_VOLUME\":2}").commit();
        // A list of one coin makes row 0 that coin.
        WatchlistResource.getInstance().setWidgetCoinList(Collections.singletonList(new CoinData("LTC_BTC_OKEX")));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WatchlistWidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, WatchlistWidgetService.class));
        // The factory is created before the first row is asked for.
        rows.onCreate();
        // The notice list is static and shared, so it is emptied just before the call being
        // checked.
        WidgetNotices.notified.clear();
        rows.getViewAt(0);
        // The chart is fetched after getViewAt returns, so the reload notice is waited for.
        assertTrue(waitFor(() -> WidgetNotices.notified.contains(id)));
    }

    /** Records the widgets whose list the app asks to reload; Robolectric's own shadow drops the call. */
    @Implements(AppWidgetManager.class)
    public static class WidgetNotices extends ShadowAppWidgetManager {
        /**
         * Filled by notifyAppWidgetViewDataChanged below and read by the widget test.
         */
        static final List<Integer> notified = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            // Notices for views other than the widget list are ignored. Each id in the array is
            // recorded once per call.
            if (viewId == R.id.widget_list_view) for (int appWidgetId : appWidgetIds) notified.add(appWidgetId);
        }
    }

    /**
     * Measures the view at exactly 1080 px wide and the given height, then lays it out. It returns
     * true so it can sit inside a waitFor condition and lay the view out again on every poll.
     */
    private static boolean layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return true;
    }

    private static byte[] fetch(String path) throws Exception {
        // The host and port are where the test backend serves its files.
        try (InputStream in = new URL("http://localhost:18765" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
