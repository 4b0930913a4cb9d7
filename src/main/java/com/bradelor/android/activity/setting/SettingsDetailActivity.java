/*
 * Shows one of several settings screens, chosen by the "setting_key" intent extra ("advanced",
 * "watchlist", "notifications", "official_account" or "sync_backup"), as a RecyclerView of Setting
 * rows. onCreate reads notification permission and coin colors, calcSettings builds mSettings,
 * initActionBar picks the title and showSettings attaches the inner adapter. The adapter binds
 * each row as a section header, plain row, switch, watchlist style picker or price alert preview,
 * and switch listeners write "1"/"0" back into mSettings by position. onPause reads fixed indexes
 * of mSettings and stores them in CoinResource, app topic subscriptions and the push config, so
 * row order in calcSettings and fetchPushConfig must match those indexes. Listeners, Handler
 * callbacks and notification events share mVolumeIndex, mRangeIndex, mSwitchBind and mDoBackup.
 */
package com.bradelor.android.activity.setting;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.MainApplication;
import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Constants;
import com.bradelor.android.datasource.Setting;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.ChartImageManager;
import com.bradelor.android.manager.ImageCacheManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.manager.WatchlistPriceManager;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.ImageUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.PushSettingUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.utils.WatchlistPriceUtils;
import com.bradelor.android.widget.SelectorAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * アプリ設定画面を実装するActivityです。
 * Activityのタイトル & RecyclerViewを表示します。
 */
public class SettingsDetailActivity extends BaseActivity {

    /**
     * Rows in display order. The adapter reads them by position and onPause reads fixed indexes.
     * fetchPushConfig and refreshSyncBackupSetting replace the whole list rather than editing it.
     */
    private List<Setting> mSettings;
    private RecyclerView mSettingsListView;
    private SettingRecyclerAdapter mSettingRecyclerAdapter;
    /**
     * Screen selector from the intent extra. It stays null when the intent has no extras, so
     * calcSettings falls to finish() and onResume returns early.
     */
    private String mSettingKey;
    /**
     * Runs delayed UI resets (hiding the progress bar, re-enabling the sync switch) on the thread
     * that built the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * The three watchlist preview rows cached from the style row's holder, so
     * refreshPriceView(null) from network callbacks can redraw them without a holder.
     */
    private RelativeLayout[] mPriceViews;
    /**
     * Set only on the watchlist screen. Element [1] of each entry is a string resource id used as
     * the range label.
     */
    private List<Integer[]> mChartTimeRange;
    /**
     * Time range picker, built on first use and reused by later taps.
     */
    private AlertDialog mSelector;
    private SelectorAdapter mSelectorAdapter;
    /**
     * Selected index into mChartTimeRange. On pause it is saved as CHART_TIME_RANGE.
     */
    private int mRangeIndex;
    /**
     * Watchlist style 0..2. It picks which of the three preview rows is visible, and the value 2
     * disables the mini chart rows.
     */
    private int mVolumeIndex;
    /**
     * Labels for the three style segments, filled only on the watchlist screen and added to each
     * holder's segmented control.
     */
    private String[] mSegments;
    private boolean mNotificationEnabled;
    private int mSelectedColor;
    private int mNormalColor;
    /**
     * Text shown as the value of the notification permission row.
     */
    private String mPermission;
    private float mScaledDensity;
    /**
     * Parameters for bindPriceDetail. Indexes 2 to 5 hold rise/fall colors and triangle icons, 6
     * the display style and 7 the converted currency flag. refreshPriceView overwrites 6 and 7
     * before each bind.
     */
    private int[] mBindParams;
    /**
     * Sample coin drawn in the watchlist style preview.
     */
    private CoinData mCoinData;
    /**
     * Measures alert text for PushSettingUtils.calcAlertDescription, so its size must match the
     * alert text dimension.
     */
    private Paint mPaint;
    /**
     * True only while a backup started from this screen is pending, so the watchlist_sync event
     * shows the success toast only for that case.
     */
    private boolean mDoBackup;

    private WatchlistResource mWatchlistResource;
    /**
     * Gate for the sync screen. While false, modifyFlag and sync-screen row clicks return early.
     * Binding the sync row opens it, and a toggle or a backup closes it until its delayed reset
     * runs.
     */
    private boolean mSwitchBind;

    /**
     * Reads permission and theme values first, because holders and row binding use them, then
     * builds rows, title and list in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUIBarUtils.hideActionBar(this);

        // Scaled density turns the dp-like constants below into pixels, e.g. 16 becomes 32 px at
        // density 2.
        mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mSettingsListView = (RecyclerView) findViewById(R.id.settings_recycler_view);
        // The progress overlay starts hidden. Later network work shows it again.
        hideProgressBar();

        mNotificationEnabled = false;
        mDoBackup = false;
        mWatchlistResource = WatchlistResource.getInstance();
        // A failure in the permission query leaves mNotificationEnabled false, which counts as
        // denied.
        try {
            NotificationManagerCompat compat = NotificationManagerCompat.from(getApplicationContext());
            mNotificationEnabled = compat.areNotificationsEnabled();
        } catch (Exception ex) {
        }

        // Runs for every screen key, not only the notifications screen, whenever notifications are
        // off.
        if (!mNotificationEnabled) {
            URLRouter.getInstance().goToPermissionSettings(this, R.string.coinjinja_permission_notification);
        }
        mSwitchBind = false;
        final CoinResource coinResource = CoinResource.getInstance();
        // Indexes 6 and 7 start from stored settings, but refreshPriceView replaces them with the
        // live style and switch values.
        mBindParams = new int[]{0, 0, coinResource.getRiseColor(), coinResource.getFallColor(),
                coinResource.getTriangleRiseResId(), coinResource.getTriangleFallResId(),
                coinResource.getOthersSettingByKey("DISPLAY_COIN_VOLUME"),
                coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY")};
        // The brand and on-color text colors are read here because RecyclerViewHolder's
        // constructor styles the segmented control with them, so they must be set before
        // showSettings.
        mSelectedColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_brand);
        mNormalColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_on_color);
        mPermission = getString(mNotificationEnabled ? R.string.coinjinja_setting_notification_authorized :
                R.string.coinjinja_setting_notification_denied);

        // Uses the same typeface and size as the alert text, so widths measured for alert
        // descriptions match what is drawn.
        mPaint = new Paint();
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextSize(getResources().getDimension(R.dimen.coin_jinja_alerter_text_size));

        // calcSettings must run before initActionBar, which needs mSettingKey, and before
        // showSettings, whose adapter reads mSettings and mSegments.
        final Bundle extras = getIntent().getExtras();
        calcSettings(extras);
        initActionBar();
        showSettings();
    }

    /**
     * Builds the preview coin from a fixed product code. If CoinData has no icon for it, icon URL,
     * name and symbol are filled with fixed Bitcoin values, and then the price is requested.
     */
    private void initCoinData() {
        mCoinData = new CoinData("BTC_USDT_BNCE");
        if (TextUtils.isEmpty(mCoinData.coinIcon)) {
            final String baseUrl = APIClient.getBaseUrl();
            mCoinData.coinIcon = baseUrl + "/files/upload/icons/icon_bitcoin.png";
            mCoinData.coinName = "ビットコイン";
            mCoinData.coinSymbol = "BTC";
        }
        fetchCoinPrice();
    }

