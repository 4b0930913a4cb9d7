/*
 * Builds the main screen from the tab list that URLRouter returns. For each tab, onCreate inflates
 * a hidden TabViewController into the container and a text button into the tab bar. It then shows
 * the first tab, marks the root as loaded and acts on any push extras in the launch intent.
 * mCurrentTab is the state most handlers read: it stays -1 until a tab is shown, and notification
 * events are dropped while it does. Named events from NotificationManager go to the current tab,
 * to the tab whose id is "watchlist", or to every tab. For credentials, QR scans and permissions,
 * requests from React Native modules store a listener in a field; the matching result method
 * invokes it once and then clears it.
 */
package com.bradelor.android.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradelor.android.MainApplication;
import com.bradelor.android.R;
import com.bradelor.android.datasource.RouterTab;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.bridge.BaseRCTModule;
import com.bradelor.android.react.bridge.RCTQrScannerModule;
import com.bradelor.android.react.dialog.RNProgressDialog;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.view.TabViewController;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hotchemi.android.rate.AppRate;
import telvanix.online.mvbarcodereader.MVBarcodeScanner;

/**
 * The main screen: one TabViewController per router tab (watchlist, news, portfolio, account by
 * default) with a tab bar, the host of the React Native instance, and the receiver of the events
 * that only the main screen handles.
 */
public class RootActivity extends BaseActivity implements PermissionAwareActivity {
    /**
     * Request codes handed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult. They must differ from each other, or a camera result would also
     * be taken as a storage result.
     */
    private static final int CAMERA_REQUEST_CODE = 111;
    private static final int STORAGE_REQUEST_CODE = 112;

    /**
     * Kept parallel to mTabs: index i of both lists is the same tab, and tab-bar child i is its
     * button. switchTab and tabView(String) rely on this to map between them by position.
     */
    private final List<TabViewController> mTabViews = new ArrayList<>();
    private List<RouterTab> mTabs;
    /**
     * Stays -1 until the first switchTab succeeds. onResume, onPause and onNotificationEvent check
     * it before calling currentTabView, because get(-1) would throw IndexOutOfBoundsException.
     */
    private int mCurrentTab = -1;
    private RNProgressDialog mProgressDialog;
    /**
     * Set by requestExchangeCredentials. Both onCredentialsOK and onCredentialsNG invoke it and
     * then null it, so one request gets at most one answer.
     */
    private Callback mCredentialsCallback;
    /**
     * Set through PermissionAwareActivity.requestPermissions. It receives the next permission
     * result of any request code, once, and is then cleared.
     */
    private PermissionListener mPermissionListener;
    /**
     * One-shot listeners for a scan and for a storage permission request, each cleared after it
     * has been told the result.
     */
    private RCTQrScannerModule.QrScannerResultListener mScannerResultListener;
    private BaseRCTModule.ExternalStoragePermissionListener mStoragePermissionListener;

