/*
 * Drives each React Native bridge module of the app by its JavaScript name, calling its methods as
 * the bridge would and checking the answers under Robolectric. Every test starts from a freshly
 * launched root activity, and its React context reports each emitted JavaScript event into the
 * events list, which emitted filters by name. Answer plays the JavaScript promise or callback: a
 * module call is handed one, and await blocks until something is stored in it. The steps the
 * system would take, such as returning from an activity started for a result or running
 * main-looper work, are played by hand with answerStarted or by idling the main looper. Each of
 * these steps must come after the module call that starts it.
 */
package com.bradelor.android.react;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bradelor.android.AppTestRunner;
import com.bradelor.android.AppTestSupport;
import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.WebViewActivity;
import com.bradelor.android.activity.watchlist.CoinSearchActivity;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.PortfolioResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.react.bridge.RCTMessagePackModule;
import com.bradelor.android.react.bridge.RCTPortfolioModule;
import com.bradelor.android.react.bridge.RCTQrScannerModule;
import com.bradelor.android.react.bridge.RCTRemoteConfigModule;
import com.bradelor.android.react.bridge.RCTSettingsModule;
import com.bradelor.android.react.bridge.RCTShareModule;
import com.bradelor.android.react.bridge.RCTSocialLoginModule;
import com.bradelor.android.react.bridge.RCTToastModule;
import com.bradelor.android.react.bridge.RCTValetModule;
import com.bradelor.android.react.bridge.RCTViewOpenerModule;
import com.bradelor.android.react.bridge.RCTVioletModule;
import com.bradelor.android.react.bridge.RCTWatchlistModule;
import com.bradelor.android.react.datasource.model.ArchiveAccount;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.ExchangeUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.bradelor.android.AppTestSupport.module;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The React Native modules, found by their JavaScript names and called as the bridge would.
@RunWith(AppTestRunner.class)
public class ReactServicesTest {
    /**
     * The Robolectric application; started activities and granted permissions are read or set
     * through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private RootActivity root;
    /**
     * Each event is kept as a two-element array of name and data, in arrival order. JUnit builds a
     * new test instance per test, so a test sees only the events recorded into its own list.
     */
    private final List<Object[]> events = new ArrayList<>();

    /** The JavaScript side of a call: keeps what the module answered through its promise or callback. */
    private static class Answer implements Promise, Callback {
        /**
         * Null until the module answers. It is volatile so that a value written on another thread
         * is seen by the polling in await. resolve stores one element, while a callback stores all
         * of its arguments.
         */
        volatile Object[] got;
        /**
         * Holds the reject code, or null if the module resolved or called back. Because reject
         * also fills got, await returns for rejections too, and the test then reads this field.
         */
        volatile String rejected;

        public void resolve(Object value) {
            got = new Object[]{value};
        }

        public void reject(String code, String message) {
            rejected = code;
            got = new Object[]{message};
        }

        /**
         * The callbacks here answer with a success flag first and a payload second, which is why
         * portfolio results are read as answer[0] and answer[1].
         */
        public void invoke(Object... args) {
            got = args;
        }

        /**
         * Asserts that waitFor saw got being set, failing with "no answer" otherwise, and then
         * returns it. A rejection also counts as an answer.
         */
        Object[] await() throws InterruptedException {
            assertTrue("no answer", AppTestSupport.waitFor(() -> got != null));
            return got;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the whole class, before any launch, so every test shares the same backend.
        AppTestSupport.startServer();
    }

