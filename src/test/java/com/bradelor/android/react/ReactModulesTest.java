/*
 * Drives the app's React Native screens and native modules under Robolectric, against a backend
 * started once for the class and a RootActivity launched before each test. Each test calls a
 * module method by its JavaScript name, drains the main looper, then checks what JavaScript or the
 * user would see: events caught by a device-event listener, results settled on an Answer, or the
 * activities, dialogs, toasts and views the call produced. Screens open through
 * ReactNativeUtils.showTargetScreen, and the intent the app records is then started by hand. JUnit
 * makes a new instance for each test, so the events list and the root and js fields start fresh
 * every time.
 */
package com.bradelor.android.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bradelor.android.AppTestRunner;
import com.bradelor.android.AppTestSupport;
import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.activity.RNPortraitActivity;
import com.bradelor.android.react.activity.RNPortraitTransparentActivity;
import com.bradelor.android.react.dialog.RNProgressDialog;
import com.bradelor.android.react.charts.ProductDetailCandlestickChart;
import com.bradelor.android.react.charts.ProductDetailCandlestickChartManager;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.ExchangeUtils;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

// The React Native screens and the native modules JavaScript calls, each module found
// by its JavaScript name in the React context that RootActivity built, as the bridge finds it.
@RunWith(AppTestRunner.class)
public class ReactModulesTest {
    /**
     * Its shadow records started activities, and the package manager's shadow takes the resolve
     * infos and permission flags that tests set up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every device event sent to JavaScript, as name and payload pairs in arrival order.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * The main screen; the chat tips and the tab bar are read from its views.
     */
    private RootActivity root;
    /**
     * Used to add event listeners and to look up native modules and view managers.
     */
    private ReactContext js;

    /** What JavaScript gets back through a promise or a callback. */
    private static class Answer implements Promise, Callback {
        /**
         * All three stay null until the call settles it: resolve sets value and code, reject sets
         * only code, and invoke sets only args.
         */
        Object value;
        String code;
        Object[] args;

        public void resolve(Object value) {
            this.value = value;
            // A marker distinct from any reject code, so tests can tell a resolve apart from a
            // rejection such as CANCEL.
            code = "resolved";
        }

        public void reject(String code, String message) {
            // The message is dropped; tests compare only the code.
            this.code = code;
        }

        public void invoke(Object... args) {
            // Callbacks pass positional results, such as the public and private key from
            // generateKey.
            this.args = args;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test, so every launch below finds the server already up.
        AppTestSupport.startServer();
    }

    @Before
    public void launch() throws Exception {
        root = AppTestSupport.launch();
        // The next line fails if no React context has been built yet, so this relies on launch
        // having finished creating it.
        js = ReactInstanceManagerUtils.getInstance().getInstanceManager(null).getCurrentReactContext();
        // Stands in for JavaScript's event emitter, so every emitted event lands in events for
        // event() to read back.
        js.addJSEventListener((DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> events.add(new Object[]{name, data}));
    }

    /** Calls a module method as the bridge does, then runs what it posted to the main thread. */
    private void call(String module, String method, Object... args) throws Exception {
        AppTestSupport.callModule(module, method, args);
        // Idling runs all posted work that is due, so assertions right after a call see its
        // effect; work posted with a delay still needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes alternating key and value pairs; the value's runtime type picks the put method, so 1.5
     * goes in as a double and 2 as an int. Any other type is cast to Double and throws, an odd
     * argument count fails on keyValues[i + 1], and no arguments give an empty map.
     */
    private static WritableMap map(Object... keyValues) {
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof String) map.putString(key, (String) value);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) map.putInt(key, (Integer) value);
            else map.putDouble(key, (Double) value);
        }
        return map;
    }

    private static WritableNativeArray buttons(String id, String title) {
        // A one-element array of {id, title}, the shape setLeftButtons and setRightButtons take;
        // pressing the button sends that id back in NavigatorButtonPressedEvent.
        WritableNativeArray array = new WritableNativeArray();
        array.pushMap(map("id", id, "title", title));
        return array;
    }

