/*
 * Hosts one React Native root view per activity and connects it to native navigation, the progress
 * dialog, QR scanning and device-credential checks. A subclass calls
 * startReactApplication(moduleName, data) once from onCreate. That sets mReactRootView, whose view
 * id serves as the React tag for events, title and action-bar lookups, and the tag stack in
 * ReactNativeSource. Lifecycle callbacks forward host resume, pause and destroy to the shared
 * ReactInstanceManager. mPausedTimeMillis, stamped on each pause, gates both the appear event and
 * the pop notifications. Back presses, scan results and credential checks go out to JavaScript
 * through the device event emitter or the stored listener and callback.
 */
package com.bradelor.android.react.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradelor.android.BaseApplication;
import com.bradelor.android.R;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.bridge.BundleConverter;
import com.bradelor.android.react.bridge.RCTQrScannerModule;
import com.bradelor.android.react.dialog.RNProgressDialog;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.CMAnalytics;
import com.bradelor.android.utils.StringUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.vision.barcode.Barcode;

import telvanix.online.mvbarcodereader.MVBarcodeScanner;

import java.util.List;

/**
 * User Activity Base Class
 */
@SuppressLint("Registered")
public class RNUserBaseActivity extends RNBaseActivity {

    /**
     * Module started in the root view; onBackPressed and popPortfolioLock branch on it by
     * case-insensitive name.
     */
    private String mModuleName;
    /**
     * Transition style read from the "activity_option" extra; "push", "none" or any other value
     * selects the animation pair in close(boolean).
     */
    private String mActivityOption;
    /**
     * When true, react_pop_stack and react_pop_to_root leave this activity open; react_pop_all can
     * still close it.
     */
    private boolean mRoot;
    /**
     * Wall-clock time of the last onPause, compared against 250 ms in onResume and 500 ms in
     * onNotificationEvent.
     */
    private long mPausedTimeMillis;
    private ReactRootView mReactRootView;
    /**
     * When non-empty, a back press sends NavigatorButtonPressedEvent with this id and
     * mLeftReactTag instead of a plain BackPressEvent.
     */
    private String mLeftButtonAction;
    private int mLeftReactTag;
    private RNProgressDialog mProgressDialog;
    private ReactInstanceManager mReactInstanceManager;
    /**
     * The three request codes differ so onActivityResult and onRequestPermissionsResult can route
     * each result; other codes go to the React instance manager.
     */
    private static final int SCAN_REQUEST_CODE = 110;
    private static final int CAMERA_REQUEST_CODE = 111;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 10000;
    /**
     * Bridge callback stored by requestExchangeCredentials and answered by onCredentialsOK or
     * onCredentialsNG.
     */
    private Callback mCallback;
    /**
     * Receives the outcome of prepareToScan: true with the raw QR text on success, false with an
     * empty string on the failure paths.
     */
    private RCTQrScannerModule.QrScannerResultListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_react_user);
        mRoot = false;
        // Starting one second in the past lets a fresh activity pass the 250 ms and 500 ms checks,
        // so its first resume emits the appear event and pop notifications can close it before any
        // pause.
        mPausedTimeMillis = System.currentTimeMillis() - 1000;
        mLeftButtonAction = null;
        mProgressDialog = new RNProgressDialog(this);
        // Not cancelable, so the back key does not hide it; dismissRNProgressDialog does.
        mProgressDialog.setCancelable(false);
        // Shared instance manager; if it is null, the later startReactApplication call closes the
        // activity.
        mReactInstanceManager = ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
    }

    /**
     * Hook read in startReactApplication; returning true clears the backgrounds of react_layout
     * and the root view.
     */
    protected boolean isTransparent() {
        return false;
    }

    /**
     * Empty here; subclasses override it to read their extras and call the two-argument overload.
     */
    @Override
    protected void startReactApplication(Bundle data) {
        // nothing
    }

    /**
     * Needs setContentView to have run, since it looks up react_user; the activity closes when the
     * instance manager or root view is missing.
     */
    void startReactApplication(String moduleName, Bundle data) {
        if (mReactInstanceManager == null) {
            close();
            return;
        }
        mReactRootView = findViewById(R.id.react_user);
        if (mReactRootView == null) {
            close();
            return;
        }
        if (isTransparent()) {
            // A failed background change is only logged, so the component still starts.
            try {
                View reactLayout = findViewById(R.id.react_layout);
                reactLayout.setBackgroundColor(Color.TRANSPARENT);
                mReactRootView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                Log.e("REACT_LAYOUT", e.getLocalizedMessage(), e);
            }
        }
        mModuleName = moduleName;
        // A "rn_uuid_key" entry means the props are stored in ReactNativeSource; the whole bundle
        // is swapped for the stored one, which drops the other original keys and may be null.
        if (data != null && data.containsKey("rn_uuid_key")) {
            String uuidKey = data.getString("rn_uuid_key");
            data = ReactNativeSource.getInstance().getBundleData(uuidKey);
        }
        // Only the Dummy module receives token, deviceId and the settings map converted to a
        // nested Bundle, and only when data is non-null.
        if ("Dummy".equals(moduleName) && data != null) {
            Context context = getApplicationContext();
            data.putString("token", ReactNativeSource.getInstance().getToken());
            data.putString("deviceId", StringUtils.deviceUID(context));
            ReadableMap map = ReactNativeSource.getInstance().getSettings(context);
            Bundle bundle = BundleConverter.toBundle(map);
            data.putBundle("settings", bundle);
        }
        // Any non-null props bundle also carries its module name as pageName.
        if (data != null) {
            data.putString("pageName", moduleName);
        }
        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, data);
        // The root view id pushed here is popped in onDestroy, so the two calls stay paired.
        ReactNativeSource.getInstance().addReactTag(mReactRootView.getId());
        CMAnalytics.getInstance().setCurrentScreen(this, moduleName, getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application application = getApplication();
        if (application instanceof BaseApplication) {
            // The background flag is read before onActivityResume is called; when set, a
            // close_activity notification is sent.
            if (((BaseApplication) application).isEnterBackground()) {
                NotificationManager.sendNotification(getApplicationContext(), "close_activity");
            }
            ((BaseApplication) application).onActivityResume();
        }
        ReactInstanceManagerUtils.getInstance().onHostResume(this);
        // Skips the appear event on a resume within 250 ms of the last pause. Example: paused at
        // 10000 and resumed at 10100 gives 100, so no event; resumed at 10300 gives 300, and
        // NavigatorViewDidAppearEvent goes out with this root view's tag.
        if (System.currentTimeMillis() - mPausedTimeMillis >= 250) {
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
            if (emitter != null && mReactRootView != null) {
                WritableMap eventBody = Arguments.createMap();
                eventBody.putInt("reactTag", mReactRootView.getId());
                Log.i("EVENT_EMITTER", "emit('NavigatorViewDidAppearEvent')");
                emitter.emit("NavigatorViewDidAppearEvent", eventBody);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application application = getApplication();
        if (application instanceof BaseApplication) {
            ((BaseApplication) application).onActivityPause();
        }
        ReactInstanceManagerUtils.getInstance().onHostPause(this);
        // Stamped after the host pause, for the elapsed-time checks in onResume and
        // onNotificationEvent.
        mPausedTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // The tag is popped and the root view unmounted before onHostDestroy runs for this
        // activity.
        if (mReactRootView != null) {
            ReactNativeSource.getInstance().popReactTag(mReactRootView.getId());
            mReactRootView.unmountReactApplication();
        }
        // Fetched again from the utils rather than taken from mReactInstanceManager.
        ReactInstanceManager instanceManager = ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
        if (instanceManager != null) {
            instanceManager.onHostDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onNotificationEvent(Intent intent) {
        String action = intent.getStringExtra("event");
        String activity = intent.getStringExtra("class");
        // react_pop_stack and react_pop_to_root close only an activity that matches all three
        // conditions. Its runtime class name must equal the "class" extra, it must not be root,
        // and more than 500 ms must have passed since its last pause.
        if ("react_pop_stack".equals(action)) {
            // finish this
            if (!TextUtils.isEmpty(activity) && activity.equals(getClass().getName()) && !mRoot && System.currentTimeMillis() - mPausedTimeMillis > 500) {
                close();
            }
        } else if ("react_pop_to_root".equals(action)) {
            if (!TextUtils.isEmpty(activity) && activity.equals(getClass().getName()) && !mRoot && System.currentTimeMillis() - mPausedTimeMillis > 500) {
                close();
            }
        } else if ("react_pop_to_page".equals(action)) {
            // Closes when the intent has an extra keyed by the root view id as text, or by "0" if
            // there is no root view.
            String tag = String.valueOf(mReactRootView != null ? mReactRootView.getId() : 0);
            boolean animated = true;
            try {
                if (intent.hasExtra("animated")) {
                    // Any value other than "true" (ignoring case), including a null string, gives
                    // false; the default true holds only when the extra is absent.
                    animated = Boolean.parseBoolean(intent.getStringExtra("animated"));
                }
            } catch (Exception e) {
                animated = true;
            }
            if (intent.hasExtra(tag)) {
                close(animated);
            }
        } else if ("react_pop_all".equals(action)) {
            // Ignores the class extra and mRoot; only the 500 ms pause window applies.
            if (System.currentTimeMillis() - mPausedTimeMillis > 500) {
                close();
            }
        }
        // The base handler runs after these checks, even when this activity has just been closed.
        super.onNotificationEvent(intent);
    }

    /**
     * Tags crash reports with the screen name and whether a token existed; any Crashlytics failure
     * is swallowed.
     */
    void setCustomKey(String screen, boolean token) {
        try {
            Crashlytics.setString("moduleName", screen);
            Crashlytics.setBool("token", token);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Props holding only the current token, which may be null or empty.
     */
    Bundle getTokenBundle() {
        Bundle initData = new Bundle();
        String token = ReactNativeSource.getInstance().getToken();
        initData.putString("token", token);
        return initData;
    }

    Bundle getDeviceIdBundle() {
        Bundle initData = new Bundle();
        String deviceId = StringUtils.deviceUID(getApplicationContext());
        initData.putString("deviceId", deviceId);
        return initData;
    }

    /**
     * The isShowing guards stop a second show and a dismiss while hidden.
     */
    public void showRNProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissRNProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The tag may name a root view other than this activity's own.
     */
    public void setLeftButtonAction(String action, int tag) {
        mLeftButtonAction = action;
        mLeftReactTag = tag;
    }

    /**
     * Starts as BackPressEvent with this root view's tag; a set left action switches to
     * NavigatorButtonPressedEvent and replaces reactTag with mLeftReactTag. Nothing is sent
     * without an emitter.
     */
    private void onLeftButtonPressed() {
        String eventName = "BackPressEvent";
        WritableMap eventBody = Arguments.createMap();
        eventBody.putInt("reactTag", mReactRootView.getId());
        if (!TextUtils.isEmpty(mLeftButtonAction)) {
            eventName = "NavigatorButtonPressedEvent";
            eventBody.putString("id", mLeftButtonAction);
            eventBody.putInt("reactTag", mLeftReactTag);
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (emitter != null) {
            Log.i("EVENT_EMITTER", "emit('" + eventName + "')");
            emitter.emit(eventName, eventBody);
        }
    }

    @Override
    public void onBackPressed() {
        // These three modules close natively on back; all others stay open and send the press to
        // JavaScript as an event.
        if ("MiningTradeMain".equalsIgnoreCase(mModuleName) || "Wallet".equalsIgnoreCase(mModuleName) || "MarketIndices".equalsIgnoreCase(mModuleName)) {
            close();
        } else {
            onLeftButtonPressed();
        }
    }

    /**
     * Runs the inherited back handling, skipping the JavaScript event, only while PortfolioLock is
     * shown.
     */
    public void popPortfolioLock() {
        if ("PortfolioLock".equalsIgnoreCase(mModuleName)) {
            super.onBackPressed();
        }
    }

    /**
     * Null data changes nothing; otherwise the option resets to "none" before "activity_option" is
     * read, and mRoot changes only when a "root" key exists.
     */
    void setActivityOption(Bundle data) {
        if (data == null) {
            return;
        }
        mActivityOption = "none";
        if (data.containsKey("activity_option")) {
            mActivityOption = data.getString("activity_option");
        }
        if (data.containsKey("root")) {
            mRoot = data.getBoolean("root");
        }
    }

    /**
     * The transition is overridden right after finish() so the chosen pair applies to this exit.
     * "push" gives pop_in/pop, other non-"none" values give present/present_down, and "none" or
     * animated false gives present for both. A null option, left when setActivityOption never read
     * data, takes the present/present_down branch.
     */
    public void close(boolean animated) {
        finish();
        if (animated && !"none".equals(mActivityOption)) {
            if ("push".equals(mActivityOption)) {
                overridePendingTransition(R.anim.pop_in, R.anim.pop);
            } else {
                overridePendingTransition(R.anim.present, R.anim.present_down);
            }
        } else {
            overridePendingTransition(R.anim.present, R.anim.present);
        }
    }

    /**
     * Returns the action bar only for this root view's tag, otherwise null.
     */
    public View getReactActionBar(int tag) {
        if (mReactRootView != null && mReactRootView.getId() == tag) {
            return findViewById(R.id.actionbar_user);
        }
        return null;
    }

    /**
     * Returns null until a root view exists; after that, any id is looked up in this activity's
     * layout.
     */
    public View fetchShareViewById(int tag) {
        if (mReactRootView == null) {
            return null;
        }
        return findViewById(tag);
    }

    /**
     * Ignored for other tags; makes both the action bar and its title visible.
     */
    public void setTitle(String title, int tag) {
        if (mReactRootView != null && mReactRootView.getId() == tag) {
            View actionbar = findViewById(R.id.actionbar_user);
            if (actionbar != null) {
                actionbar.setVisibility(View.VISIBLE);
                TextView textView = actionbar.findViewById(R.id.title);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(title);
                }
            }
        }
    }

    public void close() {
        close(true);
    }

    /**
     * Without camera permission, it requests permission unless Android says a rationale should be
     * shown; in that case the listener gets a failure at once. The request's outcome arrives in
     * onRequestPermissionsResult.
     */
    public void prepareToScan(ReadableMap options, RCTQrScannerModule.QrScannerResultListener listener) {
        mListener = listener;
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Request permission
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
            } else {
                if (mListener != null) {
                    mListener.scannerResult(false, "");
                }
            }
            return;
        }
        startScan();
    }

    /**
     * Single auto-capture QR scanner; its result returns to onActivityResult under
     * SCAN_REQUEST_CODE.
     */
    private void startScan() {
        MVBarcodeScanner.Builder builder = new MVBarcodeScanner.Builder()
                .setScanningMode(MVBarcodeScanner.ScanningMode.SINGLE_AUTO)
                .setFormats(Barcode.QR_CODE);
        MVBarcodeScanner scanner = builder.build();
        scanner.launchScanner(this, SCAN_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty grant array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    if (mListener != null) {
                        mListener.scannerResult(false, "");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result holds either one "Barcode" or a "Barcodes" list, of which only the first
        // entry is read; a non-empty rawValue is reported as success.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                if (extras.containsKey("Barcode")) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    if (barcode != null && !TextUtils.isEmpty(barcode.rawValue)) {
                        if (mListener != null) {
                            mListener.scannerResult(true, barcode.rawValue);
                        }
                        return;
                    }
                } else if (extras.containsKey("Barcodes")) {
                    List<Barcode> list = data.getParcelableArrayListExtra("Barcodes");
                    if (list != null && list.size() > 0) {
                        Barcode barcode = list.get(0);
                        if (barcode != null && !TextUtils.isEmpty(barcode.rawValue)) {
                            if (mListener != null) {
                                mListener.scannerResult(true, barcode.rawValue);
                            }
                        }
                        return;
                    }
                }
            }

            // Reached for a cancelled scan, missing extras, or a single barcode with no raw value.
            if (mListener != null) {
                mListener.scannerResult(false, "");
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {
                onCredentialsOK();
            } else {
                onCredentialsNG();
            }
        } else if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * A failure is reported when there is no secure lock screen (with a warning toast) or when no
     * confirmation intent is produced; otherwise the result returns through onActivityResult.
     */
    public void requestExchangeCredentials(Callback callback) {
        mCallback = callback;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            String message = getString(R.string.coinjinja_security_description);
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(message, "");

            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
            } else {
                onCredentialsNG();
            }
        } else {
            String message = getString(R.string.coinjinja_security_warning);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            onCredentialsNG();
        }
    }

    private void onCredentialsOK() {
        if (mCallback != null) {
            // Success passes true plus the value from PortfolioUtils.exchangeCredentials().
            mCallback.invoke(true, PortfolioUtils.exchangeCredentials());
        }
    }

    private void onCredentialsNG() {
        if (mCallback != null) {
            // Failure passes false plus the localized unknown-error string.
            mCallback.invoke(false, getString(R.string.coinjinja_error_unknown));
        }
    }
}