    @Before
    public void launch() throws Exception {
        // Each test has a data folder of its own; FileProvider keeps the folders of the first it saw.
        ((Map<?, ?>) field(FileProvider.class, "sCache", null)).clear();
        // The root activity returned here is the one that answerStarted and the view checks use.
        root = AppTestSupport.launch();
        ReactContext rn = ReactInstanceManagerUtils.getInstance().getInstanceManager(null).getCurrentReactContext();
        // Every event that a module sends to JavaScript through the device event emitter is
        // recorded here with its name and data.
        rn.addJSEventListener((DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> events.add(new Object[]{name, data}));
    }

    /**
     * Calls one method of the portfolio module with a JSON payload string and waits for its
     * callback. The result is [success flag, payload], for example [true, "void"] or [false,
     * "invalid"].
     */
    private Object[] portfolio(String method, String payload) throws InterruptedException {
        Answer answer = new Answer();
        AppTestSupport.<RCTPortfolioModule>module("ReactPortfolio").call(method, payload, answer);
        return answer.await();
    }

    private JSONObject summary(String credentials) throws Exception {
        // Asserts success and then parses the payload string as JSON. credentials is a JSON array
        // of account and fields pairs, or "[]" when no accounts are passed.
        Object[] answer = portfolio("summary", credentials);
        assertEquals(true, answer[0]);
        return new JSONObject((String) answer[1]);
    }

    /** The JavaScript side's answer to the exchange bridge's "exchanges" request. */
    private void answerExchanges(String exchanges) throws InterruptedException {
        RCTVioletModule violet = module("Violet");
        // onReady comes first; after it, the module has emitted at least one "exchanges" request
        // carrying an id.
        violet.onReady();
        List<Object> requests = emitted("exchanges");
        // Answers the last request by its id, with success true. If no request was emitted,
        // get(-1) throws.
        violet.fullfill(((ReadableMap) requests.get(requests.size() - 1)).getString("id"), true, exchanges);
    }

    /** The data of the events JavaScript got under this name. */
    private List<Object> emitted(String name) {
        List<Object> data = new ArrayList<>();
        // Keeps emission order, so index 0 is the first event with that name.
        for (Object[] event : events) {
            if (name.equals(event[0])) data.add(event[1]);
        }
        return data;
    }

    private static Object field(Object owner, String name, Object value) throws Exception {
        // A Class owner means a static field of that class; otherwise the field is looked up on
        // the owner's runtime class. getDeclaredField does not search superclasses.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        // A null value only reads, so this helper cannot set a field to null. The value after any
        // write is returned.
        if (value != null) field.set(owner, value);
        return field.get(owner);
    }

    /** Answers the activity the screen started for a result, as the system would. */
    private void answerStarted(Activity activity, int resultCode, Intent data) {
        // Runs posted main-looper work first so the start-for-result call has taken place.
        // getNextStartedActivityForResult consumes that start and finds nothing without this step.
        shadowOf(getMainLooper()).idle();
        // Delivers the result to the activity as if the started one had finished with this code
        // and data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void portfolioKeepsBalancesAndHistory() throws Exception {
        String account = "{\"accountCategory\":\"exchange\",\"accountType\":\"BNCE\",\"accountId\":7,\"alias\":\"main\"}";
        // An ETH asset of size 0 is fed next to BTC 1.5, and the summary later holds only one coin
        // asset for the account.
        assertArrayEquals(new Object[]{true, "void"}, portfolio("feedBalances", "{\"account\":" + account
                + ",\"coinAssets\":[{\"coin\":{\"symbol\":\"BTC\",\"slug\":\"bitcoin\"},\"size\":1.5},"
                + "{\"coin\":{\"symbol\":\"ETH\",\"slug\":\"ethereum\"},\"size\":0}]}"));
        String trade = "[{\"accountCategory\":\"exchange\",\"accountType\":\"BNCE\",\"accountId\":7,\"recordType\":\"buy\","
                + "\"recordUniqueId\":\"t1\",\"baseCurrency\":\"USDT\",\"targetCurrency\":\"BTC\",\"unitPrice\":40000,"
                + "\"size\":1.5,\"commission\":0,\"time\":1500000000,\"fromAPI\":true}]";
        // The same record is fed twice. The second call reports hasNewRow false, so the repeat is
        // not added again.
        assertArrayEquals(new Object[]{true, "{\"hasNewRow\":true}"}, portfolio("feedHistoryItems", trade));
        assertArrayEquals(new Object[]{true, "{\"hasNewRow\":false}"}, portfolio("feedHistoryItems", trade));
        String sell = "{\"accountCategory\":\"exchange\",\"accountId\":7,\"accountType\":\"BNCE\",\"recordType\":\"sell\","
                + "\"baseCurrency\":\"USDT\",\"targetCurrency\":\"BTC\",\"unitPrice\":45000,\"size\":%s,\"commission\":0,\"time\":1600000000}";
        // A sell of size 0 is rejected as "invalid", while 0.5 is accepted. This sell carries no
        // recordUniqueId.
        assertArrayEquals(new Object[]{false, "invalid"}, portfolio("editHistoryItem", String.format(sell, "0")));
        assertArrayEquals(new Object[]{true, "void"}, portfolio("editHistoryItem", String.format(sell, "0.5")));

        String credentials = "[{\"account\":" + account + ",\"fields\":{}}]";
        JSONObject summary = summary(credentials);
        assertEquals(1, summary.getJSONArray("accountAssets").getJSONObject(0).getJSONArray("coinAssets").length());
        // 1.5 is the fed balance, not the history's 1.5 bought minus 0.5 sold, which would be 1.0.
        assertEquals(1.5, summary.getJSONArray("coinAssets").getJSONObject(0).getDouble("size"), 0);
        JSONArray history = summary.getJSONArray("historyItems");
        // The history holds the buy and the edited sell. The sell, with the later time 1600000000,
        // is listed first.
        assertEquals(2, history.length());
        assertEquals("sell", history.getJSONObject(0).getString("recordType"));

        // The sell is deleted by the recordId the summary gave it, which leaves the buy at the
        // head of the history.
        assertArrayEquals(new Object[]{true, "void"}, portfolio("delHistoryItem", "{\"accountCategory\":\"exchange\","
                + "\"recordType\":\"sell\",\"recordId\":" + history.getJSONObject(0).getInt("recordId") + "}"));
        assertEquals("buy", summary(credentials).getJSONArray("historyItems").getJSONObject(0).getString("recordType"));
        assertArrayEquals(new Object[]{true, true}, portfolio("hasDataInDB", ""));

        // records without a commission are kept
        assertArrayEquals(new Object[]{true, "{\"hasNewRow\":true}"}, portfolio("feedHistoryItems", trade.replace("t1", "t2").replace("\"commission\":0,", "")));
        assertArrayEquals(new Object[]{true, "void"}, portfolio("editHistoryItem", String.format(sell, "0.5").replace("\"commission\":0,", "")));
    }

    @Test
    public void portfolioBindsAccountsAndHandsOutCredentials() throws Exception {
        // Binding runs after the exchange list naming BNCE has been answered.
        answerExchanges("[{\"code\":\"BNCE\",\"name\":\"Binance\",\"supportAssets\":true}]");
        Object[] bound = portfolio("bindAccount", "{\"accountCategory\":\"exchange\",\"accountType\":\"BNCE\",\"alias\":\"main\","
                + "\"credential\":{\"key\":\"k1\",\"secret\":\"s1\"}}");
        assertEquals(true, bound[0]);
        // The id the module assigned to the exchange account, used later to update and unbind it.
        int exchangeId = new JSONObject((String) bound[1]).getInt("accountId");
        Object[] wallet = portfolio("bindAccount", "{\"accountCategory\":\"wallet\",\"accountType\":\"ETH\",\"alias\":\"cold\","
                + "\"credential\":{\"address\":\"0xabc\"}}");
        // A wallet account answers with the address taken from its credential.
        assertEquals("0xabc", new JSONObject((String) wallet[1]).getString("walletAddress"));
        // A wallet bind without any credential is invalid.
        assertArrayEquals(new Object[]{false, "invalid"}, portfolio("bindAccount", "{\"accountCategory\":\"wallet\",\"accountType\":\"ETH\"}"));
        // Renames the account and replaces its key and secret. The handed-out credentials below
        // carry these new values.
        assertArrayEquals(new Object[]{true, "void"}, portfolio("updateAccount", "{\"accountCategory\":\"exchange\",\"accountType\":\"BNCE\","
                + "\"accountId\":" + exchangeId + ",\"alias\":\"trading\",\"credential\":{\"key\":\"k2\",\"secret\":\"s2\"}}"));

        // No biometrics: the credentials are handed out after the device lock is confirmed.
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        shadowOf(root.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(root.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Answer credentials = new Answer();
        AppTestSupport.<RCTPortfolioModule>module("ReactPortfolio").call("exchangeCredentials", "", credentials);
        // The module starts an activity for a result, and answerStarted returns RESULT_OK for it
        // before the callback is awaited.
        answerStarted(root, Activity.RESULT_OK, null);
        assertEquals(true, credentials.await()[0]);
        // The payload is a JSON array of account and fields entries, and only the entry at index 0
        // is read.
        JSONObject exchange = new JSONArray((String) credentials.got[1]).getJSONObject(0);
        assertEquals("trading", exchange.getJSONObject("account").getString("alias"));
        assertEquals("k2", exchange.getJSONObject("fields").getString("key"));

        assertArrayEquals(new Object[]{true, "void"}, portfolio("unbindAccount", "{\"accountCategory\":\"exchange\",\"accountId\":" + exchangeId + "}"));
        assertArrayEquals(new Object[]{true, "void"}, portfolio("unbindAccount", "{\"accountCategory\":\"wallet\",\"accountId\":"
                + new JSONObject((String) wallet[1]).getInt("accountId") + "}"));
        // With both accounts unbound, hasDataInDB reports false.
        assertArrayEquals(new Object[]{true, false}, portfolio("hasDataInDB", ""));

        HashMap<String, Integer> others = CoinResource.getInstance().getOthersSetting();
        // With PORTFOLIO_TO_WATCHLIST set to 1, a product code that appears in "now" but not in
        // "prev" ends up in watchlist 1000.
        others.put("PORTFOLIO_TO_WATCHLIST", 1);
        CoinResource.getInstance().setOthersSetting(others);
        assertArrayEquals(new Object[]{true, "void"}, portfolio("didUpdateProductCodes", "{\"prev\":[],\"now\":[\"LTC_BTC_OKEX\"]}"));
        assertTrue(WatchlistResource.getInstance().addedWatchlistIds("LTC_BTC_OKEX").contains(1000));
        // A method name the module does not know is answered with [false, "invalid"].
        assertArrayEquals(new Object[]{false, "invalid"}, portfolio("noSuchMethod", ""));
    }

    @Test
    public void portfolioArchiveIsExportedAndImportedBack() throws Exception {
        String deposit = "{\"accountCategory\":\"wallet\",\"accountType\":\"ETH\",\"recordType\":\"deposit\","
                + "\"targetCurrency\":\"ETH\",\"size\":%s,\"commission\":0,\"time\":1500000000}";
        // The deposit of size 2 is the only record at export time.
        assertArrayEquals(new Object[]{true, "void"}, portfolio("editHistoryItem", String.format(deposit, "2")));
        RCTPortfolioModule portfolio = module("ReactPortfolio");
        Answer cancelled = new Answer();
        // Cancelling the picker ends the export with [false, "empty"].
        portfolio.call("exportArchive", "", cancelled);
        answerStarted(root, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Object[]{false, "empty"}, cancelled.await());

        // The document the user picks to save in, and later to open.
        Uri uri = FileProvider.getUriForFile(root, "com.bradelor.android.fileProvider", new File(root.getFilesDir(), "archive.bin"));
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // Anything written to this Uri is captured in document.
        shadowOf(root.getContentResolver()).registerOutputStream(uri, document);
        Answer exported = new Answer();
        portfolio.call("exportArchive", "", exported);
        // The picker returns the Uri, so the archive bytes are written into document.
        answerStarted(root, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Object[]{true, "void"}, exported.await());
        // The same bytes are offered back as the content of the Uri for the import.
        shadowOf(root.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(document.toByteArray()));

        // A deposit of size 3 is stored after the export.
        assertArrayEquals(new Object[]{true, "void"}, portfolio("editHistoryItem", String.format(deposit, "3")));
        // The import runs with permission to read external storage granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Answer imported = new Answer();
        portfolio.call("importArchive", "", imported);
        answerStarted(root, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Object[]{true, "void"}, imported.await());
        // After the import, only the exported deposit of size 2 remains. The size 3 record is
        // gone, so the import replaces the history instead of adding to it.
        JSONArray history = summary("[]").getJSONArray("historyItems");
        assertEquals(1, history.length());
        assertEquals(2, history.getJSONObject(0).getInt("size"));
    }

    @Test
    public void archiveAccountsStopAtCredentialsThatCannotBeStored() {
        // An exchange account with id 0 and a key-only credential, for which importAccounts
        // reports false.
        ArchiveAccount account = new ArchiveAccount(new com.bradelor.android.react.datasource.model.Account());
        account.accountCategory = "exchange";
        account.accountType = "BNCE";
        account.accountId = 0;
        account.exchangeCredential = Collections.singletonMap("key", "k");
        assertFalse(PortfolioUtils.importAccounts(Collections.singletonList(account)));
    }

    @Test
    public void qrScannerEndsCancelled() throws Exception {
        // Camera permission is granted, and the scan still ends with a CANCEL rejection without
        // any scan result being fed in.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Answer scan = new Answer();
        AppTestSupport.<RCTQrScannerModule>module("ReactQrScanner").popup(new WritableNativeMap(), scan);
        scan.await();
        assertEquals("CANCEL", scan.rejected);
    }

    @Test
    public void remoteConfigIsEmpty() throws Exception {
        Answer config = new Answer();
        AppTestSupport.<RCTRemoteConfigModule>module("ReactRemoteConfig").get(config);
        // The config resolves as an empty map, with no rejection.
        assertFalse(((ReadableMap) config.await()[0]).keySetIterator().hasNextKey());
        assertNull(config.rejected);
    }

    @Test
    public void settingsAnswerConstantsAndStoreChoices() throws Exception {
        RCTSettingsModule settings = module("ReactSettings");
        assertEquals(StringUtils.deviceUID(app), settings.getConstants().get("deviceId"));
        assertEquals(false, settings.getConstants().get("chinaVersion"));
        settings.setKeepAwake(true);
        // setKeepAwake(true) sets the keep-screen-on flag on the root activity's window.
        assertTrue((root.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        WritableNativeMap theme = new WritableNativeMap();
        theme.putString("origin", "user");
        theme.putString("type", "dark");
        WritableNativeMap choices = new WritableNativeMap();
        choices.putString("quoteCurrency", "JPY");
        choices.putMap("themeStyle", theme);
        // quoteCurrency lands at index 1 of the watchlist setting, and a user-chosen dark theme
        // sets DARK_MODE to 1.
        settings.updateSettings(choices);
        assertEquals("JPY", CoinResource.getInstance().getWatchlistSetting()[1]);
        assertEquals(Integer.valueOf(1), CoinResource.getInstance().getOthersSettingByKey("DARK_MODE"));

        // The backend's bundle version is the one in use, and it has no bundle to download.
        Answer hasNew = new Answer();
        settings.hasNewRNVersion(hasNew);
        assertEquals(false, hasNew.await()[0]);
        Answer update = new Answer();
        settings.updateRN(update);
        update.await();
        // updateRN rejects with ERROR and also shows the restart-error toast.
        assertEquals("ERROR", update.rejected);
        assertEquals(root.getString(R.string.coinjinja_update_restart_error), ShadowToast.getTextOfLatestToast());

        Answer permission = new Answer();
        settings.resolveNotificationPermission(permission);
        // The permission is resolved with null rather than rejected.
        assertNull(permission.await()[0]);
        Answer ask = new Answer();
        settings.shouldShowRequestPermissionNotification(ask);
        assertEquals(true, ask.await()[0]);
        settings.requestPermissionsNotification();
        // The permission request is sent with request code 123.
        assertEquals(123, shadowOf(root).getLastRequestedPermission().requestCode);

        // The invitation code of a registered user becomes the analytics user id.
        settings.updateUserState("{\"tag\":\"registered\",\"profile\":{\"invitationCode\":\"INV42\"}}");
        assertEquals("INV42", FirebaseAnalytics.userId);
    }

    @Test
    public void bundleThatSavesNoFileIsNotReportedAsDownloaded() throws Exception {
        // The backend announces a newer bundle, but what it sends holds none.
        HttpServer backend = BackendServer.start(AppTestSupport.PORT);
        // The config endpoint announces 1.0.1, so hasNewRNVersion answers true. The bundle
        // endpoint returns 32 bytes, after which updateRN rejects with ERROR.
        backend.createContext("/api/config/rn", ex -> send(ex, "{\"success\":true,\"data\":{\"version\":\"1.0.1\"}}".getBytes()));
        backend.createContext("/rn_android.bin", ex -> send(ex, new byte[32]));
        try {
            RCTSettingsModule settings = module("ReactSettings");
            Answer hasNew = new Answer();
            settings.hasNewRNVersion(hasNew);
            assertEquals(true, hasNew.await()[0]);
            Answer update = new Answer();
            settings.updateRN(update);
            update.await();
            assertEquals("ERROR", update.rejected);
        } finally {
            // Both contexts are removed even when an assertion failed, so these handlers do not
            // outlive this test.
            backend.removeContext("/api/config/rn");
            backend.removeContext("/rn_android.bin");
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // Sends status 200 with the exact body length, writes the body, and then closes the
        // exchange to finish the response.
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void shareModuleSharesTextImagesAndSnapshots() throws Exception {
        RCTShareModule share = module("ReactShare");
        // The shared text starts with the store link followed by a space.
        share.shareApp();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("https://play.google.com/store/apps/details?id=com.bradelor.android "));

        Answer snapshot = new Answer();
        View tabBar = root.findViewById(R.id.root_tab_bar);
        // The tab bar's view id is passed as the React tag of the view to capture, and the image
        // is saved as share_snapshot.jpeg.
        share.shareSnapshot(tagsOf(tabBar), "title", "desc", "https://example.com", snapshot);
        snapshot.await();
        assertTrue(new File(root.getFilesDir(), "share_snapshot.jpeg").exists());
        // The newsflash image is saved once main-looper work has run, and the share modal is then
        // visible.
        share.shareNewsflash("{\"source\":\"Desk\",\"time\":\"10:00\",\"title\":\"Bitcoin up\",\"content\":\"More\",\"timestamp\":1500000000}");
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(root.getFilesDir(), "share_newsflash.jpeg").exists());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_share_modal).getVisibility());

        // Text and media are shared from a React Native screen.
        ReactNativeUtils.showTargetScreen(root, "NewsDetail");
        AppTestSupport.startNext();
        share.share("Read this", 1);
        assertEquals("Read this", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4×4 PNG is sent in a base64 data URI. The share intent carries it as image/jpeg, with
        // the title and link joined by a newline as its text.
        share.shareMedia("News", "https://example.com/n/1", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), 1);
        Intent media = shadowOf(app).getNextStartedActivity();
        assertEquals("image/jpeg", media.getType());
        assertEquals("News\nhttps://example.com/n/1", media.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(media.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** JavaScript's array of the React tag (the view id) of one view. */
    private ReadableArray tagsOf(View view) {
        // Answers size 1, and the view's id for any index, so the array holds just that one tag.
        return new WritableNativeArray() {
            public int size() {
                return 1;
            }

            public int getInt(int index) {
                return view.getId();
            }
        };
    }

    @Test
    public void socialLoginEndsCancelled() throws Exception {
        RCTSocialLoginModule login = module("ReactSocialLogin");
        Answer facebook = new Answer();
        // The first provider ends with CANCEL without any activity being answered.
        login.login("facebook", facebook);
        facebook.await();
        assertEquals("CANCEL", facebook.rejected);
        Answer line = new Answer();
        login.login("line", line);
        // The second provider starts an activity for a result, and cancelling that activity
        // rejects with CANCEL.
        answerStarted(root, Activity.RESULT_CANCELED, null);
        line.await();
        assertEquals("CANCEL", line.rejected);
        Answer other = new Answer();
        login.login("mail", other);
        // An unknown provider is rejected before the call returns, so no await is needed before
        // reading rejected.
        assertEquals("INV_ACT", other.rejected);
    }

    @Test
    public void toastShowsMessagesOfActiveDomains() throws Exception {
        RCTToastModule toast = module("ReactToast");
        String progress = "{\"type\":\"progress\",\"domain\":\"sync\",\"text\":\"Syncing\"}";
        // The toast view is updated through the main looper, hence the idle before each check.
        toast.show(progress);
        shadowOf(getMainLooper()).idle();
        TextView message = root.findViewById(R.id.progress_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Syncing", message.getText().toString());
        // While its domain is deactivated, a message is not shown and the progress view is GONE.
        // Activating the domain again makes the message show.
        toast.deactivate("sync");
        toast.show(progress);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, message.getVisibility());
        toast.activate("sync");
        toast.show(progress);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void valetKeepsTokenAndSecrets() throws Exception {
        RCTValetModule valet = module("ReactValet");
        valet.saveAreaCode("81");
        valet.saveToken("jwt-1");
        Answer token = new Answer();
        valet.fetchToken(token);
        assertEquals("jwt-1", token.await()[0]);
        valet.saveTradeSecret("s1", "trade-secret");
        Answer trade = new Answer();
        valet.getTradeSecret("s1", trade);
        assertEquals("trade-secret", trade.await()[0]);
        valet.saveWalletSecret("u1", "wallet-secret");
        Answer wallet = new Answer();
        valet.getWalletSecret("u1", wallet);
        assertEquals("wallet-secret", wallet.await()[0]);
        valet.clearWalletSecret("u1", new Answer());
        Answer cleared = new Answer();
        valet.getWalletSecret("u1", cleared);
        // A cleared secret reads back as an empty string, not as a rejection.
        assertEquals("", cleared.await()[0]);

        // With biometrics the PIN is kept in the password file and given back once the prompt succeeds.
        Answer saved = new Answer();
        valet.savePin("u1", "1234", saved);
        saved.await();
        // While biometrics are available, saving the PIN is not rejected.
        assertNull(saved.rejected);
        ReadableMap kept = pinAfterPrompt(valet, "u1");
        assertEquals("success", kept.getString("type"));
        assertEquals("1234", kept.getString("value"));
        valet.clearPin("u1", new Answer());
        // After clearPin, reading the PIN answers type itemNotFound.
        assertEquals("itemNotFound", pinAfterPrompt(valet, "u1").getString("type"));

        // A device without biometrics: no PIN is kept and the secure enclave is unavailable.
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Answer pin = new Answer();
        valet.savePin("u1", "1234", pin);
        pin.await();
        // Without biometrics, savePin rejects with INVALID_STATE.
        assertEquals("INVALID_STATE", pin.rejected);
        Answer read = new Answer();
        valet.getPin("u1", read);
        // getPin resolves a map of type itemNotFound rather than rejecting.
        assertEquals("itemNotFound", ((ReadableMap) read.await()[0]).getString("type"));
        Answer enclave = new Answer();
        valet.isSecureEnclaveAvailable(enclave);
        assertEquals(false, enclave.await()[0]);

        valet.clearToken();
        Answer none = new Answer();
        valet.fetchToken(none);
        // After clearToken, fetchToken answers an empty string.
        assertEquals("", none.await()[0]);
    }

    private ReadableMap pinAfterPrompt(RCTValetModule valet, String uid) throws InterruptedException {
        Answer read = new Answer();
        valet.getPin(uid, read);
        // Idling first lets the biometric prompt appear before its session is authenticated.
        shadowOf(getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Then runs main-looper work due within the next 600 ms, after which the PIN answer is
        // awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return (ReadableMap) read.await()[0];
    }

    @Test
    public void viewOpenerRoutesLinksAndHandsOverBufferedLinksWhenReady() throws Exception {
        RCTViewOpenerModule opener = module("ReactViewOpener");
        // A universal link that arrives before JavaScript is ready waits for onReady.
        URLRouter.getInstance().didReceiveUrl("https://oia.app.example/news/1");
        // The event name is spelled exactly as the module emits it.
        assertTrue(emitted("didReceieveUniversalLink").isEmpty());
        opener.onReady();
        // onReady hands over the buffered link as a single event.
        assertEquals(Collections.singletonList("https://oia.app.example/news/1"), emitted("didReceieveUniversalLink"));
        opener.openViaURLScheme("https://example.com/page");
        // An https link opens in WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void violetExchangesAnswerSyncsSignedInExchanges() throws Exception {
        // A sign-in an older version kept under the exchange's prefix, in a process that has not synced yet.
        PortfolioResource portfolio = PortfolioResource.getInstance();
        ((SharedPreferences) field(portfolio, "mPreference", null)).edit()
                .putString("COIN_WALLET_COINCHECK", "{\"authenticated\":true}").commit();
        // Writes straight into the resource's preferences and sets mSynced to false before the
        // exchanges are answered.
        field(portfolio, "mSynced", false);
        // The entry without a code is dropped, which leaves one exchange.
        answerExchanges("[{\"code\":\"CCJP\",\"name\":\"Coincheck\",\"supportAssets\":true},{\"name\":\"no code\"}]");
        assertEquals(1, ExchangeUtils.getInstance().getExchanges().size());
        // CCJP maps to the prefix COINCHECK, under which the sign-in was stored, and the exchange
        // is then found by its code.
        assertEquals("COINCHECK", ExchangeUtils.getInstance().getExchangePrefix("CCJP"));
        assertNotNull(PortfolioUtils.queryExchangeByCode("CCJP"));
    }

    @Test
    public void watchlistManagerAnswersMetadataAndAddsCoins() throws Exception {
        RCTWatchlistModule watchlist = module("WatchlistManager");
        WritableNativeArray codes = new WritableNativeArray();
        codes.pushString("LTC_BTC_OKEX");
        Answer meta = new Answer();
        watchlist.getMetadata(codes, meta);
        // Metadata comes back keyed by product code.
        assertTrue(((ReadableMap) meta.await()[0]).hasKey("LTC_BTC_OKEX"));

        // Several watchlists: the user ticks the first one in the dialog and taps Done.
        watchlist.toggleAdded("LTC_BTC_OKEX", false);
        // The watchlist dialog is shown through the main looper; its first row is clicked before
        // Done.
        shadowOf(getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_recycler_view);
        ((ViewGroup) dialog).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
        // Done emits WatchlistItemChangedEvent with the product code and isAdded true.
        ReadableMap changed = (ReadableMap) emitted("WatchlistItemChangedEvent").get(0);
        assertEquals("LTC_BTC_OKEX", changed.getString("productCode"));
        assertTrue(changed.getBoolean("isAdded"));
        Answer added = new Answer();
        watchlist.isAdded("LTC_BTC_OKEX", added);
        assertEquals(true, added.await()[0]);
        Answer alert = new Answer();
        watchlist.isAlertSet("LTC_BTC_OKEX", alert);
        assertEquals(false, alert.await()[0]);

        WritableNativeArray more = new WritableNativeArray();
        more.pushString("ETH_BTC_BNCE");
        // add takes an array of codes, and afterwards ETH_BTC_BNCE belongs to at least one
        // watchlist.
        watchlist.add(more, 1);
        assertFalse(WatchlistResource.getInstance().addedWatchlistIds("ETH_BTC_BNCE").isEmpty());
        watchlist.openSearch(1);
        assertEquals(CoinSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagePackRoundTripsText() throws Exception {
        RCTMessagePackModule messagePack = module("ReactMessagePack");
        Answer packed = new Answer();
        messagePack.pack("価格 BTC", packed);
        // In MessagePack a short string starts with 0xa0 ORed with its UTF-8 length. Here the
        // length is 3 + 3 + 1 + 3 = 10 bytes for the two CJK characters, the space and BTC, so the
        // first char is 0xaa.
        assertEquals(0xa0 | 10, ((String) packed.await()[0]).charAt(0));
        Answer unpacked = new Answer();
        messagePack.unpack((String) packed.got[0], unpacked);
        assertEquals("価格 BTC", unpacked.await()[0]);
    }
}