    /**
     * Posts {"product_codes":[code]} to the coin price API. Success with a "data" key and
     * success=true merges the prices into mCoinData and derives row details. Every other path,
     * including failure and JSON or encoding errors before sending, still redraws with whatever
     * data mCoinData already holds.
     */
    private void fetchCoinPrice() {
        try {
            final JSONObject requestJson = new JSONObject();
            final JSONArray codesArr = new JSONArray();
            codesArr.put(mCoinData.productCode);
            requestJson.put("product_codes", codesArr);
            APIClient.postSignatureRequest("/api/coin-prices", null, requestJson.toString(),
                    "application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    try {
                        final JSONObject json = new JSONObject(response);
                        if (json.has("data") && json.optBoolean("success", false)) {
                            final List<CoinData> coinDataList = new ArrayList<>();
                            coinDataList.add(mCoinData);
                            // The one-element list lets the shared list-based price parser and row
                            // detail calculation update mCoinData in place.
                            CoinResource.getInstance().fetchCoinPrices(coinDataList, response);
                            WatchlistPriceUtils.calcCoinRowDetail(getApplicationContext(), coinDataList);
                            // If no style row has been bound yet, mPriceViews is null and this
                            // returns without drawing. The first bind of the style row draws the
                            // preview instead.
                            refreshPriceView(null);
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    refreshPriceView(null);
                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            refreshPriceView(null);
        }
    }


    /**
     * Fills mSettings for the chosen screen, starts any data fetch that screen needs and logs the
     * screen name. An unknown or null key finishes the activity and logs nothing.
     */
    private void calcSettings(Bundle extras) {
        final CoinResource coinResource = CoinResource.getInstance();
        if (extras != null) {
            mSettingKey = extras.getString("setting_key", "");
        }

        String screenName = null;
        mSettings = new ArrayList<>();
        // Advanced layout: 0 spacer, 1 reverse_color switch, 2 spacer, 3 clear_cache. onPause
        // reads the switch bound at position 1.
        if ("advanced".equals(mSettingKey)) {
            final int reverseGreenRed = coinResource.getOthersSettingByKey("REVERSE_GREEN_RED");
            // advanced
            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("reverse_color", "", false, String.valueOf(reverseGreenRed),
                    "", true, true));
            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("clear_cache", "clear_cache",
                    false, "", "", false, true));
            screenName = "advancedSetting";
        } else if ("watchlist".equals(mSettingKey)) {
            // The watchlist fields are filled before any row is built, because holders created
            // later add mSegments, and time range labels come from mChartTimeRange.
            mChartTimeRange = Constants.CHART_TIME_RANGE;
            mSegments = new String[3];
            mSegments[0] = getString(R.string.coinjinja_my_setting_watchlist_style_0);
            mSegments[1] = getString(R.string.coinjinja_my_setting_watchlist_style_1);
            mSegments[2] = getString(R.string.coinjinja_my_setting_watchlist_style_2);
            initCoinData();
            mVolumeIndex = coinResource.getOthersSettingByKey("DISPLAY_COIN_VOLUME");
            final int preferConverted = coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY");
            final int displayCoinChart = coinResource.getOthersSettingByKey("CHART_ON_WATCH_LIST");
            mRangeIndex = coinResource.getOthersSettingByKey("CHART_TIME_RANGE");
            final int portfolioToWatchlist = coinResource.getOthersSettingByKey("PORTFOLIO_TO_WATCHLIST");
            final int portfolioOmitSmallAssets = coinResource.getOthersSettingByKey("PORTFOLIO_OMIT_SMALL_ASSETS");
            final int chatRoom = coinResource.getOthersSettingByKey("CHAT_ROOM");

            // watchlist
            mSettings.add(new Setting("", "", true, "", "", false, false));
            // Fixed positions that onPause and modifyMiniChartSetting rely on: 0 spacer, 1 style,
            // 2 converted_currency, 3 spacer, 4 chart_on_watchlist, 5 time_range, 6 portfolio
            // header, 7 portfolio_to_watchlist, 8 portfolio_omit_small_assets.
            mSettings.add(new Setting("watchlist_style", "style", false, String.valueOf(mVolumeIndex), "", false, false));
            mSettings.add(new Setting("converted_currency", "", false, String.valueOf(preferConverted), "", true, true));
            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("chart_on_watchlist", "", false, String.valueOf(displayCoinChart), "", true, false));
            mSettings.add(new Setting("time_range", "time_range", false, String.valueOf(mRangeIndex), "", false, true));
            mSettings.add(new Setting("portfolio", "", true, "", "", false, false));
            mSettings.add(new Setting("portfolio_to_watchlist", "", false, String.valueOf(portfolioToWatchlist), "", true, false));
            mSettings.add(new Setting("portfolio_omit_small_assets", "", false, String.valueOf(portfolioOmitSmallAssets), "", true, true));
            // The optional sections after index 8 add two rows each and come before the trailing
            // spacer. onPause finds chat_room by counting back from the end for this reason.
            if (!TextUtils.isEmpty(ReactNativeSource.getInstance().getToken())) {
                mSettings.add(new Setting("", "", true, "", "", false, false));
                mSettings.add(new Setting("sync_backup", "sync_backup", false, "", "", false, true));
            }
            if (APIClient.isChatSupported()) {
                mSettings.add(new Setting("", "", true, "", "", false, false));
                mSettings.add(new Setting("chat_room", "", false, String.valueOf(chatRoom), "", true, true));
            }
            if (ReactNativeSource.getInstance().isTestFlight()) {
                mSettings.add(new Setting("", "", true, "", "", false, false));
                mSettings.add(new Setting("Debug Settings", "debug", false, "", "", false, true));
            }
            // The trailing spacer is always the last row, so chat_room lands at size-2, or at
            // size-4 when the debug pair follows it.
            mSettings.add(new Setting("", "", true, "", "", false, true));
            screenName = "watchlistSetting";
        } else if ("notifications".equals(mSettingKey)) {
            // notifications
            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("notification_permission", "permission", false, "permission", "", false, true));
            fetchPushConfig();
            screenName = "notificationSetting";
        } else if ("official_account".equals(mSettingKey)) {

            // The language flags are computed here but are not used by this branch.
            final String language = StringUtils.preferredLanguageTag();
            final boolean jaLanguage = "ja".equalsIgnoreCase(language);
            final boolean koLanguage = "ko".equalsIgnoreCase(language);

            // official accounts
            mSettings.add(new Setting("", "", true, "", "", false, false));
            // Rows with a non-empty URL open it externally when tapped, as handled in the
            // adapter's click listener.
            mSettings.add(new Setting("twitter", "twitter", false, "",
                    "https://twitter.com/example_app", false, false));
            mSettings.add(new Setting("facebook", "facebook", false, "",
                    "https://www.facebook.com/example_app", false, false));
            mSettings.add(new Setting("company", "", true, "", "", false, false));
            mSettings.add(new Setting("website", "website", false, "",
                    "https://www.company.example", false, false));
            mSettings.add(new Setting("join_us", "join_us", false, "",
                    "https://careers.company.example/", false, true));
            mSettings.add(new Setting("", "", true, "", "", false, true));
            screenName = "officialAccounts";
        } else if ("sync_backup".equals(mSettingKey)) {
            // The sync screen's rows come entirely from refreshSyncBackupSetting, which is also
            // re-run after each toggle or sync event.
            refreshSyncBackupSetting();
            screenName = "watchlistSyncSetting";
        } else {
            finish();
        }

        FirebaseUtils firebaseLogger = FirebaseUtils.getInstance();
        // Screen logging is skipped when the key was unknown, because screenName is still null in
        // that case.
        if (null != firebaseLogger && !TextUtils.isEmpty(screenName)) {
            firebaseLogger.setCurrentScreen(this, screenName, getClass().getSimpleName());
            mNeedPopup = true;
        }
    }

    /**
     * Rebuilds the sync screen rows. The backup_now, backup description and sync_now rows exist
     * only while sync-backup is on. The last backup time is passed as the description row's value,
     * which bindSettingSection shows in place of a localized title. If no WatchlistResource is
     * available, mSettings is left unchanged.
     */
    private void refreshSyncBackupSetting() {
        if (null == mWatchlistResource) {
            mWatchlistResource = WatchlistResource.getInstance();
        }
        if (null != mWatchlistResource) {
            final String backupTime = mWatchlistResource.getLastBackupTime();
            final List<Setting> settingList = new ArrayList<>();
            settingList.add(new Setting("backup", "", true, "", "", false, false));
            settingList.add(new Setting("sync", "sync", false, "", "", true, true));
            settingList.add(new Setting("sync_desc", "", true, "", "", false, true));
            // backup
            if (mWatchlistResource.isWatchlistSyncBackup()) {
                settingList.add(new Setting("backup_now", "backup_now", false, "", "", false, true));
                settingList.add(new Setting("backup_desc", "", true, backupTime, "", false, true));
                settingList.add(new Setting("sync_now", "sync_now", false, "", "", false, true));
            }
            mSettings = settingList;
        }
    }

    /**
     * Maps a range index to its label, e.g. index 1 gives the string whose id is
     * mChartTimeRange.get(1)[1]. It returns "" off the watchlist screen, past the end of the list,
     * or for an id of zero or less.
     */
    private String calcTimeRange(int rangeIndex) {
        if (null != mChartTimeRange && rangeIndex < mChartTimeRange.size()) {
            int stringId = mChartTimeRange.get(rangeIndex)[1];
            if (stringId > 0) {
                return getString(stringId);
            }
        }
        return "";
    }

    /**
     * Attaches a new adapter to the list. Stable ids are the row positions, as getItemId shows.
     */
    private void showSettings() {
        mSettingsListView.setHasFixedSize(false);
        mSettingsListView.setVerticalScrollBarEnabled(false);
        mSettingsListView.setVerticalFadingEdgeEnabled(false);
        mSettingsListView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mSettingRecyclerAdapter = new SettingRecyclerAdapter();
        mSettingRecyclerAdapter.setHasStableIds(true);
        mSettingsListView.setAdapter(mSettingRecyclerAdapter);
        mSettingRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up a per-screen title by resource name, e.g. key "watchlist" gives
     * "coinjinja_setting_title_watchlist". getIdentifier returns 0 when no such string exists, and
     * the generic settings title is used instead.
     */
    private void initActionBar() {
        View actionBar = findViewById(R.id.actionbar_edit);
        if (actionBar != null) {
            int blue = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_cyan);

            TextView titleView = (TextView) actionBar.findViewById(R.id.title);
            String titleString = String.format("coinjinja_setting_title_%s", mSettingKey);
            int id = getResources().getIdentifier(titleString, "string", getPackageName());
            String title = getString(R.string.coinjinja_my_setting_settings);
            if (id > 0) {
                title = getString(id);
            }
            titleView.setText(title);
            titleView.setTextColor(blue);
            actionBar.setBackgroundColor(ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2));
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_setting_detail;
    }

    @Override
    protected String getScreenName() {
        // Returns null here because calcSettings reports the screen name itself through
        // setCurrentScreen.
        return null;
    }

    /**
     * Only the notifications screen refreshes on resume. It re-reads the permission, for example
     * after the user returns from system settings, records it as a user property ("1" allowed, "2"
     * denied) and rebinds so the permission row shows the new text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mSettingKey)) {
            return;
        }
        if ("notifications".equals(mSettingKey)) {
            if (null != mSettingRecyclerAdapter) {
                mNotificationEnabled = false;
                try {
                    NotificationManagerCompat compat = NotificationManagerCompat.from(getApplicationContext());
                    mNotificationEnabled = compat.areNotificationsEnabled();
                } catch (Exception ex) {
                }
                FirebaseUtils.getInstance().setUserProperty("notification_permission", mNotificationEnabled ? "1" : "2");
                mPermission = getString(mNotificationEnabled ? R.string.coinjinja_setting_notification_authorized :
                        R.string.coinjinja_setting_notification_denied);
                mSettingRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves the edited values when leaving the screen. Each branch reads rows by fixed index, so
     * it depends on the row order built in calcSettings or fetchPushConfig.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ("notifications".equals(mSettingKey)) {
            // Index 7 is read only when it exists. The topic calls use indexes 4 to 6, which are
            // the third to fifth fetched config rows after the two fixed ones.
            if (null != mSettings && mSettings.size() >= 7) {
                final Application application = getApplication();
                if (application instanceof MainApplication) {
                    final MainApplication mainApp = (MainApplication) application;
                    // alertNewsflashPush is always passed false. The other topics pass whether
                    // their row value is "1".
                    mainApp.subscribeTopic(false, "alertNewsflashPush");
                    mainApp.subscribeTopic("1".equals(mSettings.get(4).value), "alertNewsflashPushV2");
                    mainApp.subscribeTopic("1".equals(mSettings.get(5).value), "airdropq");
                    final boolean newsPush = "1".equals(mSettings.get(6).value);
                    mainApp.subscribeTopic(newsPush, "newspush");

                    final AlertsResource alertsResource = AlertsResource.getInstance();
                    alertsResource.setAlertsSetting(newsPush);

                    final String language = StringUtils.preferredLanguageTag();
                    final boolean jaLanguage = "ja".equalsIgnoreCase(language);
                    // The in-app alert flag is saved only for Japanese and only when row 7 really
                    // is notification_in_app, so a different config order is not misread.
                    if (jaLanguage && mSettings.size() > 7) {
                        final Setting setting = mSettings.get(7);
                        if (null != setting && "notification_in_app".equals(setting.title)) {
                            final boolean alertInApp = "1".equals(mSettings.get(7).value);
                            alertsResource.setAlertsInApp(alertInApp);
                        }
                    }
                }
                // Sends the values of rows 3, 4 and 5 as stored strings ("1", "0" or whatever the
                // fetched config held). This call is outside the MainApplication check, so it runs
                // even when the application is of another type.
                NotificationManager.postPushConfig(getApplicationContext(),
                        mSettings.get(3).value,
                        mSettings.get(4).value,
                        mSettings.get(5).value);
            }
        } else if ("watchlist".equals(mSettingKey)) {
            // The reads below go up to index 8, which the watchlist layout always has (at least 10
            // rows).
            if (null != mSettings && mSettings.size() >= 5) {
                try {
                    HashMap<String, Integer> settingsMap = CoinResource.getInstance().getOthersSetting();
                    settingsMap.put("PREFER_CONVERTED_CURRENCY", Integer.parseInt(mSettings.get(2).value));
                    settingsMap.put("DISPLAY_COIN_ICON", 1);
                    settingsMap.put("DISPLAY_COIN_VOLUME", mVolumeIndex);
                    // Style 2 always stores the chart as off, whatever the chart switch row holds.
                    if (mVolumeIndex == 2) {
                        settingsMap.put("CHART_ON_WATCH_LIST", 0);
                    } else {
                        settingsMap.put("CHART_ON_WATCH_LIST", Integer.parseInt(mSettings.get(4).value));
                    }
                    settingsMap.put("PORTFOLIO_TO_WATCHLIST", Integer.parseInt(mSettings.get(7).value));
                    settingsMap.put("PORTFOLIO_OMIT_SMALL_ASSETS", Integer.parseInt(mSettings.get(8).value));
                    settingsMap.put("CHART_TIME_RANGE", mRangeIndex);
                    if (APIClient.isChatSupported()) {
                        // Worked example: with chat but no debug rows and no sync row, the size is
                        // 12 and chat_room is at 10 = 12-2. With the debug pair added, the size is
                        // 14 and chat_room is still at 10 = 14-4.
                        final int index = ReactNativeSource.getInstance().isTestFlight() ? mSettings.size() - 4 : mSettings.size() - 2;
                        settingsMap.put("CHAT_ROOM", Integer.parseInt(mSettings.get(index).value));
                    }
                    // Any unparsable value throws before this line, so none of the watchlist
                    // settings are stored in that case.
                    CoinResource.getInstance().setOthersSetting(settingsMap);
                } catch (NumberFormatException e) {
                }
            }
        } else if ("advanced".equals(mSettingKey)) {
            // The advanced switch has no listener writing into mSettings, so its state is read
            // from the bound view. If position 1 has no bound holder, "0" is stored.
            try {
                String value = "0";
                try {
                    final RecyclerView.ViewHolder holder = mSettingsListView.findViewHolderForAdapterPosition(1);
                    if (holder instanceof SettingRecyclerAdapter.RecyclerViewHolder) {
                        SettingRecyclerAdapter.RecyclerViewHolder viewHolder = (SettingRecyclerAdapter.RecyclerViewHolder) holder;
                        if (viewHolder.settingSwitch != null) {
                            value = viewHolder.settingSwitch.isChecked() ? "1" : "0";
                        }
                    }
                } catch (Exception e) {
                }
                HashMap<String, Integer> settingsMap = CoinResource.getInstance().getOthersSetting();
                settingsMap.put("REVERSE_GREEN_RED", Integer.parseInt(value));
                CoinResource.getInstance().setOthersSetting(settingsMap);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Both progress helpers post to the UI thread, so network callbacks can call them directly.
     */
    private void showProgressBar() {
        final View progressBar = findViewById(R.id.progress_bar_layout);
        if (progressBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    View indicator = progressBar.findViewById(R.id.indicator);
                    indicator.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideProgressBar() {
        View progressBar = findViewById(R.id.progress_bar_layout);
        if (progressBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    View indicator = progressBar.findViewById(R.id.indicator);
                    indicator.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Dims chart_on_watchlist (position 4) and time_range (position 5) to 50% and locks the chart
     * switch when visible is false, and restores them when it is true. Only rows that are laid out
     * change; off-screen rows get the same state from bindSettingRow's style-2 check. Unchecking
     * fires the watchlist switch listener, which writes "0" into mSettings at index 4.
     */
    private void modifyMiniChartSetting(boolean visible, boolean repaint) {
        final float alpha = visible ? 1 : 0.5f;
        try {
            View view;
            RecyclerView.ViewHolder holder;

            holder = mSettingsListView.findViewHolderForAdapterPosition(4);
            if (holder instanceof SettingRecyclerAdapter.RecyclerViewHolder) {
                view = ((SettingRecyclerAdapter.RecyclerViewHolder) holder).itemView;
                view.setAlpha(alpha);
                Switch switcher = ((SettingRecyclerAdapter.RecyclerViewHolder) holder).settingSwitch;
                switcher.setClickable(visible);
                // repaint is true only when moving from style 2 to style 1, so that move turns the
                // chart back on. Moving from 2 to 0 unlocks the switch but leaves it off.
                if (visible && repaint) {
                    switcher.setChecked(true);
                } else if (!visible) {
                    switcher.setChecked(false);
                }
            }

            holder = mSettingsListView.findViewHolderForAdapterPosition(5);
            if (holder instanceof SettingRecyclerAdapter.RecyclerViewHolder) {
                view = ((SettingRecyclerAdapter.RecyclerViewHolder) holder).itemView;
                view.setAlpha(alpha);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the sync toggle. It closes the gate, disables the switch, saves the flag and
     * rebuilds the list so the backup rows appear or disappear, then reopens everything 500 ms
     * later. A failure while saving is logged and the delayed reset still runs.
     */
    private void modifyFlag(CompoundButton view, boolean isChecked) {
        if (!mSwitchBind) {
            return;
        }

        showProgressBar();

        view.setClickable(false);
        view.setEnabled(false);
        mSwitchBind = false;
        try {
            mWatchlistResource.setWatchlistSyncBackup(isChecked);
            refreshSyncBackupSetting();
            mSettingRecyclerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.error("SYNC_BACKUP", e.getLocalizedMessage(), e);
        }

        mHandler.postDelayed(() -> {
            hideProgressBar();
            view.setClickable(true);
            view.setEnabled(true);
            mSwitchBind = true;
        }, 500);
    }

    /**
     * A non-null argument replaces the cached rows. With null, the cached rows are reused, or
     * nothing happens when none are cached yet.
     */
    private void refreshPriceView(RelativeLayout[] viewHolder) {
        if (viewHolder == null) {
            if (mPriceViews != null) {
                viewHolder = mPriceViews;
            } else {
                return;
            }
        } else {
            mPriceViews = viewHolder;
        }

        // Only the row matching mVolumeIndex is shown and bound, e.g. style 1 shows row_basic and
        // hides row_simple and row_advance.
        for (int i = 0; i < 3; ++i) {
            if (viewHolder[i] != null) {
                viewHolder[i].setVisibility(i == mVolumeIndex ? View.VISIBLE : View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // View.setForeground exists on plain views only from API 23, so older versions
                    // keep their foreground.
                    viewHolder[i].setForeground(null);
                }
                if (i == mVolumeIndex) {
                    mBindParams[6] = mVolumeIndex;
                    // Index 2 is the converted_currency row, so the preview follows the switch
                    // before onPause saves it.
                    mBindParams[7] = Integer.parseInt(mSettings.get(2).value);
                    WatchlistPriceManager.getInstance().bindPriceDetail(viewHolder[i], mCoinData, mBindParams, true);
                }
            }
        }
    }

    /**
     * On the sync screen, a watchlist_sync event rebuilds the rows on the UI thread. The toast
     * appears only when mDoBackup shows a backup was started here. 500 ms later it hides the
     * progress bar, reopens the gate and clears mDoBackup. An alert_saved event refetches the
     * notification rows.
     */
    @Override
    protected void onNotificationEvent(Intent intent) {
        final String event = intent.getStringExtra("event");
        if ("watchlist_sync".equals(event)) {
            if ("sync_backup".equals(mSettingKey)) {
                if (mDoBackup) {
                    Toast.makeText(this, "Succeed!", Toast.LENGTH_LONG).show();
                }
                runOnUiThread(() -> {
                    try {
                        refreshSyncBackupSetting();
                        mSettingRecyclerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        LogUtils.error("SYNC_BACKUP", e.getLocalizedMessage(), e);
                    }
                });
                mHandler.postDelayed(() -> {
                    hideProgressBar();
                    mSwitchBind = true;
                    mDoBackup = false;
                }, 500);
            }
        } else if ("alert_saved".equals(event)) {
            if ("notifications".equals(mSettingKey)) {
                fetchPushConfig();
            }
        }
        super.onNotificationEvent(intent);
    }

    /**
     * Fetches the user's push configs and rebuilds the list as spacer, permission row, then the
     * configs, in that order, because onPause reads them by index. The progress bar stays up until
     * the callback runs.
     */
    private void fetchPushConfig() {
        showProgressBar();
        PushSettingUtils.fetchUserPushConfig(getApplicationContext(), configs -> {
            final List<Setting> settingList = new ArrayList<>();
            settingList.add(new Setting("", "", true, "", "", false, false));
            settingList.add(new Setting("notification_permission", "permission",
                    false, "permission", "", false, true));
            settingList.addAll(configs);
            mSettings = new ArrayList<>(settingList);
            hideProgressBar();
            mSettingRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    /**
     * Adapter for RecyclerView of this Activity.
     */
    public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.RecyclerViewHolder> {

        /**
         * Every row uses the same layout; binding picks which parts of it are visible.
         */
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_setting_row, parent, false));
        }

        /**
         * Binds in a fixed order: clear the old listener, set the layout and values, then attach
         * new listeners. Setting checked state before attaching keeps bind-time changes from being
         * taken as user edits.
         */
        @Override
        public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {
            final Setting setting = getItem(position);
            if (setting == null) {
                return;
            }
            // A recycled switch must not carry the previous row's listener into the bind below.
            viewHolder.settingSwitch.setOnCheckedChangeListener(null);

            if (setting.section) {
                bindSettingSection(viewHolder, setting);
                setupWatchlistStyle(viewHolder, false);
            } else {
                bindSettingRow(viewHolder, setting, getWidth(setting));
                setupWatchlistStyle(viewHolder, "style".equals(setting.action));
            }
            if (setting.isSwitch) {
                if ("notifications".equals(mSettingKey) || "watchlist".equals(mSettingKey)) {
                    // Only the notifications and watchlist screens store switch changes in
                    // mSettings. The write uses the position captured at bind time and is skipped
                    // if the list has since shrunk.
                    viewHolder.settingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        try {
                            mSettings.get(position).value = isChecked ? "1" : "0";
                        } catch (Exception ex) {
                        }
                        if ("converted_currency".equals(setting.title)) {
                            // Redraws the preview so converted prices follow the switch at once.
                            refreshPriceView(null);
                        } else if ("notification_alert".equals(setting.title) &&
                                isChecked) {
                            URLRouter.getInstance().showMediaPushConfig();
                        }
                    });
                } else {
                    viewHolder.settingSwitch.setOnCheckedChangeListener(null);
                }
            }
            viewHolder.settingLayout.setOnClickListener(v -> {
                // Taps on section headers and switch rows do nothing. Switches handle their own
                // changes.
                if (setting.section || setting.isSwitch) {
                    return;
                }
                String slug;
                if (!TextUtils.isEmpty(setting.url)) {
                    // A price_alert row keeps its alert JSON in value. Only the slug of the first
                    // "configs" entry is used to open the market alert screen, and bad JSON or an
                    // empty slug opens nothing.
                    if ("price_alert".equals(setting.url)) {
                        String json = setting.value;
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject object = new JSONObject(json);
                                JSONArray array = object.optJSONArray("configs");
                                if (null != array && array.length() > 0) {
                                    JSONObject itemJson = array.getJSONObject(0);
                                    slug = itemJson.optString("slug", "");
                                    if (!TextUtils.isEmpty(slug)) {
                                        URLRouter.getInstance().showMarketAlertSetting(slug, false);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    } else if ("news_alert".equals(setting.url)) {

                    } else {
                        if ("join_us".equals(setting.action)) {
                            ReactNativeSource.getInstance().setShowSubscription(true);
                        }
                        URLRouter.getInstance().openExternalUrl(setting.url);
                    }
                } else if ("time_range".equals(setting.action)) {
                    // The range picker opens only while the chart_on_watchlist row (index 4) is
                    // "1".
                    if ("1".equals(mSettings.get(4).value)) {
                        modifyTimeRange(viewHolder.settingValue, setting);
                    }
                } else if ("notifications".equalsIgnoreCase(mSettingKey)) {
                    if (!mNotificationEnabled) {
                        URLRouter.getInstance().showNotificationSetting(SettingsDetailActivity.this);
                    }
                } else if ("advanced".equalsIgnoreCase(mSettingKey)) {
                    if ("clear_cache".equals(setting.action)) {
                        try {
                            showProgressBar();
                            ChartImageManager.getInstance().settingUpdated();
                            ImageUtils.clearImageCache();
                            CacheManager.getInstance().clearCache();
                            ImageCacheManager.getInstance().clearCache();
                            // The progress bar is hidden after a fixed 1 s, without waiting for
                            // the cache clears to report back.
                            mHandler.postDelayed(() -> SettingsDetailActivity.this.hideProgressBar(), 1000);
                        } catch (Exception e) {
                        }
                    }
                } else if ("watchlist".equalsIgnoreCase(mSettingKey)) {
                    // Opens a new instance of this activity for the sync screen, passing the row's
                    // title ("sync_backup") as its setting_key.
                    if ("sync_backup".equals(setting.action)) {
                        Intent intent = new Intent(getApplicationContext(), SettingsDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("setting_key", setting.title);
                        URLRouter.getInstance().startActivity(intent);
                    } else if ("debug".equals(setting.action)) {
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("debug", true);
                        URLRouter.getInstance().startActivity(intent);
                    }
                } else if ("sync_backup".equalsIgnoreCase(mSettingKey)) {
                    // Taps are ignored while a toggle or backup is in progress.
                    if (!mSwitchBind) {
                        return;
                    }
                    showProgressBar();
                    if ("sync_now".equals(setting.action)) {
                        if (null != mWatchlistResource) {
                            // true = everything is ok
                            if (mWatchlistResource.syncWatchlist()) {
                                runOnUiThread(() -> Toast.makeText(SettingsDetailActivity.this, "Succeed!", Toast.LENGTH_LONG).show());
                            }
                        }
                        mHandler.postDelayed(() -> SettingsDetailActivity.this.hideProgressBar(), 500);
                    } else if ("backup_now".equals(setting.action)) {
                        if (null != mWatchlistResource) {
                            // For a backup, the progress bar and closed gate stay until
                            // onNotificationEvent receives watchlist_sync and clears them.
                            mDoBackup = true;
                            mSwitchBind = false;
                            mWatchlistResource.backupWatchlist();
                        }
                    }
                }
            });

            if ("sync_backup".equalsIgnoreCase(mSettingKey)) {
                if ("sync".equals(setting.action)) {
                    boolean switchOn = false;
                    if (null != mWatchlistResource) {
                        switchOn = mWatchlistResource.isWatchlistSyncBackup();
                    }
                    // The checked state is set before the listener is attached, so binding never
                    // calls modifyFlag. Binding this row is also what first opens mSwitchBind.
                    viewHolder.settingSwitch.setChecked(switchOn);
                    viewHolder.settingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        modifyFlag(buttonView, isChecked);
                    });
                    mSwitchBind = true;
                }
            }
        }

        /**
         * Rows with an action, a switch, the permission text or a range value get a zero-width
         * arrow, so the value text sits at the edge. Other rows get 16 scaled px, e.g. density 2
         * gives round(32.5) = 33.
         */
        private int getWidth(Setting setting) {
            return ("clear_cache".equals(setting.action) || "time_range".equals(setting.action) ||
                    "sync_now".equals(setting.action) || "backup_now".equals(setting.action)
                    || "permission".equalsIgnoreCase(setting.value) || setting.isSwitch) ? 0 : Math.round(mScaledDensity * 16 + 0.5f);
        }

        /**
         * Holders are recycled, so every visibility, text and alpha is set again on each bind, to
         * avoid leftovers from the row that last used the holder.
         */
        private void bindSettingRow(RecyclerViewHolder viewHolder, Setting setting, int width) {
            viewHolder.settingSection.setVisibility(View.GONE);
            viewHolder.sectionDivider.setVisibility(View.GONE);
            viewHolder.titleDivider.setVisibility(View.VISIBLE);
            viewHolder.marginDivider.setVisibility(setting.isLast ? View.GONE : View.VISIBLE);
            viewHolder.settingTitleLayout.setVisibility(View.VISIBLE);
            viewHolder.settingStyleLayout.setVisibility(View.GONE);
            viewHolder.settingAlertLayout.setVisibility(View.GONE);
            viewHolder.settingSwitch.setVisibility(setting.isSwitch ? View.VISIBLE : View.GONE);
            viewHolder.settingSwitch.setTag(setting.title);
            viewHolder.arrowRight.setVisibility(View.VISIBLE);
            viewHolder.arrowRight.setImageResource(ResourcesUtils.getDrawableByTheme(getTheme(),
                    R.attr.icon_arrow_right));
            final RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) viewHolder.arrowRight.getLayoutParams();
            arrowParams.width = width;
            viewHolder.arrowRight.setLayoutParams(arrowParams);
            viewHolder.settingValue.setVisibility(View.VISIBLE);
            viewHolder.settingValue.setText("");
            if ("permission".equalsIgnoreCase(setting.value)) {
                viewHolder.settingValue.setText(mPermission);
                viewHolder.settingValue.setAlpha(1f);
            } else if ("time_range".equals(setting.action)) {
                // time_range values are indexes stored as strings, e.g. "1" shows the label from
                // calcTimeRange(1).
                viewHolder.settingValue.setText(calcTimeRange(Integer.parseInt(setting.value)));
                viewHolder.settingValue.setAlpha(0.6f);
            }
            if (setting.isSwitch) {
                viewHolder.settingSwitch.setChecked("1".equals(setting.value));
            }
            setTitle(viewHolder, setting);

            // The style and price_alert rows replace the normal title area with their own layouts
            // and hide switch, arrow and value.
            if ("style".equals(setting.action)) {
                viewHolder.settingTitleLayout.setVisibility(View.GONE);
                viewHolder.settingStyleLayout.setVisibility(View.VISIBLE);
                viewHolder.settingAlertLayout.setVisibility(View.GONE);
                viewHolder.settingSwitch.setVisibility(View.GONE);
                viewHolder.arrowRight.setVisibility(View.GONE);
                viewHolder.settingValue.setVisibility(View.GONE);
            } else if ("price_alert".equals(setting.action)) {
                viewHolder.settingTitleLayout.setVisibility(View.GONE);
                viewHolder.settingStyleLayout.setVisibility(View.GONE);
                viewHolder.settingAlertLayout.setVisibility(View.VISIBLE);
                viewHolder.settingSwitch.setVisibility(View.GONE);
                viewHolder.arrowRight.setVisibility(View.GONE);
                viewHolder.settingValue.setVisibility(View.GONE);
            }

            // In style 2 (the advanced style) the chart rows stay dimmed and the chart switch
            // stays off and locked, matching what modifyMiniChartSetting does to rows that are on
            // screen.
            if (mVolumeIndex == 2 && ("chart_on_watchlist".equals(setting.title) ||
                    "time_range".equals(setting.title))) {
                if (setting.isSwitch) {
                    viewHolder.settingSwitch.setClickable(false);
                    viewHolder.settingSwitch.setChecked(false);
                }
                viewHolder.itemView.setAlpha(0.6f);
            } else {
                viewHolder.itemView.setAlpha(1f);
            }
        }

        /**
         * Fills the title area that bindSettingRow made visible: style row labels, the price alert
         * preview, or the plain title with an optional subtitle.
         */
        private void setTitle(RecyclerViewHolder viewHolder, Setting setting) {
            final String title =
                    StringUtils.getTextBySettingTitle(getApplicationContext(), setting.title);
            final String subtitle =
                    StringUtils.getTextBySettingSubTitle(getApplicationContext(), setting.title);
            if ("style".equals(setting.action)) {
                TextView titleView = (TextView) viewHolder.settingStyleLayout.findViewById(R.id.style_setting_title);
                TextView subTitleView = (TextView) viewHolder.settingStyleLayout.findViewById(R.id.style_setting_sub_title);
                if (null != titleView) {
                    titleView.setText(title);
                }
                if (null != subTitleView) {
                    subTitleView.setText(subtitle);
                }
            } else if ("price_alert".equals(setting.action)) {
                RelativeLayout viewGroup = viewHolder.itemView.findViewById(R.id.row_alert_simple);
                if (viewGroup != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewGroup.setForeground(null);
                    }

                    CoinResource coinResource = CoinResource.getInstance();
                    // Unlike mBindParams, index 6 is fixed at 0 here, so alert previews always use
                    // the first display style.
                    int[] params = new int[]{0, 0,
                            coinResource.getRiseColor(),
                            coinResource.getFallColor(),
                            coinResource.getTriangleRiseResId(),
                            coinResource.getTriangleFallResId(),
                            0,
                            coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY")
                    };
                    WatchlistPriceManager.getInstance().bindPriceDetail(viewGroup, setting.coinData, params, true);

                    List<String> descriptions = new ArrayList<>();
                    RelativeLayout layout = viewHolder.itemView.findViewById(R.id.alert_description);
                    if (layout != null) {
                        // The descriptions alternate title, detail, title, detail. The returned
                        // width offsets the detail column so the details line up after the widest
                        // title.
                        int titleSize = PushSettingUtils.calcAlertDescription(
                                getApplicationContext(), mPaint, setting.value, descriptions);
                        if (descriptions.size() > 0) {
                            StringBuilder stringBuilder1 = new StringBuilder();
                            StringBuilder stringBuilder2 = new StringBuilder();
                            // Worked example: ["A","1","B","2"] gives the title text "A\nB" and
                            // the detail text "1\n2". With an odd count, the last title is still
                            // appended and only its missing detail is skipped.
                            for (int j = 0; j < descriptions.size(); j += 2) {
                                try {
                                    if (stringBuilder1.length() != 0) {
                                        stringBuilder1.append("\n");
                                    }
                                    stringBuilder1.append(descriptions.get(j));
                                    if (stringBuilder2.length() != 0) {
                                        stringBuilder2.append("\n");
                                    }
                                    stringBuilder2.append(descriptions.get(j + 1));
                                } catch (Exception ex) {
                                }
                            }
                            TextView titleView = layout.findViewById(R.id.alert_title);
                            TextView contentView = layout.findViewById(R.id.alert_detail);
                            titleView.setText(stringBuilder1.toString());
                            contentView.setText(stringBuilder2.toString());
                            final RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                            // The detail column starts at the title width plus 30 scaled px.
                            paramsLayout.setMarginStart(titleSize + Math.round(mScaledDensity * 30 + 0.5f));
                            contentView.setLayoutParams(paramsLayout);
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                viewHolder.settingTitle.setText(StringUtils.getTextBySettingTitle(getApplicationContext(), setting.title));
                if (TextUtils.isEmpty(subtitle)) {
                    viewHolder.settingSubTitle.setText("");
                    viewHolder.settingSubTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.settingSubTitle.setText(subtitle);
                    viewHolder.settingSubTitle.setVisibility(View.VISIBLE);
                }
                // The action rows (clear cache, sync now, backup now) center their title like a
                // button, and all other rows align it to the start.
                if (!"clear_cache".equals(setting.action) && !"sync_now".equals(setting.action) && !"backup_now".equals(setting.action)) {
                    viewHolder.settingTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    viewHolder.settingTitle.setGravity(Gravity.CENTER);
                }
            }
        }

        /**
         * Only the style row draws the previews and selects the segment for mVolumeIndex. Other
         * rows clear any selection a recycled holder may still show. Control errors are ignored.
         */
        private void setupWatchlistStyle(RecyclerViewHolder viewHolder, boolean visible) {
            SegmentedControl segmentedControl = viewHolder.segmentedControl;
            if (visible) {
                refreshPriceView(viewHolder.priceViews);
                try {
                    if (segmentedControl.getControllerComponent() != null) {
                        segmentedControl.setSelectedSegment(mVolumeIndex);
                    }
                    segmentedControl.notifyConfigIsChanged();
                } catch (Exception ex) {
                }
            } else {
                try {
                    if (segmentedControl.getControllerComponent() != null) {
                        segmentedControl.clearSelection();
                    }
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Section rows hide every row part and show only the header text. A header with an empty
         * title has zero height, so it acts as spacing made only of its margins.
         */
        private void bindSettingSection(RecyclerViewHolder viewHolder, Setting setting) {
            viewHolder.settingSection.setVisibility(View.VISIBLE);
            viewHolder.sectionDivider.setVisibility(View.VISIBLE);
            // The divider under the last section is kept only when that section has a title and
            // sync-backup is on.
            if (setting.isLast) {
                if (TextUtils.isEmpty(setting.title)) {
                    viewHolder.sectionDivider.setVisibility(View.GONE);
                } else {
                    if (null == mWatchlistResource ||
                            !mWatchlistResource.isWatchlistSyncBackup()) {
                        viewHolder.sectionDivider.setVisibility(View.GONE);
                    }
                }
            }
            viewHolder.settingTitleLayout.setVisibility(View.GONE);
            viewHolder.settingStyleLayout.setVisibility(View.GONE);
            viewHolder.settingAlertLayout.setVisibility(View.GONE);
            viewHolder.titleDivider.setVisibility(View.GONE);
            viewHolder.marginDivider.setVisibility(View.GONE);
            viewHolder.settingSwitch.setVisibility(View.GONE);
            viewHolder.arrowRight.setVisibility(View.GONE);
            viewHolder.settingValue.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams linearParam = (RelativeLayout.LayoutParams) viewHolder.settingSection.getLayoutParams();
            // Example at density 3: a titled header is 96 px high. The margins are 60 px above and
            // 24 px below, or the reverse for the last section.
            linearParam.height = TextUtils.isEmpty(setting.title) ? 0 : Math.round(mScaledDensity * 32);
            if (setting.isLast) {
                linearParam.bottomMargin = Math.round(mScaledDensity * 20);
                linearParam.topMargin = Math.round(mScaledDensity * 8);
                viewHolder.settingSection.setGravity(Gravity.TOP | Gravity.CENTER_VERTICAL);
            } else {
                linearParam.topMargin = Math.round(mScaledDensity * 20);
                linearParam.bottomMargin = Math.round(mScaledDensity * 8);
                viewHolder.settingSection.setGravity(Gravity.BOTTOM | Gravity.CENTER_VERTICAL);
            }
            viewHolder.settingSection.setLayoutParams(linearParam);
            // A non-empty value (such as the last backup time) is shown as given; otherwise the
            // localized title is used.
            if (TextUtils.isEmpty(setting.value)) {
                viewHolder.settingSection.setText(StringUtils.getTextBySettingTitle(getApplicationContext(), setting.title));
            } else {
                viewHolder.settingSection.setText(setting.value);
            }
        }

        /**
         * Opens the single-choice picker for the chart range. The dialog and its three labels are
         * built on the first call only, and each open re-marks the current index. Choosing the
         * same index just closes the dialog; a new index updates mRangeIndex, the row value and
         * its label.
         */
        private void modifyTimeRange(TextView settingValue, Setting setting) {
            mRangeIndex = Integer.parseInt(setting.value);
            if (mSelector == null) {
                final int color = CoinResource.getInstance().getColorTextPrimary();
                final String[] items = new String[3];
                for (int i = 0; i < 3; ++i) {
                    items[i] = calcTimeRange(i);
                }
                Context context = getBaseContext();

                final int divide = 16;
                // Padding is 16 scaled px on the left, top and right of the custom title.
                final int padding = Math.round(getResources().getDisplayMetrics().scaledDensity * divide);
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsDetailActivity.this);
                TextView titleBar = new TextView(context);
                titleBar.setText(R.string.coinjinja_selector);
                titleBar.setTextSize(18f);
                titleBar.setPadding(padding, padding, padding, 0);
                titleBar.setTextColor(color);
                ResourcesUtils.setTextAppearance(titleBar, context, R.style.roboto_medium_textview);
                builder.setCustomTitle(titleBar);
                mSelectorAdapter =
                        new SelectorAdapter(context, R.layout.item_selector_row);
                mSelectorAdapter.addAll(items);
                builder.setAdapter(mSelectorAdapter, null);
                mSelector = builder.create();
                ListView listView = mSelector.getListView();
                listView.setOnItemClickListener((parent, v, index, id) -> {
                    if (index != mRangeIndex) {
                        mRangeIndex = index;
                        setting.value = String.valueOf(index);
                        settingValue.setText(calcTimeRange(index));
                    }
                    mSelectorAdapter.notifyDataSetChanged();
                    mSelector.dismiss();
                });
                listView.setDivider(ContextCompat.getDrawable(SettingsDetailActivity.this,
                        R.drawable.alert_setup_divider));
            }
            mSelectorAdapter.setSelectedIndex(mRangeIndex);
            mSelector.show();
            DialogUtils.updateDialogBgColor(mSelector, R.attr.coin_jinja_bg_float);
        }

        /**
         * Returns null for a position beyond the current list, e.g. after fetchPushConfig swaps in
         * a shorter one, and onBindViewHolder then skips the row.
         */
        private Setting getItem(int position) {
            try {
                return mSettings.get(position);
            } catch (Exception exception) {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return null == mSettings ? 0 : mSettings.size();
        }

        @Override
        public long getItemId(int position) {
            // The position is the stable id, so ids change meaning whenever the list is rebuilt.
            return position;
        }

        /**
         * RecyclerViewのViewHolder実装クラス
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout settingLayout;
            RelativeLayout settingTitleLayout;
            RelativeLayout settingStyleLayout;
            RelativeLayout settingAlertLayout;
            TextView settingTitle;
            TextView settingSubTitle;
            TextView settingSection;
            View titleDivider;
            View marginDivider;
            View sectionDivider;
            TextView settingValue;
            Switch settingSwitch;
            ImageView arrowRight;
            View checkIcon;
            SegmentedControl segmentedControl;
            RelativeLayout[] priceViews;

            /**
             * Looks up every row part once. It also styles and fills the segmented control for
             * each holder, because any row may later be bound as the style row.
             */
            RecyclerViewHolder(View view) {
                super(view);
                // setting item layout
                settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
                // setting title
                settingTitleLayout = (RelativeLayout) view.findViewById(R.id.setting_title_layout);
                // watchlist style layout
                settingStyleLayout = (RelativeLayout) view.findViewById(R.id.setting_style_layout);
                settingAlertLayout = (RelativeLayout) view.findViewById(R.id.setting_alert_layout);
                // setting title
                settingTitle = (TextView) view.findViewById(R.id.setting_title);
                // setting sub title
                settingSubTitle = (TextView) view.findViewById(R.id.setting_sub_title);
                // setting section
                settingSection = (TextView) view.findViewById(R.id.setting_section);
                // setting title devider
                titleDivider = view.findViewById(R.id.setting_title_divider);
                // setting devider
                marginDivider = view.findViewById(R.id.setting_divider_margin);
                // setting section devider
                sectionDivider = view.findViewById(R.id.setting_section_divider);
                // setting value
                settingValue = (TextView) view.findViewById(R.id.setting_value);
                // setting switch
                settingSwitch = (Switch) view.findViewById(R.id.setting_switch);
                // setting arrow right
                arrowRight = (ImageView) view.findViewById(R.id.setting_arrow_right);
                // checked icon
                checkIcon = view.findViewById(R.id.checked_icon);
                // volume segmented control
                segmentedControl = view.findViewById(R.id.style_segmented_control);

                // The selected segment is filled with the brand color and uses on-color text.
                // Unselected segments are transparent, with brand-colored text and outline.
                segmentedControl.setSelectedStrokeColor(mSelectedColor);
                segmentedControl.setUnSelectedStrokeColor(mSelectedColor);
                segmentedControl.setSelectedBackgroundColor(mSelectedColor);
                segmentedControl.setUnSelectedBackgroundColor(Color.TRANSPARENT);
                segmentedControl.setSelectedTextColor(mNormalColor);
                segmentedControl.setUnSelectedTextColor(mSelectedColor);
                // Sizes are scaled px rounded up from .5, e.g. text 13 at density 2 gives 26.5,
                // which rounds to 27.
                segmentedControl.setTextSize(Math.round(mScaledDensity * 13 + 0.5f));
                segmentedControl.setRadius(Math.round(mScaledDensity * 14 + 0.5f));
                segmentedControl.setStrokeWidth(Math.round(mScaledDensity * 0.6f + 0.5f));
                segmentedControl.setTextVerticalPadding(Math.round(mScaledDensity * 4.5f + 0.5f));
                segmentedControl.setColumnCount(3);
                segmentedControl.setDistributeEvenly(true);
                segmentedControl.addSegments(mSegments);
                // A segment choice updates the style, enables or disables the chart rows
                // (re-enabling the chart only on a move from 2 to 1) and refetches the price,
                // which redraws the matching preview row.
                segmentedControl.addOnSegmentSelectListener((segment, isSelected, isReselected) -> {
                    int previous = mVolumeIndex;
                    mVolumeIndex = segment.getAbsolutePosition();
                    modifyMiniChartSetting(mVolumeIndex != 2, previous == 2 && mVolumeIndex == 1);
                    fetchCoinPrice();
                });
                // price rows for each watchlist style
                priceViews = new RelativeLayout[3];
                priceViews[0] = (RelativeLayout) view.findViewById(R.id.row_simple);
                priceViews[1] = (RelativeLayout) view.findViewById(R.id.row_basic);
                priceViews[2] = (RelativeLayout) view.findViewById(R.id.row_advance);
            }
        }
    }
}
