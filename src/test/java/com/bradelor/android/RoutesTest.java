/*
 * Checks the app's URL routing and several app-wide behaviors against a launched app and a test
 * server started once per class. A helper sends a URL through URLRouter or SchemeActivity, idles
 * the main looper and then takes one started Intent. Each route is judged by the activity it
 * starts, or by null when it only changes state on the main screen. The other tests cover
 * locale-driven region flags, the 10-second background timer, the connectivity dialog, the
 * credential gate of the portfolio module and UTF-8 request bodies.
 */
package com.bradelor.android;

import static com.bradelor.android.AppTestSupport.launch;
import static com.bradelor.android.AppTestSupport.startNext;
import static com.bradelor.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradelor.android.activity.ExchangeActivity;
import com.bradelor.android.activity.FeedbackActivity;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.SchemeActivity;
import com.bradelor.android.activity.SplashActivity;
import com.bradelor.android.activity.VideoPlayerActivity;
import com.bradelor.android.activity.WebViewActivity;
import com.bradelor.android.activity.setting.SettingsActivity;
import com.bradelor.android.activity.setting.SettingsDetailActivity;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.dialog.NetworkErrorDialog;
import com.bradelor.android.react.bridge.RCTPortfolioModule;
import com.bradelor.android.react.bridge.RCTViewOpenerModule;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class RoutesTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, because launch and the API requests below need it.
        AppTestSupport.startServer();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent next() {
        // Idles the main looper first, so routing posted to it has run. It then takes a started
        // Intent off Robolectric's list, or null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Intent route(String url) {
        // The return value is whatever activity the routed URL started, so a route that only
        // updates the main screen yields null.
        URLRouter.getInstance().didReceiveUrl(url);
        return next();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // The message names the expected screen when no Intent was started. The full class names
        // are then compared.
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static Intent scheme(String url) {
        // A VIEW intent with the URL as data, as the system delivers a tapped link.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        return next();
    }

    /** A deep link goes through Splash to the main screen while the app is not running, straight to it after. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        Intent splash = scheme("coinmarket://feedback/open");
        assertScreen(SplashActivity.class, splash);
        assertEquals("openurl", splash.getStringExtra("action"));
        assertEquals("coinmarket://feedback/open", splash.getStringExtra("url"));
        // Running Splash with the forwarded Intent must first bring up the main screen. Only after
        // that is the feedback screen started from the carried URL.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertTrue(startNext() instanceof RootActivity);
        assertScreen(FeedbackActivity.class, next());

        // the app runs: the link reaches the main screen as an open_url event
        Intent settings = scheme("coinmarket://settings/watchlist/open");
        // With the app running, the link goes straight to SettingsDetailActivity, and setting_key
        // tells it which page to show.
        assertScreen(SettingsDetailActivity.class, settings);
        assertEquals("watchlist", settings.getStringExtra("setting_key"));
        // a universal link reaches JavaScript 250 ms later, once it is ready
        ReactContext react = ReactInstanceManagerUtils.getInstance().getInstanceManager(null).getCurrentReactContext();
        List<String> emitted = new ArrayList<>();
        // Each device event is recorded as its name, a space and its data, so the check below
        // matches the event name and URL together.
        react.addJSEventListener((RCTDeviceEventEmitter) (name, data) -> emitted.add(name + " " + data));
        // A universal link starts no activity, hence the null.
        assertNull(scheme("https://oia.app.example/coin/BTC"));
        // Idling 300 ms covers the 250 ms delay, and onReady then reports JavaScript as ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((RCTViewOpenerModule) react.getNativeModule("ReactViewOpener")).onReady();
        assertTrue(emitted.contains("didReceieveUniversalLink https://oia.app.example/coin/BTC"));
    }

    /** Each route opens its screen or tells the main screen what to show. */
    @Test
    public void routesOpenTheirTargets() throws Exception {
        // A separate app is registered for https VIEW and message/rfc822 SEND intents, so links
        // leaving the app resolve to an activity and show up as started.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        IntentFilter mailer = new IntentFilter(Intent.ACTION_SEND);
        mailer.addDataType("message/rfc822");
        for (IntentFilter filter : new IntentFilter[]{browser, mailer}) {
            // Appending the filter's action makes a distinct component name for each of the two
            // filters.
            ComponentName other = new ComponentName("other.example", "other.example.App" + filter.getAction(0));
            pm.addActivityIfNotPresent(other);
            pm.addIntentFilterForActivity(other, filter);
        }
        RootActivity root = launch();
        ViewGroup tabs = root.findViewById(R.id.root_tab_bar);

        assertNull(route("coinmarket://watchlist/add?product_code=ETH_USDT_BNCE"));
        // The add route starts nothing. The watchlists holding the coin must include the one
        // currently selected.
        assertTrue(WatchlistResource.getInstance().addedWatchlistIds("ETH_USDT_BNCE")
                .contains(WatchlistResource.getInstance().getSelectedWatchlistId()));
        Intent detail = route("coinmarket://watchlist/select?product_code=BTC_USDT_BNCE");
        assertEquals("ProductDetail", detail.getStringExtra("component"));
        assertEquals("MarketAlertSettings", route("coinmarket://alert/open?product_code=BTC_USDT_BNCE").getStringExtra("component"));

        // a document link is shown embedded, its query string aside; an archive goes out of the app
        Intent doc = route("coinmarket://web/open?url=" + Uri.encode("https://files.example/a.pdf?x=1"));
        assertScreen(WebViewActivity.class, doc);
        assertTrue(doc.getStringExtra("url").startsWith("https://docs.google.com/gview?embedded=true&url="));
        // An archive link leaves the app with its full URL, query included, as the Intent data.
        assertEquals("https://files.example/a.zip?x=1", route("https://files.example/a.zip?x=1").getDataString());
        assertEquals("site.example", route("https://m.site.example/a?b=1").getStringExtra("title"));
        assertEquals("forum.example", route("https://www.forum.example/a").getStringExtra("title"));

        Intent exchange = route("coinmarket://exchange/show?exchange_name=Bnce");
        assertScreen(ExchangeActivity.class, exchange);
        assertEquals("Bnce", exchange.getStringExtra("exchange"));
        assertScreen(FeedbackActivity.class, route("coinmarket://feedback/open"));
        assertEquals("notifications", route("coinmarket://settings/notification/open").getStringExtra("setting_key"));
        Intent debug = route("coinmarket://settings/debug/open");
        assertScreen(SettingsActivity.class, debug);
        // The debug route opens the plain settings screen with the debug extra set to true.
        assertTrue(debug.getBooleanExtra("debug", false));

        // The trade, media and exchange list routes start nothing and select tabs 2, 1 and 0 in
        // turn.
        assertNull(route("coinmarket://trade/open"));
        assertTrue(tabs.getChildAt(2).isSelected());
        assertNull(route("coinmarket://media/open"));
        assertTrue(tabs.getChildAt(1).isSelected());
        assertNull(route("https://oia.app.example/native/exchangeList/open"));
        assertTrue(tabs.getChildAt(0).isSelected());

        // The open route starts the decoded URL at once.
        assertEquals("https://out.example/a", route("coinmarket://open/" + Uri.encode("https://out.example/a")).getDataString());
        // once a second
        assertNull(route("coinmarket://outer/" + Uri.encode("https://out.example/b")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://out.example/b", route("coinmarket://outer/" + Uri.encode("https://out.example/b")).getDataString());

        List<String> events = new ArrayList<>();
        // Records the event and title extras of each local app-notification broadcast. A missing
        // extra is recorded as the text null.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("event") + " " + intent.getStringExtra("title"));
            }
        }, new IntentFilter("app-notification"));
        // The close route broadcasts close_activity without a title and also routes the wrapped
        // link, which starts the feedback screen.
        assertScreen(FeedbackActivity.class, route("coinmarket://event/close/" + Uri.encode("coinmarket://feedback/open")));
        assertNull(route("coinmarket://event/action/buy/" + Uri.encode("Big sale")));
        // 50% is passed without encoding and still arrives as the title 50%.
        assertNull(route("coinmarket://event/action/buy/50%"));
        assertEquals(Arrays.asList("close_activity null", "action Big sale", "action 50%"), events);

        // The route carries encoded JSON, and its src value becomes the player's url extra.
        Intent video = route("coinmarket://event/video/" + Uri.encode("{\"src\":\"https://v.example/a.mp4\"}"));
        assertScreen(VideoPlayerActivity.class, video);
        assertEquals("https://v.example/a.mp4", video.getStringExtra("url"));
        Intent mail = route("mailto:team@mail.example");
        // A mailto link becomes a SEND intent whose first EXTRA_EMAIL entry is the address.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("team@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** A locale change sets the API region flags; 10 s paused marks the app as in background. */
    @Test
    public void localeAndBackgroundFlags() {
        // The default locale is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            // The locale broadcast plus an idle lets the app's receiver recompute the region flags
            // from the new default.
            app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(APIClient.inJapanRegion());
            assertTrue(APIClient.isChatSupported());
            Locale.setDefault(Locale.CHINA);
            app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            // Moving to CHINA sets the China flag and clears the Japan one, so the flags are
            // recomputed on each change rather than only added to.
            assertTrue(APIClient.inChinaRegion());
            assertFalse(APIClient.inJapanRegion());
        } finally {
            Locale.setDefault(locale);
        }

        MainApplication main = (MainApplication) app();
        main.onActivityPause();
        // The first pause is cut off by a resume after 5 s. After the second pause, 9.9 s leaves
        // the flag unset and 200 ms more, 10.1 s in all, sets it, so the resume restarted the
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onActivityResume();
        main.onActivityPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(main.isEnterBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main.isEnterBackground());
        main.onActivityResume();
        // A resume clears the flag at once.
        assertFalse(main.isEnterBackground());
    }

    /** Lost connectivity shows the network error dialog, a connection hides it. */
    @Test
    public void networkErrorDialogFollowsConnectivity() {
        // A FeedbackActivity brought to the resumed state is the screen whose dialog is watched.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // EXTRA_NO_CONNECTIVITY set to true reports lost connectivity. The later broadcast without
        // it counts as connected.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // not watched while paused
        screen.pause();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // After the pause, the lost-connectivity broadcast leaves the last dialog hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Exchange credentials are given after biometrics, else after the device lock is confirmed. */
    @Test
    public void credentialsNeedBiometricsOrTheDeviceLock() throws Exception {
        RootActivity root = launch();
        RCTPortfolioModule portfolio = (RCTPortfolioModule) ReactInstanceManagerUtils.getInstance().getInstanceManager(null)
                .getCurrentReactContext().getNativeModule("ReactPortfolio");
        Object[] answer = new Object[1];
        Runnable ask = () -> {
            // Clears the answer, asks for credentials with a callback that keeps its first
            // argument, then idles so the prompt is up.
            answer[0] = null;
            portfolio.call("exchangeCredentials", "", args -> answer[0] = args[0]);
            shadowOf(Looper.getMainLooper()).idle();
        };

        ask.run();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The success answer is checked only after 600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(true, answer[0]);
        ask.run();
        // A user cancel answers false at once, with no fallback to the device lock.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, answer[0]);

        // other biometric errors fall back to the device lock
        ShadowKeyguardManager keyguard = shadowOf(root.getSystemService(KeyguardManager.class));
        // A secure keyguard lets the lockout error fall back to confirming the device credential.
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        ask.run();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirm = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // No answer is given until the confirm screen returns; RESULT_OK then answers true.
        assertNull(answer[0]);
        shadowOf(root).receiveResult(confirm, Activity.RESULT_OK, null);
        assertEquals(true, answer[0]);

        // no biometrics and no secure lock screen: refused
        ((ShadowBiometricManager) Shadow.extract(root.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        keyguard.setIsKeyguardSecure(false);
        ask.run();
        assertEquals(false, answer[0]);
    }

    /** APIClient sends bodies as UTF-8: text beyond Latin-1 reaches the backend intact. */
    @Test
    public void requestBodiesAreUtf8() throws Exception {
        String[] answers = new String[2];
        // Both bodies hold JSON text with characters beyond Latin-1. The assertions expect each
        // response to contain that text unchanged.
        APIClient.postSignatureRequest("/api/push-config/alerts", null, "{\"product_id\":\"比特幣_ビット\"}", "application/json", handler(answers, 0));
        APIClient.putSignatureRequest("/api/market-alerts/BTC_USDT_BNCE", null, "{\"configs\":[{\"note\":\"價格 ↑\"}]}", "application/json", handler(answers, 1));
        // Waits until each handler has filled its slot. A failure also fills it, so the wait ends
        // either way.
        assertTrue(waitFor(() -> answers[0] != null && answers[1] != null));
        // The response is passed as the assertion message, so a failed check shows what the server
        // returned.
        assertTrue(answers[0], answers[0].contains("比特幣_ビット"));
        assertTrue(answers[1], answers[1].contains("價格 ↑"));
    }

    private static APIClientResponseHandler handler(String[] answers, int index) {
        // Writes into the slot given by index: the response on success, or "failed" plus the error
        // on failure.
        return new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                answers[index] = response;
            }

            @Override
            public void onFailure(Throwable error, String response) {
                answers[index] = "failed " + error;
            }
        };
    }
}