    /**
     * The layout must contain views with ids root_tabs_container and root_tab_bar, which onCreate
     * and switchTab look up by id.
     */
    @Override
    protected int layoutResourceId() {
        return R.layout.activity_root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUIBarUtils.hideActionBar(this);

        // The React instance is initialised and this activity registered as its current one before
        // any tab is built. That way switchTab(0) below already runs with the instance set up.
        ReactInstanceManagerUtils.getInstance().init(this);
        ReactInstanceManagerUtils.getInstance().setCurrentActivity(this);
        // Created once here. showRNProgressDialog and dismissRNProgressDialog only toggle this
        // instance.
        mProgressDialog = new RNProgressDialog(this);
        // The watchlist tab starts on the stored watchlists; nothing else loads them.
        WatchlistResource.getInstance().initCoinLocalData();

        ViewGroup container = findViewById(R.id.root_tabs_container);
        LinearLayout tabBar = findViewById(R.id.root_tab_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        mTabs = URLRouter.getInstance().getTabs();
        // Each pass adds one tab view and one button in the same order, so tab-bar child i belongs
        // to mTabViews entry i. The loop index is copied into the final variable index because the
        // click lambda can only capture an effectively final value.
        for (int i = 0; i < mTabs.size(); i++) {
            TabViewController tabView = (TabViewController) inflater.inflate(R.layout.layout_tab_view, container, false);
            // Every tab starts hidden; only switchTab makes one visible.
            tabView.setVisibility(View.GONE);
            tabView.setCoinDetailClickedListener((productCode, list) -> ReactNativeUtils.showProductDetail(this, productCode, list));
            container.addView(tabView);
            mTabViews.add(tabView);

            TextView tabButton = (TextView) inflater.inflate(R.layout.item_root_tab, tabBar, false);
            tabButton.setText(mTabs.get(i).title);
            final int index = i;
            tabButton.setOnClickListener((v) -> switchTab(index));
            tabBar.addView(tabButton);
        }
        // With no router tabs, switchTab(0) returns at its range check and mCurrentTab stays -1.
        switchTab(0);

        // Set only after the tabs exist. onDestroy clears it again, and MainApplication.onCreate
        // sets it false at process start.
        URLRouter.getInstance().setRootLoaded(true);
        // getIntent() is checked so a missing intent reaches handlePushData as null, which then
        // does nothing.
        handlePushData(getIntent() == null ? null : getIntent().getExtras());
    }

    /**
     * Shows the tab at index (building it on first show) and tells the React side which tab is
     * current. An index outside the tabs does nothing.
     */
    private void switchTab(int index) {
        // Picking the tab that is already current is a no-op, so viewDidAppear is not fired twice
        // for it.
        if (index < 0 || index >= mTabViews.size() || index == mCurrentTab) {
            return;
        }
        // On the first call mCurrentTab is -1, so there is no previous tab to notify or hide.
        if (mCurrentTab >= 0) {
            mTabViews.get(mCurrentTab).viewWillDisappear();
            mTabViews.get(mCurrentTab).setVisibility(View.GONE);
        }
        mCurrentTab = index;
        String tabName = mTabs.get(index).tabId;
        // The React side is told the tab id, such as "news", not its index.
        ReactNativeSource.getInstance().setCurrentTab(tabName);
        TabViewController tabView = mTabViews.get(index);
        tabView.setVisibility(View.VISIBLE);
        tabView.showListByTab(tabName, this);
        tabView.viewDidAppear();
        // Exactly one button ends up selected. For example, switching to index 2 of four tabs
        // selects child 2 and deselects children 0, 1 and 3. This depends on the buttons being
        // added in tab order in onCreate.
        LinearLayout tabBar = findViewById(R.id.root_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Finds a tab by its tabId; an unknown id switches nothing. The loop does not stop at a match,
     * so if two tabs shared an id, the later one would end up shown.
     */
    private void switchTab(String tabName) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tabId.equals(tabName)) {
                switchTab(i);
            }
        }
    }

    /**
     * Callers must make sure mCurrentTab is at least 0 before calling this.
     */
    private TabViewController currentTabView() {
        return mTabViews.get(mCurrentTab);
    }

