/*
 * Hosts one React Native screen inside an Android activity, mounting the component named by the
 * "component" extra onto a ReactInstanceManager obtained from ReactInstanceManagerUtils. onCreate
 * first picks a theme from the DARK_MODE setting, then inflates the layout and starts the
 * component. The lifecycle callbacks pass host resume, pause and destroy to that manager, and send
 * navigator appear and disappear events to JavaScript once JS has reported ready. A local
 * "app-notification" receiver handles closing, toasts, chart refresh and dark-mode recoloring.
 * Bridge modules ask this activity for QR scans, permissions, biometric or device-credential
 * checks, file picking and document creation; each request stores a one-shot listener that a
 * result callback answers and then clears.
 */
package com.bradelor.android.react.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradelor.android.MainApplication;
import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.bridge.BaseRCTModule;
import com.bradelor.android.react.bridge.RCTQrScannerModule;
import com.bradelor.android.react.charts.ProductDetailCandlestickChart;
import com.bradelor.android.react.dialog.RNProgressDialog;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.AlerterUtils;
import com.bradelor.android.utils.BiometricUtils;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SocialLoginUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.utils.ToastUtils;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.vision.barcode.Barcode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import telvanix.online.mvbarcodereader.MVBarcodeScanner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNBaseActivity extends AppCompatActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Request codes route results through onActivityResult and onRequestPermissionsResult.
     * CREATE_DOCUMENT_REQUEST_CODE is never compared directly; any code not matched earlier
     * reaches the create-document branch.
     */
    private static final int CAMERA_REQUEST_CODE = 111;
    private static final int OVERLAY_PERMISSION_REQ_CODE = 9999;
    private static final int SCAN_REQUEST_CODE = 110;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 113;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 112;
    private static final int FILE_PICKER_REQUEST_CODE = 114;
    private static final int CREATE_DOCUMENT_REQUEST_CODE = 115;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 10000;

    /**
     * Found by tag inside the inflated layout, not created here. Its view id serves as the
     * reactTag in navigator events, and the setters called from JS compare their tag against it.
     */
    private ReactRootView mReactRootView;
    private RNProgressDialog mProgressDialog;

    // modulename
    private String mModuleName;

    // react manager
    private ReactInstanceManager mReactInstanceManager;

    // whether the component is under interaction or not
    private boolean mActive = false;

    // whether the component contents are ready to use or not
    private boolean mJsReady = false;

    /**
     * Only stored and read through isReplaceTop and setReplaceTop; nothing else in this class
     * reads it.
     */
    private boolean mReplaceTop;

    /**
     * Time of the last onPause. Pop-to-root and pop-all events close the activity only when more
     * than 500 ms have passed since this value.
     */
    private long mPausedTimeMillis;

    // bitmap dispaly options
    private DisplayImageOptions mDisplayImageOptions;

    // share layout
    private RelativeLayout mShareLayout;
    /**
     * Set by "show_share_badge_dialog" only on the BadgeList screen. It is held until the next
     * onResume, which handles it once and clears it.
     */
    private Intent mShareIntent;

    // left button action
    private String mLeftButtonAction;
    /**
     * Replaces the root view id as the event's reactTag when a left button action is set.
     */
    private int mLeftReactTag;

    /**
     * One-shot callback for requestExchangeCredentials. onCredentialsOK or onCredentialsNG invoke
     * it once and then null it, so any later result is ignored.
     */
    private Callback mCallback;
    /**
     * Read from the "root" extra. While it is true, "react_pop_to_root" broadcasts do not close
     * this screen.
     */
    private boolean mRoot;

    /**
     * Looked up once on the first onResume, then passed to ToastUtils on each resume, pause and
     * hide-all event.
     */
    private View mToastView;

    private Bundle mExtras;
    /**
     * Gates startReactApplication in onCreate and is set by checkDrawOverlaysSetting before it is
     * read.
     */
    private boolean mOverlayPermission;

    /**
     * Each listener field holds at most one pending request. A second request before the first
     * resolves overwrites the earlier listener, which is then never called.
     */
    private RCTQrScannerModule.QrScannerResultListener mScannerResultListener;
    private PermissionListener mPermissionListener;
    private BaseRCTModule.ExternalStoragePermissionListener mStoragePermissionListener;
    /**
     * Tag last recorded by setTitle or by a loaded title image. The title click listener sends it
     * both as an int reactTag and as a string id.
     */
    private int mReactTag;

    // javascript event listener
    private final View.OnClickListener mTitleClickListener = (view) -> {
        // The emitter is fetched on every click, so a click while no emitter is available is
        // simply dropped.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (emitter != null) {
            WritableMap event = Arguments.createMap();
            event.putInt("reactTag", mReactTag);
            event.putString("id", String.valueOf(mReactTag));
            LogUtils.debug("bridge_emit", (TextUtils.isEmpty(mModuleName) ? "Unknown" : mModuleName) + ".emit('NavigatorTitlePressedEvent')", null);
            emitter.emit("NavigatorTitlePressedEvent", event);
        }
    };

    // broadcast receiver
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every "app-notification" local broadcast ends up here. The receiver is registered in
            // onCreate and unregistered in onDestroy.
            onNotificationEvent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        int currentTheme = setCurrentTheme(intent);

        // Only on API 26 and only for a transparent subclass, targetSdkVersion reads as 26 while
        // super.onCreate runs. The stored value is restored right after, so the change is limited
        // to that one call.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTransparent()) {
            ApplicationInfo applicationInfo = getApplicationInfo();
            int oldTargetVersion = applicationInfo.targetSdkVersion;
            applicationInfo.targetSdkVersion = Build.VERSION_CODES.O;
            super.onCreate(savedInstanceState);
            applicationInfo.targetSdkVersion = oldTargetVersion;
        } else {
            super.onCreate(savedInstanceState);
        }

        // currentTheme holds the DARK_MODE value (1 = dark) returned by setCurrentTheme, not a
        // style id.
        SystemUIBarUtils.modifyUIBar(getWindow(), currentTheme, ReactNativeUtils.isAirDropQ(intent));
        SystemUIBarUtils.hideActionBar(this);

        // register local broadcast receiver
        (LocalBroadcastManager.getInstance(this)).registerReceiver(mBroadcastReceiver, new IntentFilter("app-notification"));

        // The receiver is registered before the layout is inflated, so a broadcast arriving now
        // still reaches onNotificationEvent, which null-checks mReactRootView.
        setContentView(R.layout.activity_react_user);

        mShareLayout = findViewById(R.id.layout_share_modal);

        mRoot = false;

        // initialize
        mReplaceTop = false;

        // allow js push event
        mPausedTimeMillis = System.currentTimeMillis() - 1000;

        // left button
        mLeftButtonAction = null;

        mProgressDialog = new RNProgressDialog(this);
        mProgressDialog.setCancelable(false);

        // Options for title images: disk caching, exact scaling, a 150 ms fade-in and RGB_565
        // bitmaps, which use 2 bytes per pixel and have no alpha.
        mDisplayImageOptions = (new DisplayImageOptions.Builder())
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The manager is passed a null argument and may be null; startReactApplication then closes
        // the activity.
        mReactInstanceManager = ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
        mShareIntent = null;

        mExtras = intent.getExtras();

        // check draw overlay permission
        checkDrawOverlaysSetting();
        // The component is mounted only when the overlay flag is set. startReactApplication closes
        // the activity itself if the extras are missing or invalid.
        if (mOverlayPermission) {
            startReactApplication(mExtras);
        }
    }

    /**
     * Chooses the window theme. DARK_MODE equal to 1 selects the dark variant and any other value
     * the light one. A dialog intent takes precedence over a transparent subclass. Any exception
     * from those checks is swallowed and the base theme is kept. Returns the raw darkMode value,
     * which onCreate passes to modifyUIBar.
     */
    private int setCurrentTheme(Intent intent) {

        // initialize theme settings
        int darkMode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
        int theme = (darkMode == 1) ?
                R.style.AppTheme : R.style.AppTheme_Light;

        try {
            if (ReactNativeUtils.hasRNDialog(intent)) {
                theme = (darkMode == 1) ?
                        R.style.AppTheme_AlertDialog_TextColor : R.style.AppTheme_AlertDialog_TextColor_Light;
            } else if (isTransparent()) {
                theme = (darkMode == 1) ?
                        R.style.AppTheme_Transparent : R.style.AppTheme_Transparent_Light;
            }
        } catch (Exception e) {
            // nop
        }

        // set theme
        setTheme(theme);

        return darkMode;
    }

    private void checkDrawOverlaysSetting() {
        mOverlayPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(this)) {
                mOverlayPermission = true;
            } else {
                mOverlayPermission = true;
            }
        }
    }

    /**
     * Does nothing unless both the emitter and the root view exist. The event carries the root
     * view id as reactTag so JS can tell which screen it belongs to.
     */
    private void sendNavigatorEvent(String eventName) {
        // sending an event
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (emitter != null && mReactRootView != null) {
            LogUtils.debug("bridge_emit", (TextUtils.isEmpty(mModuleName) ? "Unknown" : mModuleName) + ".emit('" + eventName + "')", null);

            WritableMap event = Arguments.createMap();
            event.putInt("reactTag", mReactRootView.getId());
            emitter.emit(eventName, event);
        }
    }

    /**
     * startReactApplication
     *
     * @param extras
     */
    private void startReactApplication(Bundle extras) {
        // setActivityOption runs first so that mActivityOption and mRoot are already set if
        // close() is called below. With null extras mActivityOption stays null, and close(true)
        // then uses the present/present_down animation.
        if (extras != null) {
            setActivityOption(extras);

            if (extras.containsKey("component")) {
                String componentName = extras.getString("component");
                Bundle data = extras.getBundle("data");

                if (!TextUtils.isEmpty(componentName)) {
                    startReactApplication(componentName, data);
                    return;
                }
            }
        }

        // close if has invalid parameters
        close();
    }

    /**
     * The manager must be non-null and the layout must contain a root view tagged
     * "react_root_view"; otherwise the activity closes.
     */
    private void startReactApplication(String componentName, Bundle data) {
        if (mReactInstanceManager == null) {
            close();
            return;
        }

        LinearLayout reactLayout = findViewById(R.id.react_layout);

        try {
            // A missing layout or a failed cast is caught and logged. mReactRootView then stays
            // null and the check below closes the activity. If the tag lookup returns null on a
            // transparent subclass, the background call throws inside the try, and the layout
            // background is never set.
            mReactRootView = (ReactRootView) reactLayout.findViewWithTag("react_root_view");

            // The background comes from the theme attribute. Transparent subclasses force both the
            // layout and the root view to be fully transparent.
            int bgColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
            if (isTransparent()) {
                bgColor = Color.TRANSPARENT;
                mReactRootView.setBackgroundColor(Color.TRANSPARENT);
            }

            reactLayout.setBackgroundColor(bgColor);
        } catch (Exception e) {
            LogUtils.error("REACT_LAYOUT", e.getLocalizedMessage(), e);
        }

        if (mReactRootView == null) {
            close();

            return;
        }

        mModuleName = componentName;

        Bundle customData = data;
        // When the data bundle carries "rn_uuid_key", the real props are fetched from
        // ReactNativeSource by that key and replace data entirely. If the lookup returns null, the
        // component starts with no props.
        if (customData != null && customData.containsKey("rn_uuid_key")) {
            customData = ReactNativeSource.getInstance().getBundleData(customData.getString("rn_uuid_key"));
        }

        if (customData != null) {
            // Adds the component name as "pageName" to the props. This is skipped when there are
            // no props.
            customData.putString("pageName", componentName);
        }

        ReactNativeUtils.setCustomKey(componentName);

        // The current activity is set on the shared manager before the root view starts, so the
        // component mounts against this activity.
        ReactInstanceManagerUtils.getInstance().setCurrentActivity(this);

        mReactRootView.startReactApplication(mReactInstanceManager, componentName, customData);

        // Pushes the root view id onto ReactNativeSource; onDestroy pops the same id.
        ReactNativeSource.getInstance().addReactTag(mReactRootView.getId());

        // analytics
        FirebaseUtils.getInstance().setCurrentScreen(this, componentName, getClass().getSimpleName());
    }

    private void onNotificationEvent(Intent intent) {
        // Handles events in two stages. The first if-chain runs even while paused. Then, unless
        // the activity is resumed (mActive), the method returns, and the second chain (push,
        // toasts, dark mode) runs only while resumed. A share event on any screen other than
        // BadgeList returns early.
        String event = intent.getStringExtra("event");

        if ("react_setting_updated".equals(event)) {
            String param = intent.getStringExtra("delay");
            // Re-sends the appear event only when the "delay" extra is the string "1" and JS has
            // already reported ready.
            if ("1".equals(param)) {
                if (mJsReady) {
                    sendNavigatorEvent("NavigatorViewDidAppearEvent");
                }
            }
        } else if ("chart_params_updated".equals(event)) {
            if (mReactRootView != null) {
                // The chart is looked up by tag only inside this screen's React view tree.
                ProductDetailCandlestickChart chart = (ProductDetailCandlestickChart) mReactRootView.findViewWithTag("ProductDetailCandlestickChart");
                if (chart != null) {
                    chart.updateChartParams();
                }
            }
        } else if ("react_pop_to_root".equals(event)) {
            LogUtils.debug("POP_TO_ROOT", mRoot + ", " + mModuleName, null);

            if (!mRoot) {
                // Example: paused at t = 10000 and event at t = 10300 gives 300 ms, so the screen
                // stays open; at t = 10600 it closes.
                if (System.currentTimeMillis() - mPausedTimeMillis > 500) {
                    close();
                }
            }
        } else if ("react_pop_to_page".equals(event)) {
            // Closes only the screen whose root view id appears as an extra key. Example: root id
            // 42 closes when the intent has an extra named "42". A missing root view uses id 0.
            int reactTag = mReactRootView != null ? mReactRootView.getId() : 0;
            String idStr = String.valueOf(reactTag);

            // Defaults to animated. A string "animated" extra is parsed with Boolean.parseBoolean,
            // so only "true" in any case gives true and every other string gives false.
            boolean animated = true;

            try {
                if (intent.hasExtra("animated")) {
                    animated = Boolean.parseBoolean(intent.getStringExtra("animated"));
                }
            } catch (Exception e) {
            }

            if (intent.hasExtra(idStr)) {
                close(animated);
            }
        } else if ("react_pop_all".equals(event)) {
            // Within 500 ms of a pause the activity does not finish directly. It goes through
            // onBackPressed, which may hide the share layout or send the event to JS instead.
            if (System.currentTimeMillis() - mPausedTimeMillis > 500) {
                close();
            } else {
                onBackPressed();
            }
        } else if ("toast_close_all".equals(event)) {
            ToastUtils.getInstance().hideToast(mToastView, false);
        } else if ("show_share_badge_dialog".equals(event)) {
            if (!"BadgeList".equals(mModuleName)) {
                return;
            }

            // The intent is stored rather than handled, and onResume consumes it, so the share
            // runs only once the screen is in the foreground.
            mShareIntent = intent;
        }

        if (!mActive) {
            return;
        }

        if ("push_message".equals(event)) {
            // call javascript to refresh messages
            ReactInstanceManagerUtils.getInstance().sendNotificationReceivedEvent();
            // show push message
            runOnUiThread(() -> AlerterUtils.showAlerter(RNBaseActivity.this, intent));
        } else if ("toast_show_message".equals(event)) {
            ToastUtils.getInstance().showMessage(intent);
        } else if ("toast_activate_message".equals(event)) {
            ToastUtils.getInstance().activateToast(intent);
        } else if ("toast_deactivate_message".equals(event)) {
            ToastUtils.getInstance().deactivateToast(intent);
        } else if ("dark_mode_modified".equals(event)) {
            // Re-reads DARK_MODE and recolors the system bars, the action bar and the root view.
            // setTheme is not called again, so colors come from the theme attribute lookup alone.
            View mActionBar = findViewById(R.id.actionbar_user);

            // get dark mode
            int darkMode = CoinResource.getInstance()
                    .getOthersSettingByKey("DARK_MODE");
            int color = CoinResource.getInstance()
                    .getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);

            SystemUIBarUtils.modifyUIBar(getWindow(), darkMode, ReactNativeUtils.isAirDropQ(mModuleName));

            if (mActionBar != null) {
                mActionBar.setBackgroundColor(color);
            }

            if (mReactRootView != null) {
                mReactRootView.setBackgroundColor(color);
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the framework back handling directly, bypassing this class's onBackPressed
        // override and its share-layout and JS routing.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the activity active first, so broadcasts in the second stage of
        // onNotificationEvent are handled from this point on.
        mActive = true;

        if (mToastView == null) {
            mToastView = findViewById(R.id.message_layout_root_container);
        }

        ToastUtils.getInstance().onActivityResumed(mToastView);

        // Handles a share intent saved by onNotificationEvent while the activity was not in front,
        // then clears it so it runs only once.
        if (mShareIntent != null) {
            ReactNativeUtils.handleShareIntent(this, mShareIntent);
            mShareIntent = null;
        }

        Application application = getApplication();
        if (application instanceof MainApplication) {
            MainApplication mainApp = (MainApplication) application;
            // Background state is checked before onActivityResume is called, so a return from
            // background broadcasts "close_activity" first.
            if (mainApp.isEnterBackground()) {
                NotificationManager.sendNotification(getApplicationContext(),
                        "close_activity");
            }
            mainApp.onActivityResume();
        }

        // onHostResume
        ReactInstanceManagerUtils.getInstance().onHostResume(this);

        // Before JS is ready the appear event is left to setJsReady, which sends it if the
        // activity is resumed by then.
        if (mJsReady) {
            sendNavigatorEvent("NavigatorViewDidAppearEvent");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Order matters: the disappear event goes out before onHostPause, and the pause time is
        // recorded last for the 500 ms checks on pop events.
        ToastUtils.getInstance().onActivityPaused(mToastView);

        mActive = false;

        Application application = getApplication();
        if (application instanceof MainApplication) {
            MainApplication mainApp = (MainApplication) application;
            mainApp.onActivityPause();
        }

        if (mJsReady) {
            sendNavigatorEvent("NavigatorViewWillDisappearEvent");
        }

        // onHostPause
        ReactInstanceManagerUtils.getInstance().onHostPause(this);
        mPausedTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Pops the tag pushed in startReactApplication and unmounts the component before the host
        // is destroyed.
        if (mReactRootView != null) {
            ReactNativeSource.getInstance().popReactTag(mReactRootView.getId());
            mReactRootView.unmountReactApplication();
        }

        // The manager is fetched again, not taken from the field, so whatever instance is current
        // at destroy time gets onHostDestroy.
        ReactInstanceManager instanceManager = ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
        if (instanceManager != null) {
            instanceManager.onHostDestroy(this);
        }

        // unregister local broadcast manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    /**
     * Show progress dialog
     */
    public void showRNProgressDialog() {
        // Both progress-dialog methods check the showing state, so repeated calls from JS neither
        // stack dialogs nor dismiss one that is not shown.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismiss progress dialog
     */
    public void dismissRNProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * An empty or null actionName makes the left button send BackPressEvent again.
     */
    public void setLeftButtonAction(String actionName, int reactTag) {
        mLeftButtonAction = actionName;
        mLeftReactTag = reactTag;
    }

    /**
     * Builds the event JS gets for a back or left-button press. Example: action "close" with tag 7
     * sends NavigatorButtonPressedEvent with reactTag 7 and id "close". With no action it sends
     * BackPressEvent with the root view id.
     */
    private void onLeftButtonPressed() {
        WritableMap event = Arguments.createMap();
        event.putInt("reactTag", mReactRootView.getId());

        String eventName;
        if (!TextUtils.isEmpty(mLeftButtonAction)) {
            eventName = "NavigatorButtonPressedEvent";
            event.putString("id", mLeftButtonAction);
            event.putInt("reactTag", mLeftReactTag);
        } else {
            eventName = "BackPressEvent";
        }

        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (emitter != null) {
            LogUtils.debug("bridge_emit", "emit('" + eventName + "')", null);
            emitter.emit(eventName, event);
        }
    }

    @Override
    public void onBackPressed() {
        if (mShareLayout != null && mShareLayout.getVisibility() == View.VISIBLE) {
            mShareLayout.setVisibility(View.GONE);
        } else if ("MiningTradeMain".equalsIgnoreCase(mModuleName) ||
                "Wallet".equalsIgnoreCase(mModuleName) ||
                "MarketIndices".equalsIgnoreCase(mModuleName) ||
                ReactNativeUtils.isProductDetail(mModuleName)) {
            close();
        } else {
            onLeftButtonPressed();
        }
    }

    /**
     * get module name
     *
     * @return
     */
    public String getModuleName() {
        return mModuleName;
    }

    /**
     * Getter for replacePrevious flag
     *
     * @return
     */
    public boolean isReplaceTop() {
        return mReplaceTop;
    }

    /**
     * Setter for replacePrevious flag
     *
     * @param replace
     */
    public void setReplaceTop(boolean replace) {
        mReplaceTop = replace;
    }

    /**
     * Close-animation mode from the "activity_option" extra: "push", "none", or any other value,
     * which falls through to the present animation.
     */
    private String mActivityOption;

    /**
     * parse activity option
     *
     * @param extras
     */
    private void setActivityOption(Bundle extras) {
        if (extras == null) {
            return;
        }

        // Set to "none" whenever extras exist but lack the key. mRoot keeps its false default
        // unless a "root" extra is present.
        mActivityOption = "none";
        if (extras.containsKey("activity_option")) {
            mActivityOption = extras.getString("activity_option");
        }

        if (extras.containsKey("root")) {
            mRoot = extras.getBoolean("root");
        }
    }

    public View getReactActionBar(int reactTag) {
        // Returns the action bar only for the tag of this screen's root view, so a call addressed
        // to another screen gets null.
        if (mReactRootView == null || mReactRootView.getId() != reactTag) return null;

        return findViewById(R.id.actionbar_user);
    }

    /**
     * fetchViewById for fragment
     *
     * @param viewId
     * @return
     */
    public View fetchViewById(int viewId) {
        // Returns null until the root view is found; after that the id is searched across the
        // activity's whole view tree.
        if (mReactRootView == null) {
            return null;
        }

        return findViewById(viewId);
    }

    /**
     * just called by js
     *
     * @param reactTag
     */
    public void setJsReady(int reactTag) {
        View view = fetchViewById(reactTag);
        if (view != null) {
            LogUtils.debug("bridge_navigator", mModuleName + ".jsReady(true)", null);

            mJsReady = true;

            if (mActive) {
                sendNavigatorEvent("NavigatorViewDidAppearEvent");
            }
        } else {
            // delay
            Map<String, String> param = new HashMap<>();
            param.put("tag", String.valueOf(reactTag));
            NotificationManager.sendNotification(this, "js_ready", param);
        }
    }

    /**
     * setTitle for fragment
     *
     * @param title
     * @param touchable
     * @param reactTag
     */
    public void setTitle(String title, boolean touchable, int reactTag) {
        // Acts only when the tag matches this screen's root view. The bar is shown when the title
        // is non-empty or the module is neither Trade nor Member. Example: "Trade" with an empty
        // title hides the bar; "Wallet" with an empty title shows it.
        if (mReactRootView == null || mReactRootView.getId() != reactTag) return;

        View actionBar = findViewById(R.id.actionbar_user);
        if (actionBar != null) {

            int color = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2);
            actionBar.setBackgroundColor(color);

            TextView titleView = (TextView) actionBar.findViewById(R.id.title);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
                // The tag is recorded only when the title view exists, because the click listener
                // reads it back.
                mReactTag = reactTag;
                titleView.setClickable(touchable);

                if (touchable) {
                    titleView.setOnClickListener(mTitleClickListener);
                } else {
                    titleView.setOnClickListener(null);
                }
            }

            // decide whether show or not title bar
            if (!TextUtils.isEmpty(title) || (!"Trade".equals(mModuleName) && !"Member".equals(mModuleName))) {
                actionBar.setVisibility(View.VISIBLE);
            } else {
                actionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setTitleImage for fragment
     *
     * @param imageUrl
     * @param title
     * @param touchable
     * @param reactTag
     */
    public void setTitleImage(String imageUrl, final String title, final boolean touchable, final int reactTag) {
        // Acts only when the tag matches this screen's root view. While loading, the text is
        // blanked and the image hidden. A loaded bitmap shows the image and hides the text; a
        // failure or null bitmap falls back to setTitle with the plain text. Cancellation leaves
        // the bar blank.
        if (mReactRootView == null || mReactRootView.getId() != reactTag) return;

        View actionBar = findViewById(R.id.actionbar_user);
        if (actionBar == null) {
            return;
        }

        final ImageView imageView = (ImageView) actionBar.findViewById(R.id.title_image);
        if (imageView == null) {
            return;
        }

        final TextView textView = (TextView) actionBar.findViewById(R.id.title);
        textView.setVisibility(View.VISIBLE);
        textView.setText("");

        // decide whether show or not title bar
        actionBar.setVisibility(View.VISIBLE);

        int color = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2);
        actionBar.setBackgroundColor(color);

        imageView.setVisibility(View.GONE);

        ImageLoader.getInstance().loadImage(imageUrl, mDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUrl, View view) {
                // empty
            }

            @Override
            public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                setTitle(title, touchable, reactTag);
            }

            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);

                    filteredBitmap(imageView, loadedImage);

                    mReactTag = reactTag;
                    imageView.setClickable(touchable);

                    if (touchable) {
                        imageView.setOnClickListener(mTitleClickListener);
                    } else {
                        imageView.setOnClickListener(null);
                    }
                } else {
                    setTitle(title, touchable, reactTag);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUrl, View view) {
                // empty
            }
        });
    }

    /**
     * In dark mode, setColorFilter(int) tints with SRC_ATOP, turning every non-transparent pixel
     * opaque white. In light mode the filter is cleared, so a reused ImageView does not keep an
     * old tint.
     */
    private void filteredBitmap(ImageView imageView, Bitmap loadedImage) {
        imageView.setImageBitmap(loadedImage);

        if (CoinResource.getInstance().getOthersSettingByKey("DARK_MODE") == 1) {
            imageView.setColorFilter(0xffffffff);
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * close
     */
    public void close(boolean animation) {
        //run finish
        finish();

        if (animation && !"none".equals(mActivityOption)) {
            if ("push".equals(mActivityOption)) {
                overridePendingTransition(R.anim.pop_in, R.anim.pop);
            } else {
                overridePendingTransition(R.anim.present, R.anim.present_down);
            }
        } else {
            overridePendingTransition(R.anim.present, R.anim.present);
        }
    }

    public void close() {
        close(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // SocialLoginUtils sees every result before the request-code dispatch below.
        super.onActivityResult(requestCode, resultCode, intent);

        SocialLoginUtils.getInstance().onActivityResult(requestCode, resultCode, intent);

        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // overlay permission result is not used
        } else if (requestCode == SCAN_REQUEST_CODE) {
            // The single "Barcode" extra with a non-empty rawValue reports success. Otherwise a
            // "Barcodes" list uses its first element. Cancellation, missing extras or an empty
            // single value fall through to report (false, "").
            Barcode barcode = null;
            if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("Barcode")) {
                    barcode = intent.getParcelableExtra("Barcode");
                    if (barcode != null && !TextUtils.isEmpty(barcode.rawValue)) {
                        if (mScannerResultListener != null) {
                            mScannerResultListener.scannerResult(true, barcode.rawValue);
                            mScannerResultListener = null;
                        }

                        return;
                    }
                } else if (intent.getExtras().containsKey("Barcodes")) {
                    List<Barcode> barcodes = intent.getParcelableArrayListExtra("Barcodes");
                    if (barcodes != null && barcodes.size() > 0) {
                        barcode = barcodes.get(0);
                        if (barcode != null && !TextUtils.isEmpty(barcode.rawValue)) {
                            if (mScannerResultListener != null) {
                                mScannerResultListener.scannerResult(true, barcode.rawValue);
                                mScannerResultListener = null;
                            }
                        }

                        return;
                    }
                }
            }

            if (mScannerResultListener != null) {
                mScannerResultListener.scannerResult(false, "");
                mScannerResultListener = null;
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            // The answer from the system credential screen resolves the pending credential
            // callback.
            if (resultCode == RESULT_OK) {
                // confirmed
                onCredentialsOK();
            } else {
                // not confirmed
                onCredentialsNG();
            }
        } else if (requestCode == FILE_PICKER_REQUEST_CODE) {
            // A successful pick passes the chosen URI from the result data; cancellation passes
            // null. The listener is cleared either way.
            if (mFilePickerListener != null) {
                if (resultCode == RESULT_OK) {
                    mFilePickerListener.onSelectedFilePaths(intent.getData());
                } else {
                    mFilePickerListener.onSelectedFilePaths(null);
                }

                mFilePickerListener = null;
            }
        } else {
            // create document response
            if (mCreateDocumentListener != null) {
                if (resultCode == RESULT_OK) {
                    mCreateDocumentListener.onResult(resultCode, intent.getData());
                } else {
                    mCreateDocumentListener.onResult(0, null);
                }

                mCreateDocumentListener = null;
            } else if (mReactInstanceManager != null) {
                mReactInstanceManager.onActivityResult(this, requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Biometrics are tried first. Either path ends in onCredentialsOK or onCredentialsNG, which
     * answer the stored callback.
     */
    public void requestExchangeCredentials(Callback callback) {
        mCallback = callback;
        requestCredentialsByBiometric();
    }

    private void requestCredentialsByBiometric() {
        // A lockout error falls back to the device credential screen, and any other error fails
        // the request. onAuthenticationFailed is empty, so a rejected attempt does not end the
        // request.
        if (BiometricUtils.getInstance().canAuthenticate(this)) {
            runOnUiThread(() -> {
                BiometricUtils.getInstance().authenticate(RNBaseActivity.this, new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                            requestCredentialsByKeyguardManager();
                        } else {
                            onCredentialsNG();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        onCredentialsOK();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                    }
                });
            });
        } else {
            requestCredentialsByKeyguardManager();
        }
    }

    /**
     * Requires a secure lock screen. Otherwise, or if the system gives no intent, it fails at
     * once, with a toast in the insecure case. The answer arrives in onActivityResult.
     */
    final void requestCredentialsByKeyguardManager() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            Intent credentialIntent = keyguardManager.createConfirmDeviceCredentialIntent
                    (getString(R.string.coinjinja_security_description), "");

            if (credentialIntent != null) {
                startActivityForResult(credentialIntent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
            } else {
                onCredentialsNG();
            }
        } else {
            Toast.makeText(this, getString(R.string.coinjinja_security_warning), Toast.LENGTH_LONG).show();
            onCredentialsNG();
        }
    }

    /**
     * JS gets true and the exchange credentials from PortfolioUtils, once only.
     */
    final void onCredentialsOK() {
        if (mCallback != null) {
            mCallback.invoke(true, PortfolioUtils.exchangeCredentials());
            mCallback = null;
        }
    }

    /**
     * JS gets false and a localized generic error message, once only.
     */
    final void onCredentialsNG() {
        if (mCallback != null) {
            mCallback.invoke(false, getString(R.string.coinjinja_error_unknown));
            mCallback = null;
        }
    }

    /**
     * QR scan
     *
     * @param options
     */
    public void prepareToScan(ReadableMap options, RCTQrScannerModule.QrScannerResultListener listener) {
        mScannerResultListener = listener;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (mScannerResultListener != null) {
                        mScannerResultListener.scannerResult(false, "");
                        mScannerResultListener = null;
                    }

                    // jump to permission settings
                    goToPermissionSettings(R.string.coinjinja_permission_camera);
                } else {
                    startScan();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            }
        } else {
            startScan();
        }
    }

    private void startScan() {
        MVBarcodeScanner.Builder builder = new MVBarcodeScanner.Builder();
        // One automatic scan, QR codes only; the result returns to onActivityResult under
        // SCAN_REQUEST_CODE.
        builder.setScanningMode(MVBarcodeScanner.ScanningMode.SINGLE_AUTO);
        builder.setFormats(Barcode.QR_CODE);

        MVBarcodeScanner scanner = builder.build();
        scanner.launchScanner(this, SCAN_REQUEST_CODE);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The handlers run in turn, so one result can reach a storage or camera handler and then
        // the React listener. An empty grantResults array counts as denied.
        if (READ_EXTERNAL_STORAGE_REQUEST_CODE == requestCode ||
                WRITE_EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
            if (mStoragePermissionListener != null) {
                mStoragePermissionListener.ready(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                mStoragePermissionListener = null;
            }
        }

        if (CAMERA_REQUEST_CODE == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                if (mScannerResultListener != null) {
                    mScannerResultListener.scannerResult(false, "");
                    mScannerResultListener = null;
                }
            }
        }

        if (mPermissionListener != null) {
            mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mPermissionListener = null;
        }
    }

    /**
     * Mirrors the camera flow and reports through listener.ready. The request code depends on the
     * permission string: WRITE_EXTERNAL_STORAGE uses 112 and any other permission 113, which keeps
     * both in the storage branch of onRequestPermissionsResult.
     */
    public void requestExternalStoragePermission(String permission, BaseRCTModule.ExternalStoragePermissionListener
            listener) {
        mStoragePermissionListener = listener;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (mStoragePermissionListener != null) {
                        mStoragePermissionListener.ready(false);
                        mStoragePermissionListener = null;
                    }

                    // jump to permission settings
                    goToPermissionSettings(R.string.coinjinja_permission_storage);
                } else {
                    if (mStoragePermissionListener != null) {
                        mStoragePermissionListener.ready(true);
                        mStoragePermissionListener = null;
                    }
                }
            } else {
                int requestCode = "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) ?
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE : READ_EXTERNAL_STORAGE_REQUEST_CODE;
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            if (mStoragePermissionListener != null) {
                mStoragePermissionListener.ready(true);
                mStoragePermissionListener = null;
            }
        }
    }

    /**
     * Jump to permission settings
     *
     * @param permissionId
     */
    private void goToPermissionSettings(int permissionId) {
        // The permission's display name fills the title's format argument and replaces the "{{}}"
        // placeholder in the message.
        String title = getString(R.string.coinjinja_permission_required_title, getString(permissionId));
        String message = getString(R.string.coinjinja_permission_required_message).replace("{{}}", getString(permissionId));

        AlertDialog.Builder builder = new AlertDialog.Builder(RNBaseActivity.this);
        DialogUtils.setupDialog(builder, title, message);

        // Opens this app's system details page in a new task. The dialog cannot be cancelled by
        // tapping outside, and "cancel" only closes it.
        builder.setPositiveButton(R.string.coinjinja_permission_required_go, (DialogInterface dialog, int id) -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        builder.setNegativeButton(R.string.coinjinja_permission_required_cancel, (DialogInterface dialog, int id) -> {
            // empty
        }).setCancelable(false);

        DialogUtils.showDialog(builder, R.attr.coin_jinja_bg_float);
    }

    /**
     * pick/import json file
     */
    private BaseRCTModule.FilePickerListener mFilePickerListener;

    public void goToPickFile(BaseRCTModule.FilePickerListener listener) {
        mFilePickerListener = listener;

        // start file picker
        String[] mimeTypes = {"application/json", "application/octet-stream"};

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

    /**
     * save/create a file on the device
     *
     * @param fileName
     * @param mimeType
     * @param listener
     */
    private BaseRCTModule.CreateDocumentListener mCreateDocumentListener;

    /**
     * The user picks where to save; fileName is only the suggested title. The new document's URI
     * comes back through the fallthrough branch of onActivityResult.
     */
    public void saveScreenshot(String fileName, String mimeType, BaseRCTModule.CreateDocumentListener listener) {
        mCreateDocumentListener = listener;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, CREATE_DOCUMENT_REQUEST_CODE);
    }

    /**
     * Returns false here. A subclass returning true gets the transparent theme, transparent
     * backgrounds and the API 26 path in onCreate.
     */
    protected boolean isTransparent() {
        return false;
    }
}