    /** The last event of this name JavaScript received. */
    private ReadableMap event(String name) {
        // Walks backward so the newest matching event wins; null when none arrived, which shows up
        // as a NullPointerException at the caller's getInt or getString.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i)[0])) return (ReadableMap) events.get(i)[1];
        }
        return null;
    }

    /** Starts the screen the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    private ActivityController<RNBaseActivity> next() throws Exception {
        // Each call consumes one recorded start, so calling this again with no new start yields
        // null and fails at getComponent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class is read from the intent, so this works for whichever RNBaseActivity subclass
        // the app chose, such as RNPortraitActivity for a pushed screen.
        Class<RNBaseActivity> target = (Class<RNBaseActivity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the React root view exists
        // by the time the test reads it.
        return Robolectric.buildActivity(target, intent).setup();
    }

    private ActivityController<RNBaseActivity> open(String component) throws Exception {
        // The app only records the start; next then builds and shows that activity.
        ReactNativeUtils.showTargetScreen(root, component);
        return next();
    }

    /** Presses a button of the dialog shown last; the dialog acts on it from the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ReactRootView rootView(RNBaseActivity screen) {
        // The root view is found by its tag inside the react_layout container; its view id is the
        // reactTag that modules use to address the screen.
        return screen.findViewById(R.id.react_layout).findViewWithTag("react_root_view");
    }

    @Test
    public void r1ScreenMountsComponentAndNavigatorDrivesItsActionBar() throws Exception {
        RNBaseActivity screen = open("BadgeList").get();
        ReactRootView view = rootView(screen);
        assertEquals("BadgeList", view.getJSModuleName());
        // The component name also reaches JavaScript as the pageName prop.
        assertEquals("BadgeList", view.getAppProperties().getString("pageName"));
        int tag = view.getId();

        // ready answers with NavigatorViewDidAppearEvent carrying the same tag.
        call("ReactNavigator", "ready", tag);
        assertEquals(tag, event("NavigatorViewDidAppearEvent").getInt("reactTag"));
        call("ReactNavigator", "setTitle", "Badges", true, tag);
        TextView title = screen.findViewById(R.id.title);
        assertEquals("Badges", title.getText().toString());
        title.performClick();
        assertEquals(tag, event("NavigatorTitlePressedEvent").getInt("reactTag"));
        // The image loads from a drawable URI and is polled for, since it does not appear right
        // after the call returns.
        call("ReactNavigator", "setTitleImage", "drawable://" + R.drawable.icon_share, "Badges", false, tag);
        View image = screen.findViewById(R.id.title_image);
        assertTrue(AppTestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE));

        call("ReactNavigator", "setRightButtons", buttons("share", "Share"), tag);
        screen.findViewById(R.id.right_button).performClick();
        assertEquals("share", event("NavigatorButtonPressedEvent").getString("id"));
        // Back on a React screen emits BackPressEvent with that screen's tag.
        screen.onBackPressed();
        assertEquals(tag, event("BackPressEvent").getInt("reactTag"));
        call("ReactNavigator", "setLeftButtons", buttons("done", "Done"), tag);
        screen.findViewById(R.id.left_button).performClick();
        assertEquals("done", event("NavigatorButtonPressedEvent").getString("id"));
    }

    @Test
    public void r1ShareModalOpensOnResumeAndBackClosesItFirst() throws Exception {
        ActivityController<RNBaseActivity> controller = open("BadgeList");
        File file = new File(app.getFilesDir(), "share_snapshot.jpeg");
        // A small JPEG in app files serves as the snapshot whose path the notification passes as
        // file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modal does not show on delivery alone; it appears only after the pause and resume
        // below.
        NotificationManager.sendNotification(app, "show_share_badge_dialog", Collections.singletonMap("file", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        // The clock is advanced 600 ms rather than just idled, so work posted with a delay on
        // resume also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View modal = controller.get().findViewById(R.id.layout_share_modal);
        assertEquals(View.VISIBLE, modal.getVisibility());

        // With the modal open, back must close it without emitting BackPressEvent or any other
        // event, so the count must stay the same.
        int backEvents = events.size();
        controller.get().onBackPressed();
        assertEquals(View.GONE, modal.getVisibility());
        assertEquals(backEvents, events.size());
    }

    @Test
    public void r1DeniedCameraSendsUserToPermissionSettings() throws Exception {
        RNBaseActivity screen = open("Wallet").get();
        // A due rationale marks the camera as refused before, so popup rejects with CANCEL at once
        // and shows a dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Answer scan = new Answer();
        call("ReactQrScanner", "popup", map(), scan);
        assertEquals("CANCEL", scan.code);

        // Positive on that dialog opens the app's details settings, addressed by a package URI
        // whose scheme-specific part is the package name.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void r2MailSendsToEmailChooserOnlyWithSubjectAndRecipient() throws Exception {
        // The system's chooser, which a device has: the app starts only intents that resolve.
        ResolveInfo systemChooser = new ResolveInfo();
        systemChooser.activityInfo = new ActivityInfo();
        systemChooser.activityInfo.packageName = "android";
        systemChooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), systemChooser);
        // An empty recipient starts nothing, even though a chooser resolves.
        call("Mail", "send", "Report", "", "body");
        assertNull(shadowOf(app).getNextStartedActivity());

        call("Mail", "send", "Report", "support@example.com", "body");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT and carries the recipient
        // array, subject and body.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void r3AnalyticsLogsEventsPropertiesScreensAndTraces() throws Exception {
        call("ReactAnalytics", "logEvent", "coin_view", map("code", "BTC", "rate", 1.5, "count", 2));
        // Events are appended in order, so the last entry belongs to the call just made.
        FirebaseAnalytics.LoggedEvent logged = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("coin_view", logged.name);
        assertEquals("BTC", logged.params.getString("code"));
        // Whole numbers stay int, others double.
        assertEquals(1.5, logged.params.getDouble("rate"), 0);
        assertEquals(2, logged.params.getInt("count"));

        // The value comes first, then the property name.
        call("ReactAnalytics", "setUserProperty", "dark", "ui_theme");
        assertEquals("dark", FirebaseAnalytics.USER_PROPERTIES.get("ui_theme"));
        // setScreenName is recorded as a logged event whose SCREEN_NAME param holds the first
        // argument.
        call("ReactAnalytics", "setScreenName", "Wallet", "WalletScreen");
        logged = FirebaseAnalytics.LOGGED_EVENTS.get(FirebaseAnalytics.LOGGED_EVENTS.size() - 1);
        assertEquals("Wallet", logged.params.getString(FirebaseAnalytics.Param.SCREEN_NAME));

        // Without Google Play services (as here) a trace is only a UUID handle; the later calls take it.
        Answer trace = new Answer();
        call("ReactAnalytics", "startTrace", "load", trace);
        // 36 is the length of a UUID's text form: 32 hex digits and four hyphens.
        assertEquals(36, ((String) trace.value).length());
        // The handle goes back into the later calls; the test only requires that they complete
        // without throwing.
        call("ReactAnalytics", "incrementTraceMetric", trace.value, "rows", 3);
        call("ReactAnalytics", "stopTrace", trace.value);
    }

    @Test
    public void r4CandlestickUpdateReachesTheSubscribedChart() throws Exception {
        RNBaseActivity screen = open("ProductDetail").get();
        // JavaScript's exchange runtime: one exchange, one interval, and the subscription's uuid kept.
        String[] subscription = new String[1];
        // This second listener plays JavaScript's exchange side: it keeps the uuid of a
        // subscribeKline request and answers every request by its id with an exchange list, an
        // interval list or an empty string.
        js.addJSEventListener((DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> {
            ReadableMap request = (ReadableMap) data;
            if ("subscribeKline".equals(name)) subscription[0] = request.getString("uuid");
            String answer = "exchanges".equals(name) ? "[{\"code\":\"BTFL\",\"name\":\"bitFlyer\"}]"
                    : "runExchange".equals(name) ? "[\"1h\"]" : "";
            // The answer is posted rather than given inline, so fullfill runs after the emit that
            // asked for it has returned.
            new Handler(Looper.getMainLooper()).post(() -> ExchangeUtils.getInstance().fullfill(request.getString("id"), true, answer));
        });
        call("Violet", "onReady");
        ProductDetailCandlestickChartManager manager = (ProductDetailCandlestickChartManager)
                js.getNativeModule(UIManagerModule.class).getViewManager("ProductDetailCandlestickChart");
        // Built as the UI manager would build it, with a themed context over the React context and
        // this screen.
        ProductDetailCandlestickChart chart = manager.createViewInstance(new ThemedReactContext((ReactApplicationContext) js, screen));
        // The last segment of productCode is the exchange code that the listener reports.
        manager.setData(chart, map("productCode", "BTC_JPY_BTFL", "start", 1, "end", 2));
        // The subscription arrives asynchronously, so the test polls until the listener has kept
        // the uuid.
        assertTrue(AppTestSupport.waitFor(() -> subscription[0] != null));
        View progress = chart.findViewById(R.id.progress_bar);
        // Until candles arrive, the chart shows its progress bar.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Candles come as a JSON string of rows, each a timestamp followed by five numbers;
        // addressed by the subscription uuid, they reach this chart and hide its progress bar.
        call("ReactCandlestick", "updateCandlestick", subscription[0], "[[1700000000000,1.5,2,1,1.8,10],[1700003600000,1.8,2.2,1.7,2,12]]");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void r5ChatRoomStatusReachesMainScreenChatTips() throws Exception {
        // A connecting status shows the loading message in the main screen's chat tip.
        call("ReactChatRoom", "connUpdated", "connecting");
        TextView status = root.findViewById(R.id.chat_message);
        assertEquals(app.getString(R.string.coinjinja_chat_room_message_loading), status.getText().toString());

        // A last message makes the switcher visible and puts the text in its current view.
        call("ReactChatRoom", "lastMsgUpdated", "Hello");
        TextSwitcher message = root.findViewById(R.id.chat_message_switch);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Hello", ((TextView) message.getCurrentView()).getText().toString());
    }

    @Test
    public void r6CryptoKeysSignDecryptAndEncrypt() throws Exception {
        Answer keys = new Answer();
        // Calls back with the Base64 public key and then the Base64 private key; the public one
        // decodes as X.509.
        call("ReactCrypto", "generateKey", 1024, keys);
        String pub = (String) keys.args[0];
        String priv = (String) keys.args[1];
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(b64(pub)));

        Answer extracted = new Answer();
        // The public key text derived from the private key must match the one generateKey gave.
        call("ReactCrypto", "extractPubKey", priv, extracted);
        assertEquals(pub, extracted.args[0]);

        Answer signed = new Answer();
        // The data goes in as Base64 and comes back as a Base64 signature, which the platform's
        // SHA512withRSA verifier checks against the public key.
        call("ReactCrypto", "signRsaSha512", priv, b64("data".getBytes()), signed);
        Signature verify = Signature.getInstance("SHA512withRSA");
        verify.initVerify(publicKey);
        verify.update("data".getBytes());
        assertTrue(verify.verify(b64((String) signed.args[0])));

        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // OAEP uses SHA-256 for both the digest and MGF1, plus a label; the module gets the same
        // label in Base64 and must use matching parameters to decrypt.
        rsa.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                new PSource.PSpecified("label".getBytes())));
        Answer plain = new Answer();
        call("ReactCrypto", "decryptRsaOaepSha256", priv, b64("label".getBytes()), b64(rsa.doFinal("secret".getBytes())), plain);
        // The plaintext comes back Base64-encoded.
        assertEquals("secret", new String(b64((String) plain.args[0])));

        byte[] key = new byte[16];
        // Exactly one 16-byte block, so the NoPadding decryption below accepts it.
        byte[] data = "sixteen byte blk".getBytes();
        Answer sealed = new Answer();
        call("ReactCrypto", "encryptAesCbc", b64(key), b64(data), sealed);
        byte[] out = b64((String) sealed.args[0]);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        // The first 16 bytes of the output serve as the IV and the rest as ciphertext, so the
        // module's result is the IV followed by the encrypted block.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(out, 0, 16));
        assertArrayEquals(data, aes.doFinal(out, 16, out.length - 16));
    }

    private static String b64(byte[] bytes) {
        // Basic Base64 alphabet with padding.
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] b64(String text) {
        // The basic decoder throws on URL-safe characters or line breaks, so the module's outputs
        // must use the basic form.
        return Base64.getDecoder().decode(text);
    }

    @Test
    public void r7InputAlertResolvesTrimmedText() throws Exception {
        open("Wallet");
        Answer answer = new Answer();
        // The argument before the promise is the default text; the positive button resolves it
        // with the surrounding spaces removed.
        call("InputAlert", "show", "Name", "OK", "Cancel", " My wallet ", answer);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("My wallet", answer.value);
    }

    @Test
    public void inputAlertRejectsEmptyTextAndDismissal() throws Exception {
        open("Wallet");
        Answer empty = new Answer();
        call("InputAlert", "show", "Name", "OK", "Cancel", "", empty);
        // OK on empty text rejects with CANCEL rather than resolving an empty string.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CANCEL", empty.code);

        Answer dismissed = new Answer();
        call("InputAlert", "show", "Name", "OK", "Cancel", "x", dismissed);
        // Cancelling, as back or an outside tap would, also rejects with CANCEL.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CANCEL", dismissed.code);
    }

    @Test
    public void r8NavigatorOpensScreensWithTheirProps() throws Exception {
        RNBaseActivity wallet = open("Wallet").get();
        // pushStack takes the props and the caller's tag; the new screen is an RNPortraitActivity
        // marked push, and its props keep their number types next to pageName.
        call("ReactNavigator", "pushStack", "WalletDetail", map("amount", 1.5, "count", 2), rootView(wallet).getId());
        RNBaseActivity detail = next().get();
        assertEquals(RNPortraitActivity.class, detail.getClass());
        assertEquals("push", detail.getIntent().getStringExtra("activity_option"));
        Bundle props = rootView(detail).getAppProperties();
        assertEquals("WalletDetail", props.getString("pageName"));
        assertEquals(1.5, props.getDouble("amount"), 0);
        assertEquals(2, props.getInt("count"));

        // transparent true selects the transparent activity class.
        call("ReactNavigator", "present", "Picker", map("transparent", true));
        Intent present = shadowOf(app).getNextStartedActivity();
        assertEquals(RNPortraitTransparentActivity.class.getName(), present.getComponent().getClassName());

        // replace starts the new component and finishes the screen the tag addresses.
        call("ReactNavigator", "replace", "Receipt", map(), rootView(detail).getId());
        assertEquals("Receipt", shadowOf(app).getNextStartedActivity().getStringExtra("component"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void r8NavigatorClosesScreensAndSettlesItsPromises() throws Exception {
        RNBaseActivity first = open("Wallet").get();
        call("ReactNavigator", "push", "WalletDetail", map());
        RNBaseActivity second = next().get();
        // Finishes the screens above the one with this tag and keeps that one open.
        call("ReactNavigator", "popToPage", rootView(first).getId());
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        RNBaseActivity third = open("Wallet").get();
        Answer popped = new Answer();
        // The generic call takes an action map; pop resolves the promise and finishes the tagged
        // screen.
        call("ReactNavigator", "call", map("action", "pop", "reactTag", rootView(third).getId()), popped);
        assertEquals("resolved", popped.code);
        assertTrue(third.isFinishing());

        RNBaseActivity fourth = open("Wallet").get();
        Answer closed = new Answer();
        call("ReactNavigator", "close", rootView(fourth).getId(), closed);
        assertEquals("resolved", closed.code);
        assertTrue(fourth.isFinishing());

        // With no current activity, switchTab acts on the main screen's tab bar and marks index 1
        // selected.
        ReactInstanceManagerUtils.getInstance().setCurrentActivity(null);
        Answer switched = new Answer();
        call("ReactNavigator", "switchTab", 1, switched);
        assertEquals("resolved", switched.code);
        assertTrue(((android.view.ViewGroup) root.findViewById(R.id.root_tab_bar)).getChildAt(1).isSelected());
    }

    @Test
    public void r10ProgressHudShowsDialogAndErrorDismissesIt() throws Exception {
        open("Wallet");
        // Shows an RNProgressDialog on the current screen.
        call("ReactProgressHUD", "show");
        RNProgressDialog dialog = (RNProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // showError dismisses that dialog and shows its message as a toast.
        call("ReactProgressHUD", "showError", "Failed");
        assertFalse(dialog.isShowing());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }
}