    /**
     * Returns the first tab with that id, or null when the router has none. This is why each use
     * of the watchlist tab below checks for null.
     */
    private TabViewController tabView(String tabName) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tabId.equals(tabName)) {
                return mTabViews.get(i);
            }
        }
        return null;
    }

    /**
     * The push payload (or the deep link that SchemeActivity passed through Splash) is acted on by
     * its "action"; "next_action" comes from the first-launch campaign.
     */
    private void handlePushData(Bundle extras) {
        // Extras can be null when the intent carried none.
        if (extras == null) {
            return;
        }
        // A missing action defaults to "", which matches none of the branches below.
        String action = extras.getString(NotificationManager.PUSH_KEY_ACTION, "");
        // At most one of these action branches runs for a bundle.
        if (NotificationManager.PUSH_ACTION_OPEN_URL.equals(action)) {
            URLRouter.getInstance().didReceiveUrl(extras.getString(NotificationManager.PUSH_KEY_URL));
        } else if (NotificationManager.PUSH_ACTION_OPEN_DETAIL.equals(action)) {
            ReactNativeUtils.showProductDetail(this, extras.getString(NotificationManager.PUSH_KEY_PRODUCT_CODE), null);
        } else if (NotificationManager.PUSH_ACTION_SHARE_NEWSFLASH.equals(action)) {
            URLRouter.getInstance().handleNewsflashShare(extras.getString(NotificationManager.PUSH_KEY_NEWSFLASH_ID));
        } else if (NotificationManager.PUSH_ACTION_OPEN_NEWS_TAB.equals(action)) {
            switchTab("news");
        }
        // The "wallet" value is read under a separate key and checked independently. A single
        // bundle can therefore trigger both an action branch above and this URL.
        if ("wallet".equals(extras.getString(NotificationManager.NATIVE_KEY_ACTION))) {
            URLRouter.getInstance().didReceiveUrl("https://links.wallet.example/wallet/open");
        }
    }

    /**
     * Starts the activity class that ReactNativeUtils picks for the component and its
     * transparency. It passes the component, a data bundle that is never null, and the mode
     * string. Present mode animates with present_up and present; push mode uses push and push_out.
     */
    private void startReactScreen(String component, Bundle data, boolean present) {
        Intent intent = new Intent(this, ReactNativeUtils.calcTargetClass(component, ReactNativeUtils.isTransparent(data)));
        intent.putExtra("component", component);
        intent.putExtra("data", data == null ? new Bundle() : data);
        intent.putExtra("activity_option", present ? "present" : "push");
        startActivity(intent, ActivityOptions.makeCustomAnimation(this,
                present ? R.anim.present_up : R.anim.push, present ? R.anim.present : R.anim.push_out).toBundle());
    }

    @Override
    protected void onNotificationEvent(Intent intent) {
        super.onNotificationEvent(intent);
        String event = intent.getStringExtra(NotificationManager.EVENT_NAME);
        // Events without a name, or arriving before any tab is shown, are dropped. The watchlist
        // tab is looked up once here and may be null, hence the checks in its cases.
        if (event == null || mCurrentTab < 0) {
            return;
        }
        TabViewController watchlistTab = tabView("watchlist");
        switch (event) {
            case NotificationManager.EVENT_OPEN_URL:
                URLRouter.getInstance().didReceiveUrl(intent.getStringExtra("url"));
                break;
            case NotificationManager.EVENT_OPEN_PUSH_DATA:
                handlePushData(intent.getExtras());
                break;
            // Both events start a React screen. The mode is chosen by comparing the event with
            // EVENT_REACT_PRESENT, so the push event opens in push mode.
            case NotificationManager.EVENT_REACT_PRESENT:
            case NotificationManager.EVENT_REACT_PUSH:
                startReactScreen(intent.getStringExtra("component"), intent.getBundleExtra("data"),
                        NotificationManager.EVENT_REACT_PRESENT.equals(event));
                break;
            case NotificationManager.EVENT_REACT_TITLE:
                // Applied to whichever tab is current; the reactTag extra is passed along to pick
                // the view within it.
                currentTabView().setReactLayoutTitle(intent.getStringExtra("title"), intent.getStringExtra("reactTag"));
                break;
            case NotificationManager.EVENT_REACT_SHOW_EXPLORE:
                switchTab("account");
                break;
            case NotificationManager.EVENT_REACT_SHOW_PORTFOLIO:
                switchTab("portfolio");
                break;
            case NotificationManager.EVENT_REACT_SWITCH_TAG:
                // The index arrives as a string extra and is parsed. An index outside the tabs is
                // then ignored by switchTab(int).
                switchTab(Integer.parseInt(intent.getStringExtra("index")));
                break;
            case NotificationManager.EVENT_REACT_SWITCH_SEGMENT_INDEX:
                // The switch to the watchlist tab comes first; the index is parsed only when that
                // tab exists.
                switchTab("watchlist");
                if (watchlistTab != null) {
                    watchlistTab.setSegmentIndex(Integer.parseInt(intent.getStringExtra("index")));
                }
                break;
            case NotificationManager.EVENT_REACT_JS_READY:
                // The tag arrives as a string and is parsed before being broadcast to every tab.
                setJsReady(Integer.parseInt(intent.getStringExtra("tag")));
                break;
            case NotificationManager.EVENT_INIT_WATCHLISTS:
                if (watchlistTab != null) {
                    watchlistTab.forceRefreshWatchlists(this);
                }
                break;
            case NotificationManager.EVENT_UPDATE_WATCHLISTS:
                if (watchlistTab != null) {
                    watchlistTab.refreshWatchlist(this);
                }
                break;
            case NotificationManager.EVENT_FETCH_COIN_META:
                if (watchlistTab != null) {
                    watchlistTab.fetchCoinMeta(this);
                }
                break;
            case NotificationManager.EVENT_EXCHANGE_RATE_MODIFIED:
            case NotificationManager.EVENT_MY_SETTING_MODIFIED:
                // Both settings events refresh every tab, not only the visible one.
                for (TabViewController tabView : mTabViews) {
                    tabView.refreshTabBySetting(this);
                }
                break;
            case NotificationManager.EVENT_DARK_MODE_MODIFIED:
                for (TabViewController tabView : mTabViews) {
                    tabView.refreshTabByDarkMode();
                }
                break;
            case NotificationManager.EVENT_ALERT_SAVED:
                if (watchlistTab != null) {
                    watchlistTab.refreshCoinAlertString();
                }
                break;
            case NotificationManager.EVENT_CHAT_ROOM_MESSAGE:
                if (watchlistTab != null) {
                    watchlistTab.receiveChatRoomMessage(intent.getStringExtra("status"), intent.getStringExtra("value"));
                }
                break;
            case NotificationManager.EVENT_REACT_UPDATE_AD_BANNER:
                if (watchlistTab != null) {
                    watchlistTab.updateAdView(this);
                }
                break;
            case NotificationManager.EVENT_RN_TOKEN_MODIFIED:
                // Each tab view is asked to refresh its "account" content.
                for (TabViewController tabView : mTabViews) {
                    tabView.refreshTab("account");
                }
                break;
            case NotificationManager.EVENT_SHOW_ANDROID_RATE:
                AppRate.showRateDialogIfMeetsConditions(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume this activity is registered with the React instance again, before the
        // React host itself is resumed.
        ReactInstanceManagerUtils.getInstance().setCurrentActivity(this);
        ((MainApplication) getApplication()).onActivityResume();
        ReactInstanceManager manager = ReactInstanceManagerUtils.getInstance().getInstanceManager(this);
        // getInstanceManager can return null, in which case the React host calls here and in
        // onPause and onDestroy are skipped.
        if (manager != null) {
            manager.onHostResume(this, null);
        }
        // The current tab gets viewDidAppear again, matching the viewWillDisappear sent in
        // onPause.
        if (mCurrentTab >= 0) {
            currentTabView().viewDidAppear();
        }
        // Back from the search or edit screens: the pages show the stored watchlists again and
        // the price timer restarts.
        TabViewController watchlistTab = tabView("watchlist");
        if (watchlistTab != null) {
            watchlistTab.refreshLatestInfo(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).onActivityPause();
        // Guarded like onResume so that an activity without tabs does not index -1.
        if (mCurrentTab >= 0) {
            currentTabView().viewWillDisappear();
        }
        // Timers are cancelled on every tab, including hidden ones; onResume's refreshLatestInfo
        // on the watchlist tab starts its timer again.
        for (TabViewController tabView : mTabViews) {
            tabView.cancelTimer();
        }
        ReactInstanceManager manager = ReactInstanceManagerUtils.getInstance().getInstanceManager(this);
        if (manager != null) {
            manager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before the tabs and the React host are torn down; it is the counterpart of
        // setRootLoaded(true) in onCreate.
        URLRouter.getInstance().setRootLoaded(false);
        for (TabViewController tabView : mTabViews) {
            // Each tab's timer is stopped before that tab's onDestroy.
            tabView.cancelTimer();
            tabView.onDestroy();
        }
        ReactInstanceManager manager = ReactInstanceManagerUtils.getInstance().getInstanceManager(this);
        if (manager != null) {
            manager.onHostDestroy(this);
        }
        // The superclass teardown runs last, after the tabs and the React host have been released.
        super.onDestroy();
    }

    /**
     * Every tab receives the tag; TabViewController.jsReady decides what it does with it.
     */
    public void setJsReady(int reactTag) {
        for (TabViewController tabView : mTabViews) {
            tabView.jsReady(reactTag);
        }
    }

    /**
     * Asks the tabs in order and returns the first non-null action bar for reactTag, or null when
     * no tab has one.
     */
    public View getReactActionbar(int reactTag) {
        for (TabViewController tabView : mTabViews) {
            View actionbar = tabView.getReactActionbar(reactTag, false);
            if (actionbar != null) {
                return actionbar;
            }
        }
        return null;
    }

    public void replaceReactRootView(String component, Bundle data, int reactTag) {
        // runOnUiThread runs the lambda at once on the UI thread or posts it from any other
        // thread. The current tab is resolved when the lambda runs, not when it is posted.
        runOnUiThread(() -> currentTabView().replaceReactRootView(component, data, reactTag));
    }

    public void showRNProgressDialog() {
        // Both methods check isShowing, so repeated show or dismiss calls do nothing.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissRNProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void requestExchangeCredentials(Callback callback) {
        // Only one request is remembered. A second call before a result replaces the first
        // callback, which is then never invoked.
        mCredentialsCallback = callback;
        runOnUiThread(this::requestCredentials);
    }

    @Override
    protected void onCredentialsOK() {
        if (mCredentialsCallback != null) {
            // Success passes true and the credentials from PortfolioUtils; failure passes false
            // and a localized error message.
            mCredentialsCallback.invoke(true, PortfolioUtils.exchangeCredentials());
            mCredentialsCallback = null;
        }
    }

    @Override
    protected void onCredentialsNG() {
        if (mCredentialsCallback != null) {
            mCredentialsCallback.invoke(false, getString(R.string.coinjinja_error_unknown));
            mCredentialsCallback = null;
        }
    }

    public void prepareToScan(ReadableMap options, RCTQrScannerModule.QrScannerResultListener listener) {
        mScannerResultListener = listener;
        // Without camera permission, the scan starts from onRequestPermissionsResult once it is
        // granted. A denial reports failure with an empty value. The options map is not read here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            startScan();
        }
    }

    private void startScan() {
        // Single auto mode for QR codes only, launched under SCAN_REQUEST_CODE.
        MVBarcodeScanner.Builder builder = new MVBarcodeScanner.Builder();
        builder.setScanningMode(MVBarcodeScanner.ScanningMode.SINGLE_AUTO);
        builder.setFormats(Barcode.QR_CODE);
        builder.build().launchScanner(this, SCAN_REQUEST_CODE);
    }

    @Override
    protected void setScannerResult(boolean success, String value) {
        // Only the first result reaches the listener; it is cleared right after.
        if (mScannerResultListener != null) {
            mScannerResultListener.scannerResult(success, value);
            mScannerResultListener = null;
        }
    }

    public void requestExternalStoragePermission(String permission, BaseRCTModule.ExternalStoragePermissionListener listener) {
        // If the permission is already granted, the listener gets true at once and is not stored.
        // Otherwise it waits in the field until the STORAGE_REQUEST_CODE result arrives.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.ready(true);
        } else {
            mStoragePermissionListener = listener;
            ActivityCompat.requestPermissions(this, new String[]{permission}, STORAGE_REQUEST_CODE);
        }
    }

    public void goToPickFile(BaseRCTModule.FilePickerListener listener) {
        mFilePickerListener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json", "application/octet-stream"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

    public void saveScreenshot(String fileName, String mimeType, BaseRCTModule.CreateDocumentListener listener) {
        mCreateDocumentListener = listener;
        // ACTION_CREATE_DOCUMENT lets the user choose where to create a file of mimeType, with
        // fileName as the suggested name. The result comes back under
        // CREATE_DOCUMENT_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, CREATE_DOCUMENT_REQUEST_CODE);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        // Calls the platform two-argument overload, which has no listener; the stored listener is
        // served in onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; each request made here asks for one permission. An empty
        // array, as for an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (granted) {
                startScan();
            } else {
                setScannerResult(false, "");
            }
        } else if (requestCode == STORAGE_REQUEST_CODE && mStoragePermissionListener != null) {
            mStoragePermissionListener.ready(granted);
            mStoragePermissionListener = null;
        }
        // The React listener gets every result, whatever its request code, after the native
        // handling above.
        if (mPermissionListener != null) {
            mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mPermissionListener = null;
        }
    }
}
