/*
 * Shows one settings sub-page, chosen by the "setting_key" intent extra, as a list of Setting rows
 * built in calcSettings and drawn by the inner RecyclerView adapter. The rows also hold editable
 * state: switch listeners and the time-range dialog write "1"/"0" or index strings back into
 * mSettings. onPause then reads fixed positions in that list and either saves the choices into
 * CoinResource's other-settings map or posts the push config. The watchlist page also fetches one
 * sample coin price and redraws a preview whenever the style segment changes. Notification and
 * sync pages refresh on events delivered to onNotificationEvent, and an unknown key finishes the
 * activity.
 */
package com.bradelor.android.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.activity.setup.SetupAlertActivity;
import com.bradelor.android.activity.setup.SetupMediaTagActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Constants;
import com.bradelor.android.datasource.NewsResource;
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
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.ImageUtils;
import com.bradelor.android.utils.PushSettingUtils;
import com.bradelor.android.utils.StringUtils;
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
 * mSettings is the single source for the rows, and positions in it carry meaning. onPause,
 * modifyMiniChartSetting, refreshPriceView and the click handler read rows by index, so reordering
 * what calcSettings builds means updating those indices too.
 */
public class SettingDetailActivity extends BaseActivity {
    private RecyclerView mSettingsListView;
    private SettingRecyclerAdapter mSettingRecyclerAdapter;

    /**
     * Multiplier that turns sp-based sizes into pixels. With a scaled density of 3.0, a 20 sp
     * margin becomes Math.round(60.0) = 60 px.
     */
    private float mScaledDensity;
    /**
     * Stroke, selected background and unselected text color of the watchlist style control.
     */
    private int mPrimaryColor;

    /**
     * Selects the page. It stays null when the intent has no extras, which sends calcSettings to
     * finish().
     */
    private String mSettingKey;
    private WatchlistResource mWatchlistResource;
    private List<Setting> mSettings;
    private CoinData mCoinData;

    /**
     * Whether the system allows this app's notifications; re-read in onResume so the permission
     * row follows changes made in system settings.
     */
    private boolean mNotificationEnabled;
    /**
     * Text shown as the value of the notification_permission row: the authorized or the denied
     * string.
     */
    private String mPermission;

    /**
     * Measures alert titles in calcTextWidth; it is set up once in onCreate with the default
     * typeface and the alerter text size.
     */
    private Paint mPaint;
    /**
     * Selected watchlist style, 0 to 2; it indexes the segmented control and the three preview
     * layouts. The value 2 disables the mini chart rows.
     */
    private int mVolumeIndex;
    /**
     * Index into mChartTimeRange for the chosen chart range; updated by the time-range dialog and
     * saved as CHART_TIME_RANGE in onPause.
     */
    private int mRangeIndex;
    /**
     * The three labels of the watchlist style segmented control, in the same order as
     * mVolumeIndex.
     */
    private String[] mSegments;
    /**
     * Parameters passed to bindPriceDetail for the preview. Slots 2 to 5 hold the rise and fall
     * colors and triangle icons; refreshPriceView overwrites slot 6 with the style and slot 7 with
     * the converted-currency flag before each bind.
     */
    private int[] mBindParams;
    /**
     * The style row's three preview layouts, cached so that a price response arriving after
     * binding can redraw them through refreshPriceView(null).
     */
    private RelativeLayout[] mPriceViews;

    /**
     * Each entry's element [1] is a string resource id for the range label; calcTimeRange reads
     * it.
     */
    private List<Integer[]> mChartTimeRange;

    /**
     * CoinResource's other-settings map, filled only on the news_language page, where
     * NEWS_LANGUAGE is read and written.
     */
    private HashMap<String, Integer> mOthersSetting;

    /**
     * Armed when the sync switch is bound and cleared by the first modifyFlag call, so only one
     * toggle is handled until the list is rebound.
     */
    private boolean mSwitchBind;
    /**
     * Set by backup_now so the next watchlist_sync event shows the success toast once, then
     * cleared.
     */
    private boolean mDoBackup;

    /**
     * Time-range picker, built on first use in modifyTimeRange and reused afterwards together with
     * mSelectorAdapter.
     */
    private AlertDialog mSelector;
    private SelectorAdapter mSelectorAdapter;

    /**
     * calcSettings must fill mSettings before showSettings attaches the adapter. The permission
     * text and bind params are prepared before that, because the rows and the price preview read
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScaledDensity = metrics.scaledDensity;

        mSettingsListView = findViewById(R.id.settings_recycler_view);

        hideProgressBar();

        mNotificationEnabled = false;
        mDoBackup = false;

        mWatchlistResource = WatchlistResource.getInstance();

        // If the query throws, the page treats notifications as disabled and shows the denied
        // text.
        try {
            mNotificationEnabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
        } catch (Exception ignored) {
        }

        mSwitchBind = false;

        CoinResource coinResource = CoinResource.getInstance();

        // Slots 0 and 1 stay 0 here, and slots 6 and 7 start from the saved volume and
        // converted-currency settings. The order must match what
        // WatchlistPriceManager.bindPriceDetail expects.
        mBindParams = new int[] { 0, 0, coinResource.getRiseColor(), coinResource.getFallColor(),
                coinResource.getTriangleRiseResId(), coinResource.getTriangleFallResId(),
                coinResource.getOthersSettingByKey("DISPLAY_COIN_VOLUME"), coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY")};

        mPrimaryColor = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_blue);
        mPermission = getString(mNotificationEnabled ? R.string.coinjinja_setting_notification_authorized : R.string.coinjinja_setting_notification_denied);

        // Configured once here because calcTextWidth measures with this paint for every alert row
        // bound later.
        mPaint = new Paint();
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextSize(getResources().getDimension(R.dimen.coin_jinja_alerter_text_size));

        calcSettings(getIntent().getExtras());
        showSettings();
    }

    /**
     * Builds the preview coin for one fixed product code. When the constructed CoinData has no
     * icon, a fallback icon URL, display name and symbol are filled in so the preview has
     * something to show before prices arrive.
     */
    private void initCoinData() {
        mCoinData = new CoinData("BTC_USDT_BNCE");

        if (TextUtils.isEmpty(mCoinData.coinIcon)) {
            mCoinData.coinIcon = APIClient.getBaseUrl() + "/files/upload/icons/icon_bitcoin.png";
            mCoinData.coinName = "\u30d3\u30c3\u30c8\u30b3\u30a4\u30f3";
            mCoinData.coinSymbol = "BTC";
        }

        fetchCoinPrice();
    }

    /**
     * Sends a signed POST with the body {"product_codes":[encoded code]}. A successful response
     * updates the preview through CoinResource and WatchlistPriceUtils. A failed request or a
     * body-building error still calls refreshPriceView(null), so the preview is redrawn with
     * whatever mCoinData already holds.
     */
    private void fetchCoinPrice() {
        try {
            JSONObject json = new JSONObject();

            JSONArray productCodes = new JSONArray();

            // StringUtils.encodeProductCode may throw UnsupportedEncodingException, which is
            // caught together with JSONException below.
            productCodes.put(StringUtils.encodeProductCode(mCoinData.productCode));

            json.put("product_codes", productCodes);

            APIClient.postSignatureRequest("/api/coin-prices", null, json.toString(),"application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    try {
                        JSONObject coinData = new JSONObject(responseString);

                        // Both "data" and a true "success" are needed. Any other body, or one that
                        // does not parse, is dropped without a redraw.
                        if (coinData.has("data") && coinData.optBoolean("success", false)) {
                            List<CoinData> coinDataList = new ArrayList<>();

                            // The list holds only mCoinData; it goes to both the price update and
                            // the row-detail step before refreshPriceView binds mCoinData.
                            coinDataList.add(mCoinData);

                            CoinResource.getInstance().fetchCoinPrices(coinDataList, responseString);
                            WatchlistPriceUtils.calcCoinRowDetail(getApplicationContext(), coinDataList);

                            refreshPriceView(null);
                        }
                    } catch (JSONException ignored) {
                    }
                }

                @Override
                public void onFailure(Throwable error, String responseString) {
                    super.onFailure(error, responseString);

                    refreshPriceView(null);
                    Log.e("coin-prices", error != null ? error.getMessage() : responseString);
                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            refreshPriceView(null);
            Log.e("coin-prices", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Rows below are built with seven arguments. The adapter's checks match them, in order, to
     * title, action, section flag, value, url, switch flag and last-in-group flag. A section row
     * with an empty title draws as a zero-height spacer.
     */
    private void calcSettings(Bundle bundle) {
        CoinResource coinResource = CoinResource.getInstance();

        // With no bundle the key stays as it was (null on first call), which leads to the final
        // else and finish().
        if (bundle != null) {
            mSettingKey = bundle.getString("setting_key", "");
        }

        int reverseGreenRed;

        mSettings = new ArrayList<>();

        // Advanced page: a spacer, the reverse_color switch at position 1 (onPause reads that
        // holder directly), another spacer and the clear_cache action row.
        if ("advanced".equals(mSettingKey)) {
            reverseGreenRed = coinResource.getOthersSettingByKey("REVERSE_GREEN_RED");

            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("reverse_color", "", false, String.valueOf(reverseGreenRed), "", true, true));
            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("clear_cache", "clear_cache", false, "", "", false, true));
        } else if ("watchlist".equals(mSettingKey)) {
            // Watchlist page positions that other code depends on: 2 converted_currency, 4
            // chart_on_watchlist, 5 time_range, 7 and 8 the portfolio switches. onPause reads 2,
            // 4, 7 and 8, and modifyMiniChartSetting greys out 4 and 5.
            mChartTimeRange = Constants.CHART_TIME_RANGE;

            mSegments = new String[3];

            mSegments[0] = getString(R.string.coinjinja_my_setting_watchlist_style_0);
            mSegments[1] = getString(R.string.coinjinja_my_setting_watchlist_style_1);
            mSegments[2] = getString(R.string.coinjinja_my_setting_watchlist_style_2);

            // Starts the asynchronous price fetch; its result reaches the screen only once the
            // style row has bound and cached mPriceViews.
            initCoinData();

            mVolumeIndex = coinResource.getOthersSettingByKey("DISPLAY_COIN_VOLUME");

            int convertedCurrency = coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY");
            int chartOnWatchlist = coinResource.getOthersSettingByKey("CHART_ON_WATCH_LIST");

            mRangeIndex = coinResource.getOthersSettingByKey("CHART_TIME_RANGE");

            int transfer = coinResource.getOthersSettingByKey("PORTFOLIO_TO_WATCHLIST");
            int omitAssets = coinResource.getOthersSettingByKey("PORTFOLIO_OMIT_SMALL_ASSETS");

            mSettings.add(new Setting("", "", true, "", "", false, false));
            // Holds the style index at build time only; later changes live in mVolumeIndex, which
            // onPause saves.
            mSettings.add(new Setting("watchlist_style", "style", false, String.valueOf(mVolumeIndex), "", false, false));
            mSettings.add(new Setting("converted_currency", "", false, String.valueOf(convertedCurrency), "", true, true));

            mSettings.add(new Setting("", "", true, "", "", false, false));

            mSettings.add(new Setting("chart_on_watchlist", "", false, String.valueOf(chartOnWatchlist), "", true, false));
            // The value is the range index as a string; bindSettingRow and modifyTimeRange parse
            // it with Integer.parseInt.
            mSettings.add(new Setting("time_range", "time_range", false, String.valueOf(mRangeIndex), "", false, true));

            mSettings.add(new Setting("portfolio", "", true, "", "", false, false));
            mSettings.add(new Setting("portfolio_to_watchlist", "", false, String.valueOf(transfer), "", true, false));
            mSettings.add(new Setting("portfolio_omit_small_assets", "", false, String.valueOf(omitAssets), "", true, true));

            // The sync_backup row is added only when ReactNativeSource holds a non-empty token. It
            // comes after position 8, so the indices used in onPause do not move.
            if (!TextUtils.isEmpty(ReactNativeSource.getInstance().getToken())) {
                mSettings.add(new Setting("", "", true, "", "", false, false));
                mSettings.add(new Setting("sync_backup", "sync_backup", false, "", "", false, true));
            }

            // Trailing spacer marked last: bindSettingSection hides its divider because the title
            // is empty, and swaps the margins.
            mSettings.add(new Setting("", "", true, "", "", false, true));
        } else if ("notifications".equals(mSettingKey)) {
            // Only the two fixed rows are shown at first. fetchPushConfig later replaces the whole
            // list with these two rows followed by the rows returned from the server.
            mSettings.add(new Setting("", "", true, "", "", false, false));
            mSettings.add(new Setting("notification_permission", "permission", false, "permission", "", false, true));

            fetchPushConfig();
        } else if ("news_language".equals(mSettingKey)) {
            // Row 0 is the header, so language i of Constants.LANGUAGE_LIST sits at position i +
            // 1. For example, NEWS_LANGUAGE = 2 puts the check on position 3.
            mOthersSetting = coinResource.getOthersSetting();

            mSettings.add(new Setting("news_language", "", true, "", "", false, false));

            List<String> languages = Constants.LANGUAGE_LIST;
            int total = languages.size();
            for (int i = 0; i < total; i++) {
                String language = languages.get(i);

                String showName = coinResource.calcLanguageTitle(language);
                boolean lastItem = i == total - 1;

                // The title is the display name itself, with no action or url, so a tap falls
                // through to the news_language branch of the click handler. Only the last language
                // closes the group.
                mSettings.add(new Setting(showName, "", false, "", "", false, lastItem));
            }
        } else if ("official_account".equals(mSettingKey)) {
            String facebookUrl = "https://facebook.com/DemoTicker";
            String telegramUrl = "https://t.me/DemoTicker";
            String twitterUrl = "https://twitter.com/demoticker";
            String blogUrl = "https://www.demo-company.example/blog";

            String joinUsUrl = "https://www.indeedjobs.com/democompany/_hl/en";

            if ("zh".equalsIgnoreCase(StringUtils.preferredLanguageTag())) {
                telegramUrl = "https://t.me/joinchat/ExampleInviteZh";
            } else if ("ja".equalsIgnoreCase(StringUtils.preferredLanguageTag())) {
                facebookUrl = "https://www.facebook.com/democompany";
                telegramUrl = "https://t.me/joinchat/ExampleInviteJa";
                twitterUrl = "https://twitter.com/democompany";

                joinUsUrl = "https://www.indeedjobs.com/democompany/_hl/ja";
            } else if ("ko".equalsIgnoreCase(StringUtils.preferredLanguageTag())) {
                telegramUrl = "https://t.me/joinchat/ExampleInviteKo";
                twitterUrl = "https://twitter.com/demotickerlocal";
                facebookUrl = "https://www.facebook.com/demotickerlocal";

                blogUrl = "http://cafe.naver.com/demoforum";
            } else {
                blogUrl = "https://medium.com/demoticker";
            }

            mSettings.add(new Setting("", "", true, "", "", false, false));
            // These rows carry a url and no page-specific action, so a tap goes to
            // URLRouter.openExternalUrl.
            mSettings.add(new Setting("twitter", "twitter", false, "", twitterUrl, false, false));
            mSettings.add(new Setting("telegram", "telegram", false, "", telegramUrl, false, false));
            mSettings.add(new Setting("facebook", "facebook", false, "", facebookUrl, false, false));
            mSettings.add(new Setting("blog", "blog", false, "", blogUrl, false, true));

            mSettings.add(new Setting("company", "", true, "", "", false, false));
            // The website row links to the base URL string resource.
            mSettings.add(new Setting("website", "website", false, "", getString(R.string.coinjinja_base_url), false, false));

            if ("JPN".equals("JPN")) {
                mSettings.add(new Setting("linked_in", "linked_in", false, "", "https://linkedin.com/company/DemoCompany", false, false));
                mSettings.add(new Setting("join_us", "join_us", false, "", joinUsUrl, false, true));
            } else {
                mSettings.add(new Setting("linked_in", "linked_in", false, "", "https://linkedin.com/company/DemoCompany", false, true));
            }

            mSettings.add(new Setting("", "", true, "", "", false, true));
        } else if ("sync_backup".equals(mSettingKey)) {
            refreshSyncBackupSetting();
        } else {
            // A missing or unknown key closes the page; onCreate still attaches an adapter over
            // the empty list.
            finish();
        }
    }

    /**
     * Rebuilds the sync page from the resource's current flag: 3 rows when sync backup is off and
     * 6 when it is on. If no WatchlistResource instance can be obtained, mSettings is left as it
     * was.
     */
    private void refreshSyncBackupSetting() {
        if (mWatchlistResource == null) {
            mWatchlistResource = WatchlistResource.getInstance();
        }

        if (mWatchlistResource != null) {
            String lastBackupTime = mWatchlistResource.getLastBackupTime();

            mSettings = new ArrayList<>();

            mSettings.add(new Setting("backup", "", true, "", "", false, false));
            mSettings.add(new Setting("sync", "sync", false, "", "", true, true));
            // A section marked last with a title: bindSettingSection shows its divider only while
            // sync backup is enabled.
            mSettings.add(new Setting("sync_desc", "", true, "", "", false, true));

            if (mWatchlistResource.isWatchlistSyncBackup()) {
                mSettings.add(new Setting("backup_now", "backup_now", false, "", "", false, true));
                // The section's value is the last backup time; bindSettingSection shows a
                // non-empty value instead of the looked-up title.
                mSettings.add(new Setting("backup_desc", "", true, lastBackupTime, "", false, true));
                mSettings.add(new Setting("sync_now", "sync_now", false, "", "", false, true));
            }
        }
    }

    /**
     * Returns the label of chart range `index`, or "" when the table is not loaded (it is loaded
     * only on the watchlist page), the index is past the end, or the entry's resource id is not
     * positive.
     */
    private String calcTimeRange(int index) {
        if (mChartTimeRange != null && index < mChartTimeRange.size()) {
            int id = mChartTimeRange.get(index)[1];

            return id > 0 ? getString(id) : "";
        }

        return "";
    }

    /**
     * getItemId returns the position, so stable ids tie holders to positions rather than to
     * particular Setting objects. This keeps the positional lookups elsewhere aligned.
     */
    private void showSettings() {
        mSettingsListView.setHasFixedSize(false);
        mSettingsListView.setVerticalScrollBarEnabled(false);
        mSettingsListView.setVerticalFadingEdgeEnabled(false);
        mSettingsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mSettingRecyclerAdapter = new SettingRecyclerAdapter();
        mSettingRecyclerAdapter.setHasStableIds(true);
        mSettingsListView.setAdapter(mSettingRecyclerAdapter);

        mSettingRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The title string is looked up by name from "coinjinja_setting_title_" plus the page key.
     * When no such resource exists, the generic settings title is used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.setActionBarMargin();

        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        MenuItem actionBarTitleItem = menu.findItem(R.id.action_title);

        if (actionBarTitleItem != null) {
            int titleColor = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_cyan);

            View titleView = actionBarTitleItem.getActionView();

            TextView titleTextView = titleView.findViewById(R.id.title);

            int id = getResources().getIdentifier("coinjinja_setting_title_" + mSettingKey, "string", getPackageName());

            String title = getString(R.string.coinjinja_my_setting_settings);
            if (id > 0) {
                title = getString(id);
            }

            titleTextView.setText(title);
            titleTextView.setTextColor(titleColor);

            titleView.findViewById(R.id.action_bar_layout).setBackgroundColor(Color.WHITE);
        }

        return true;
    }

    /**
     * Re-reads notification permission on return, for example after the permission row opened
     * system settings, and rebinds so the row shows the new text. The adapter check skips the
     * resume that follows onCreate when no adapter exists yet.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(mSettingKey) && "notifications".equals(mSettingKey) && mSettingRecyclerAdapter != null) {
            mNotificationEnabled = false;
            try {
                mNotificationEnabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
            } catch (Exception ignored) {}

            mPermission = getString(mNotificationEnabled ? R.string.coinjinja_setting_notification_authorized : R.string.coinjinja_setting_notification_denied);

            mSettingRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Setting positions follow the order built in calcSettings()
        if ("notifications".equals(mSettingKey) && mSettings != null && mSettings.size() >= 6) {
            // Posts the daily, alert and airdrop switches, rows 3 to 5: the second to fourth
            // entries returned by fetchUserPushConfig, after the two fixed rows.
            NotificationManager.postPushConfig(getApplicationContext(), mSettings.get(3).value, mSettings.get(4).value, mSettings.get(5).value);
        } else if ("watchlist".equals(mSettingKey) && mSettings != null && mSettings.size() >= 5) {
            // Values here are the "1"/"0" strings written by the switch listeners. A value that
            // does not parse throws NumberFormatException before setOthersSetting, so the save
            // call is skipped.
            try {
                HashMap<String, Integer> otherSettings = CoinResource.getInstance().getOthersSetting();

                otherSettings.put("PREFER_CONVERTED_CURRENCY", Integer.parseInt(mSettings.get(2).value));
                // The coin icon display is always stored as on from this page.
                otherSettings.put("DISPLAY_COIN_ICON", 1);

                otherSettings.put("DISPLAY_COIN_VOLUME", mVolumeIndex);

                // Style 2 always saves the mini chart as off, whatever the switch row holds,
                // matching how bindSettingRow greys those rows out.
                if (mVolumeIndex == 2) {
                    otherSettings.put("CHART_ON_WATCH_LIST", 0);
                } else {
                    otherSettings.put("CHART_ON_WATCH_LIST", Integer.parseInt(mSettings.get(4).value));
                }

                otherSettings.put("PORTFOLIO_TO_WATCHLIST", Integer.parseInt(mSettings.get(7).value));
                otherSettings.put("PORTFOLIO_OMIT_SMALL_ASSETS", Integer.parseInt(mSettings.get(8).value));

                otherSettings.put("CHART_TIME_RANGE", mRangeIndex);

                CoinResource.getInstance().setOthersSetting(otherSettings);
            } catch (NumberFormatException ignored) {
            }
        } else if ("advanced".equals(mSettingKey)) {
            // reverse_color has no listener writing into mSettings (the advanced page gets a null
            // listener), so the switch state is read from the bound holder at position 1. If that
            // holder is not found, "0" is saved.
            try {
                String value = "0";

                try {
                    RecyclerView.ViewHolder viewHolder = mSettingsListView.findViewHolderForAdapterPosition(1);

                    if (viewHolder instanceof SettingRecyclerAdapter.RecyclerViewHolder) {
                        value = ((SettingRecyclerAdapter.RecyclerViewHolder) viewHolder).settingSwitch.isChecked() ? "1": "0";
                    }
                } catch (Exception ignored) {}

                HashMap<String, Integer> otherSettings = CoinResource.getInstance().getOthersSetting();

                otherSettings.put("REVERSE_GREEN_RED", Integer.parseInt(value));

                CoinResource.getInstance().setOthersSetting(otherSettings);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Posted through runOnUiThread so it can also be called from callbacks off the main thread;
     * both the layout and its indicator child are made visible.
     */
    private void showProgressBar() {
        final View progressBarLayout = findViewById(R.id.progress_bar_layout);

        if (progressBarLayout != null) {
            runOnUiThread(() -> {
                progressBarLayout.setVisibility(View.VISIBLE);
                progressBarLayout.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Mirror of showProgressBar, also posted to the UI thread; it runs at the end of onCreate,
     * after push config arrives and after the clear-cache delay.
     */
    private void hideProgressBar() {
        final View progressBarLayout = findViewById(R.id.progress_bar_layout);

        if (progressBarLayout != null) {
            runOnUiThread(() -> {
                progressBarLayout.setVisibility(View.GONE);
                progressBarLayout.findViewById(R.id.indicator).setVisibility(View.GONE);
            });
        }
    }

    /**
     * isMini is true for styles 0 and 1. It greys out and locks the chart switch (position 4) and
     * the time-range row (position 5) when it is false. Changing a switch fires its listener, so
     * mSettings[4] follows. Examples: style 1 to 2 gives alpha 0.5, locked and unchecked. Style 2
     * to 1 (hide true) re-checks it. Style 0 to 1 leaves the check as it was. Only holders on
     * screen change here; others take the state at their next bind.
     */
    private void modifyMiniChartSetting(boolean isMini, boolean hide) {
        try {
            float alpha = isMini ? 1.0f: 0.5f;

            RecyclerView.ViewHolder viewHolder = mSettingsListView.findViewHolderForAdapterPosition(4);

            if (viewHolder instanceof SettingRecyclerAdapter.RecyclerViewHolder) {
                ((SettingRecyclerAdapter.RecyclerViewHolder) viewHolder).itemView.setAlpha(alpha);

                Switch miniChartSwitch = ((SettingRecyclerAdapter.RecyclerViewHolder) viewHolder).settingSwitch;

                miniChartSwitch.setClickable(isMini);

                if (isMini && hide) {
                    miniChartSwitch.setChecked(true);
                } else {
                    if (!isMini) {
                        miniChartSwitch.setChecked(false);
                    }
                }
            }

            viewHolder = mSettingsListView.findViewHolderForAdapterPosition(5);

            if (viewHolder instanceof SettingRecyclerAdapter.RecyclerViewHolder) {
                ((SettingRecyclerAdapter.RecyclerViewHolder) viewHolder).itemView.setAlpha(alpha);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Listener target of the sync switch. It stores the flag, rebuilds the rows for the new state
     * and rebinds, and the rebind re-arms mSwitchBind.
     */
    private void modifyFlag(boolean value) {
        if (mSwitchBind) {
            mSwitchBind = false;

            mWatchlistResource.setWatchlistSyncBackup(value);

            refreshSyncBackupSetting();

            mSettingRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-null argument replaces the cache and a null one reuses it; with nothing cached it
     * returns at once. Only the layout at mVolumeIndex is shown and bound; for example,
     * mVolumeIndex 1 shows row_basic and hides row_simple and row_advance. mPriceViews is set only
     * by the watchlist style row, so mSettings.get(2) here is the converted-currency row.
     */
    private void refreshPriceView(RelativeLayout[] priceView) {
        if (priceView == null) {
            if (mPriceViews == null) {
                return;
            }

            priceView = mPriceViews;
        } else {
            mPriceViews = priceView;
        }

        for (int i = 0; i < 3; i++) {
            if (priceView[i] != null) {
                priceView[i].setVisibility(i == mVolumeIndex ? View.VISIBLE : View.GONE);

                // View.setForeground on this layout type exists from API 23, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    priceView[i].setForeground(null);
                }

                if (i == mVolumeIndex) {
                    mBindParams[6] = mVolumeIndex;
                    mBindParams[7] = Integer.parseInt(mSettings.get(2).value); // Converted currency preference

                    WatchlistPriceManager.getInstance().bindPriceDetail(priceView[i], mCoinData, mBindParams, true);
                }
            }
        }
    }

    /**
     * watchlist_sync rebuilds the sync page and shows the toast only when the sync follows this
     * page's backup_now. alert_saved refetches the push rows on the notifications page. The base
     * class handler runs afterwards for every event.
     */
    @Override
    protected void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");

        if ("watchlist_sync".equals(event)) {
            if ("sync_backup".equals(mSettingKey)) {
                refreshSyncBackupSetting();

                mSettingRecyclerAdapter.notifyDataSetChanged();

                if (mDoBackup) {
                    Toast.makeText(this, "Succeed!", Toast.LENGTH_LONG).show();

                    mDoBackup = false;
                }
            }
        } else if ("alert_saved".equals(event)) {
            if ("notifications".equals(mSettingKey)) {
                fetchPushConfig();
            }
        }

        super.onNotificationEvent(intent);
    }

    /**
     * The callback replaces mSettings with the two fixed rows followed by the returned settings.
     * The positions onPause posts (3 to 5) therefore depend on the order the server rows come in.
     */
    private void fetchPushConfig() {
        showProgressBar();

        PushSettingUtils.fetchUserPushConfig(getApplicationContext(), settings -> {
            List<Setting> mergeSettings = new ArrayList<>();

            mergeSettings.add(new Setting("", "", true, "", "", false, false));
            mergeSettings.add(new Setting("notification_permission", "permission", false, "permission", "", false, true));

            mergeSettings.addAll(settings);

            mSettings = new ArrayList<>(mergeSettings);

            hideProgressBar();

            mSettingRecyclerAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        // The pop animation is applied right after finish so it plays for this exit.
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_setting_detail;
    }

    public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.RecyclerViewHolder> {
        @Override
        public int getItemCount() {
            // A null list shows an empty page instead of throwing.
            return mSettings == null ? 0 : mSettings.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_row, parent, false);

            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final Setting setting = getItem(position);
            // A recycled switch must not carry the previous row's listener into the bind below.
            holder.settingSwitch.setOnCheckedChangeListener(null);

            // Section rows and normal rows share one layout; each bind method sets every part's
            // visibility, because recycled holders keep the previous row's state.
            if (setting.section) {
                bindSettingSection(holder, setting);
            } else {
                bindSettingRow(holder, setting, getWidth(setting));

                // Shows the check only on the row of the saved language index plus one, the header
                // offset. A missing key selects index 0, the first language at position 1.
                if ("news_language".equals(mSettingKey)) {
                    int language = 0;

                    if (mOthersSetting.containsKey("NEWS_LANGUAGE")) {
                        language = mOthersSetting.get("NEWS_LANGUAGE");
                    }

                    if ((language + 1) == position) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                    }
                }
            }

            // converted_currency writes its value and redraws the preview at once, and onPause
            // saves it. Other switches on the notifications and watchlist pages only write "1"/"0"
            // back for onPause to read. Each listener captures the position given at bind time.
            if (setting.isSwitch) {
                if ("converted_currency".equals(setting.title)) {
                    holder.settingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mSettings.get(position).value = isChecked ? "1" : "0";
                        refreshPriceView(null);
                    });
                } else if ("notifications".equals(mSettingKey) || "watchlist".equals(mSettingKey)) {

                    holder.settingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        try {
                            mSettings.get(position).value = isChecked ? "1" : "0";
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    holder.settingSwitch.setOnCheckedChangeListener(null);
                }
            }

            // Taps on section and switch rows do nothing. A row's url is checked first, and only
            // url-less rows fall through to the page-specific branches.
            holder.settingLayout.setOnClickListener(view -> {
                if (!setting.section && !setting.isSwitch) {
                    if (!TextUtils.isEmpty(setting.url)) {
                        // "news_alert" in the url marks a news topic row. Its action is sent as
                        // the key, its title as the name, and its value is used for the favorite
                        // lookup in NewsResource.
                        if ("news_alert".equals(setting.url)) {
                            Intent intent = new Intent(getApplicationContext(), SetupMediaTagActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("news_key", setting.action);
                            intent.putExtra("news_name", setting.title);
                            intent.putExtra("favorite", NewsResource.getInstance().isFavorite(setting.value));

                            startActivity(intent);
                        } else if ("price_alert".equals(setting.url)) {
                            String alert = setting.value;

                            if (!TextUtils.isEmpty(alert)) {
                                // The row value is a market-alert entry {"configs":[{slug,...}]}.
                                try {
                                    JSONArray configs = new JSONObject(alert).optJSONArray("configs");
                                    String slug = configs == null || configs.length() == 0 ? "" : configs.getJSONObject(0).optString("slug", "");
                                    if (!TextUtils.isEmpty(slug)) {
                                        // Nothing opens when the configs array is missing or empty
                                        // or the first entry has no slug; malformed JSON is also
                                        // ignored.
                                        URLRouter.getInstance().showMarketAlertSetting(slug, false);
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                        } else {
                            // Any other url opens outside the app, as with the official-account
                            // links.
                            URLRouter.getInstance().openExternalUrl(setting.url);
                        }
                    } else if ("news_language".equals(mSettingKey)) {
                        // position - 1 undoes the header offset; for example, tapping position 3
                        // saves language index 2. The page then closes through onBackPressed.
                        mOthersSetting.put("NEWS_LANGUAGE", position - 1);

                        CoinResource.getInstance().setOthersSetting(mOthersSetting);

                        notifyDataSetChanged();
                        onBackPressed();
                    } else if ("time_range".equals(setting.action)) {
                        // The range dialog opens only while the mini chart switch at position 4
                        // holds "1".
                        String mChartOnWatchlist = mSettings.get(4).value;

                        if ("1".equals(mChartOnWatchlist)) {
                            modifyTimeRange(setting);
                        }
                    } else if ("notifications".equalsIgnoreCase(mSettingKey)) {
                        // The permission row opens system notification settings only when
                        // notifications are off; onResume updates the row on return.
                        if (!mNotificationEnabled) {
                            URLRouter.getInstance().showNotificationSetting(SettingDetailActivity.this);
                        }
                    } else if ("advanced".equalsIgnoreCase(mSettingKey)) {
                        // Resets chart image settings and clears the image caches through the
                        // managers. The progress bar is hidden after a fixed 1000 ms posted delay,
                        // not when the clearing finishes.
                        if ("clear_cache".equals(setting.action)) {
                            try {
                                showProgressBar();

                                ChartImageManager.getInstance().settingUpdated();

                                ImageUtils.clearImageCache();

                                CacheManager.getInstance().clearCache();
                                ImageCacheManager.getInstance().clearCache();

                                new Handler().postDelayed(SettingDetailActivity.this::hideProgressBar, 1000);
                            } catch (Exception ignored) {
                            }
                        }
                    } else if ("watchlist".equalsIgnoreCase(mSettingKey)) {
                        if ("sync_backup".equals(setting.action)) {
                            // Opens another instance of this activity with the row title
                            // "sync_backup" as the key, so that instance builds its rows through
                            // refreshSyncBackupSetting.
                            Intent intent = new Intent(getApplicationContext(), SettingDetailActivity.class);
                            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("setting_key", setting.title);

                            URLRouter.getInstance().startActivity(intent);
                        }
                    } else if ("sync_backup".equalsIgnoreCase(mSettingKey)) {
                        // sync_now shows the toast only when syncWatchlist returns true.
                        // backup_now only marks mDoBackup, and the toast waits for the
                        // watchlist_sync event.
                        if ("sync_now".equals(setting.action)) {
                            if (mWatchlistResource != null && mWatchlistResource.syncWatchlist()) {
                                Toast.makeText(SettingDetailActivity.this, "Succeed!", Toast.LENGTH_LONG).show();
                            }
                        } else if ("backup_now".equals(setting.action)) {
                            if (mWatchlistResource != null) {
                                mDoBackup = true;
                                mWatchlistResource.backupWatchlist();
                            }
                        }
                    }
                }
            });

            // The checked state is applied while the switch has no listener (it was cleared at the
            // top of the bind), so binding never calls modifyFlag. Attaching the listener and then
            // arming mSwitchBind lets only a real toggle go through.
            if ("sync_backup".equalsIgnoreCase(mSettingKey) && "sync".equals(setting.action)) {
                holder.settingSwitch.setChecked(mWatchlistResource != null && mWatchlistResource.isWatchlistSyncBackup());
                holder.settingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> modifyFlag(isChecked));

                mSwitchBind = true;
            }
        }

        /**
         * A width of 0 hides the right chevron on rows that do not navigate: language choices,
         * action rows, the permission row and switches. Other rows get 20 sp; at a scaled density
         * of 2.625 that is Math.round(52.5) = 53 px.
         */
        private int getWidth(Setting setting) {
            return "news_language".equals(mSettingKey) || "clear_cache".equals(setting.action) || "time_range".equals(setting.action)
                    || "sync_now".equals(setting.action)  || "backup_now".equals(setting.action)
                    || "permission".equalsIgnoreCase(setting.value)  || setting.isSwitch ? 0 : Math.round(20 * mScaledDensity);
        }

        /**
         * Resets a recycled holder to the plain-row look, then specializes it for the permission,
         * time range, style and price alert cases.
         */
        private void bindSettingRow(RecyclerViewHolder holder, Setting setting, int width) {
            holder.settingSection.setVisibility(View.GONE);
            holder.sectionDivider.setVisibility(View.GONE);

            holder.titleDivider.setVisibility(View.VISIBLE);
            holder.marginDivider.setVisibility(setting.isLast ? View.GONE : View.VISIBLE);

            holder.settingTitleLayout.setVisibility(View.VISIBLE);

            holder.settingStyleLayout.setVisibility(View.GONE);
            holder.settingAlertLayout.setVisibility(View.GONE);

            holder.settingSwitch.setVisibility(setting.isSwitch ? View.VISIBLE: View.GONE);

            holder.angleRight.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams angleLayoutParams = (RelativeLayout.LayoutParams) holder.angleRight.getLayoutParams();

            angleLayoutParams.width = width;
            holder.angleRight.setLayoutParams(angleLayoutParams);

            holder.settingValue.setVisibility(View.VISIBLE);
            holder.settingValue.setText("");

            // The permission row shows mPermission at full opacity, while the time range shows its
            // label dimmed to 0.6.
            if ("permission".equalsIgnoreCase(setting.value)) {
                holder.settingValue.setText(mPermission);

                holder.settingValue.setAlpha(1.0f);
            } else if ("time_range".equals(setting.action)) {
                String value = calcTimeRange(Integer.parseInt(setting.value));

                holder.settingValue.setText(value);

                holder.settingValue.setAlpha(0.6f);
            }

            // A switch is checked only for the exact value "1"; any other value, including "",
            // shows it off.
            if (setting.isSwitch) {
                holder.settingSwitch.setChecked("1".equals(setting.value));
            }

            setTitle(holder, setting);

            if ("style".equals(setting.action)) {
                holder.settingTitleLayout.setVisibility(View.GONE);
                holder.settingStyleLayout.setVisibility(View.VISIBLE);
                holder.settingAlertLayout.setVisibility(View.GONE);

                holder.settingSwitch.setVisibility(View.GONE);
                holder.angleRight.setVisibility(View.GONE);

                holder.settingValue.setVisibility(View.GONE);
            } else if ("price_alert".equals(setting.action)) {
                holder.settingTitleLayout.setVisibility(View.GONE);
                holder.settingStyleLayout.setVisibility(View.GONE);
                holder.settingAlertLayout.setVisibility(View.VISIBLE);

                holder.settingSwitch.setVisibility(View.GONE);
                holder.angleRight.setVisibility(View.GONE);

                holder.settingValue.setVisibility(View.GONE);
            }

            // With style 2 selected, the chart rows are greyed and their switch is locked off,
            // matched by title. The else branch restores clickability and opacity that a recycled
            // holder may still carry.
            if (mVolumeIndex == 2 && (("chart_on_watchlist".equals(setting.title)) || ("time_range".equals(setting.title)))) {
                if (setting.isSwitch) {
                    holder.settingSwitch.setClickable(false);
                    holder.settingSwitch.setChecked(false);
                }

                holder.itemView.setAlpha(0.5f);
            } else {
                holder.settingSwitch.setClickable(true);
                holder.itemView.setAlpha(1.0f);
            }
        }

        /**
         * Three layouts share one holder. The style row fills its own titles and sets up the
         * segmented control. The price alert row binds a coin preview and an alert summary. Every
         * other row uses the plain title and optional subtitle.
         */
        private void setTitle(RecyclerViewHolder holder, Setting setting) {
            String title = StringUtils.getTextBySettingTitle(getApplicationContext(), setting.title);
            String subTitle = StringUtils.getTextBySettingSubTitle(getApplicationContext(), setting.title);

            if ("style".equals(setting.action)) {
                TextView styleSettingTitle = holder.settingStyleLayout.findViewById(R.id.style_setting_title);
                TextView styleSettingSubTitle = holder.settingStyleLayout.findViewById(R.id.style_setting_sub_title);

                if (styleSettingTitle != null) {
                    styleSettingTitle.setText(title);
                }

                if (styleSettingSubTitle != null) {
                    styleSettingSubTitle.setText(subTitle);
                }

                setupWatchlistStyle(holder);
            } else if ("price_alert".equals(setting.action)) {
                RelativeLayout priceView = holder.itemView.findViewById(R.id.row_alert_simple);

                if (priceView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        priceView.setForeground(null);
                    }

                    CoinResource coinResource = CoinResource.getInstance();

                    // Slot 6 is fixed at 0, so alert rows always bind with style index 0, whatever
                    // the watchlist style is.
                    int[] params = new int[] { 0, 0, coinResource.getRiseColor(), coinResource.getFallColor(),
                            coinResource.getTriangleRiseResId(), coinResource.getTriangleFallResId(), 0,
                            coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY") };

                    WatchlistPriceManager.getInstance().bindPriceDetail(priceView, setting.coinData, params, true);

                    List<String> alertList = new ArrayList<>();

                    RelativeLayout alertDescriptionLayout = holder.itemView.findViewById(R.id.alert_description);

                    if (alertDescriptionLayout != null) {
                        int fixWidth = PushSettingUtils.calcAlertDescription(getApplicationContext(), mPaint, setting.value, alertList);

                        if (alertList.size() > 0) {
                            StringBuilder alertTitle = new StringBuilder();
                            StringBuilder alertDetail = new StringBuilder();

                            // Entries alternate title and detail. For example, [A, 1, B, 2]
                            // becomes the title column "A\nB" and the detail column "1\nB"'s
                            // partner "2", that is "1\n2". A trailing odd entry adds its title,
                            // and the missing detail is dropped by the catch.
                            for (int i = 0; i < alertList.size(); i += 2) {
                                try {
                                    if (alertTitle.length() != 0) {
                                        alertTitle.append("\n");
                                    }

                                    alertTitle.append(alertList.get(i));

                                    if (alertDetail.length() != 0) {
                                        alertDetail.append("\n");
                                    }

                                    alertDetail.append(alertList.get(i + 1));
                                } catch (Exception ignored) {
                                }
                            }

                            TextView alertTitleTextView = alertDescriptionLayout.findViewById(R.id.alert_title);
                            ViewGroup.LayoutParams layoutParams = alertTitleTextView.getLayoutParams();

                            // Fixing the title column to the widest measured title keeps the
                            // detail column aligned across lines.
                            layoutParams.width = fixWidth;

                            alertTitleTextView.setLayoutParams(layoutParams);

                            alertTitleTextView.setText(alertTitle.toString());

                            TextView alertDetailTextView = alertDescriptionLayout.findViewById(R.id.alert_detail);

                            alertDetailTextView.setText(alertDetail.toString());

                            alertDescriptionLayout.setVisibility(View.VISIBLE);
                        } else {
                            alertDescriptionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.settingTitle.setText(StringUtils.getTextBySettingTitle(getApplicationContext(), setting.title));

                if (TextUtils.isEmpty(subTitle)) {
                    holder.settingSubTitle.setText("");
                    holder.settingSubTitle.setVisibility(View.GONE);
                } else {
                    holder.settingSubTitle.setText(subTitle);
                    holder.settingSubTitle.setVisibility(View.VISIBLE);
                }

                // Action rows (clear cache, sync now, backup now) are centered like buttons; the
                // others start-align.
                if ("clear_cache".equals(setting.action) || "sync_now".equals(setting.action) || "backup_now".equals(setting.action)) {
                    holder.settingTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                } else {
                    holder.settingTitle.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                }
            }
        }

        /**
         * Builds the segmented control once per holder and keeps it in the holder, so rebinding
         * only restores the selection and redraws the preview. Selecting a segment updates
         * mVolumeIndex, adjusts the chart rows and refetches the price, which redraws the preview.
         */
        private void setupWatchlistStyle(RecyclerViewHolder holder) {
            if (holder.segmentedControl == null) {
                SegmentedControl<String> segmentedControl = new SegmentedControl<>(SettingDetailActivity.this.getApplicationContext());

                ViewGroup viewGroup = holder.itemView.findViewById(R.id.style_segmented_control_layout);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                viewGroup.addView(segmentedControl, layoutParams);

                segmentedControl.setSelectedStrokeColor(mPrimaryColor);
                segmentedControl.setUnSelectedStrokeColor(mPrimaryColor);

                segmentedControl.setSelectedBackgroundColor(mPrimaryColor);
                segmentedControl.setUnSelectedBackgroundColor(Color.WHITE);

                segmentedControl.setSelectedTextColor(Color.WHITE);
                segmentedControl.setUnSelectedTextColor(mPrimaryColor);

                // Adding 0.5 before Math.round pushes sizes up; for example, 13 at density 2.0
                // gives Math.round(26.5) = 27 px.
                segmentedControl.setTextSize(Math.round(13 * mScaledDensity + 0.5f));

                segmentedControl.setRadius(Math.round(4 * mScaledDensity + 0.5f));
                segmentedControl.setStrokeWidth(Math.round(0.6f * mScaledDensity + 0.5f));
                segmentedControl.setTextVerticalPadding(Math.round(4.5f * mScaledDensity + 0.5f));

                segmentedControl.setColumnCount(3);
                segmentedControl.setDistributeEvenly(true);

                segmentedControl.addSegments(mSegments);

                segmentedControl.addOnSegmentSelectListener((viewHolder, isSelected, isReselected) -> {
                    int temp = mVolumeIndex;

                    mVolumeIndex = viewHolder.getAbsolutePosition();

                    // hide is true only when moving from style 2 to style 1. For example, temp 2
                    // and new index 1 pass (true, true), which turns the mini chart back on.
                    modifyMiniChartSetting(mVolumeIndex != 2, temp == 2 && mVolumeIndex == 1);

                    fetchCoinPrice();
                });

                holder.segmentedControl = segmentedControl;
            }

            holder.segmentedControl.setSelectedSegment(mVolumeIndex);

            // Caches this holder's three preview layouts so later price responses can redraw them.
            refreshPriceView(holder.priceViews);

            holder.segmentedControl.notifyConfigIsChanged();
        }

        /**
         * A section with an empty title gets height 0 and acts as a spacer. isLast swaps the
         * margins (20 sp below and 8 above, instead of 20 above and 8 below) and the gravity. A
         * non-empty value is shown as the text in place of the looked-up title, which is how
         * backup_desc shows the last backup time.
         */
        private void bindSettingSection(RecyclerViewHolder holder, Setting setting) {
            holder.settingSection.setVisibility(View.VISIBLE);
            holder.sectionDivider.setVisibility(View.VISIBLE);

            if (setting.isLast) {
                if (TextUtils.isEmpty(setting.title)) {
                    holder.sectionDivider.setVisibility(View.GONE);
                } else {
                    boolean backupEnabled = mWatchlistResource != null && mWatchlistResource.isWatchlistSyncBackup();

                    if (!backupEnabled) {
                        holder.sectionDivider.setVisibility(View.GONE);
                    }
                }
            }

            holder.settingTitleLayout.setVisibility(View.GONE);
            holder.settingStyleLayout.setVisibility(View.GONE);
            holder.settingAlertLayout.setVisibility(View.GONE);

            holder.titleDivider.setVisibility(View.GONE);
            holder.marginDivider.setVisibility(View.GONE);

            holder.settingSwitch.setVisibility(View.GONE);
            holder.angleRight.setVisibility(View.GONE);

            holder.settingValue.setVisibility(View.GONE);

            RelativeLayout.LayoutParams sectionLayoutParams = (RelativeLayout.LayoutParams) holder.settingSection.getLayoutParams();

            sectionLayoutParams.height = TextUtils.isEmpty(setting.title) ? 0 : Math.round(32 * mScaledDensity);

            if (setting.isLast) {
                sectionLayoutParams.bottomMargin = Math.round(20 * mScaledDensity);
                sectionLayoutParams.topMargin = Math.round(8 * mScaledDensity);

                holder.settingSection.setGravity(Gravity.TOP);
            } else {
                sectionLayoutParams.topMargin = Math.round(20 * mScaledDensity);
                sectionLayoutParams.bottomMargin = Math.round(8 * mScaledDensity);

                holder.settingSection.setGravity(Gravity.BOTTOM);
            }

            holder.settingSection.setLayoutParams(sectionLayoutParams);

            if (TextUtils.isEmpty(setting.value)) {
                holder.settingSection.setText(StringUtils.getTextBySettingTitle(getApplicationContext(), setting.title));
            } else {
                holder.settingSection.setText(setting.value);
            }
        }

        /**
         * Parses the row's current index, builds the three-item dialog on first use, then
         * highlights the current index and shows it. Choosing the same item only closes the
         * dialog. Choosing another one updates mRangeIndex and the row value and rebinds the list.
         */
        private void modifyTimeRange(final Setting setting) {
            mRangeIndex = Integer.parseInt(setting.value);

            if (mSelector == null) {
                String[] strings = new String[3];

                for (int i = 0; i < 3; i++) {
                    strings[i] = calcTimeRange(i);
                }

                final Context context = getApplicationContext();

                // Dialog title padding of 16 sp converted to pixels.
                int indent = Math.round(16 * getResources().getDisplayMetrics().scaledDensity);

                AlertDialog.Builder dialog = new AlertDialog.Builder(SettingDetailActivity.this);

                TextView titleView = new TextView(context);

                titleView.setText(R.string.coinjinja_selector);
                titleView.setTextSize(18);
                titleView.setPadding(indent, indent, indent, 0);
                titleView.setTextColor(Color.BLACK);

                ResourcesUtils.setTextAppearance(titleView, context, R.style.roboto_medium_textview);

                dialog.setCustomTitle(titleView);

                mSelectorAdapter = new SelectorAdapter(context, R.layout.item_selector_row);

                mSelectorAdapter.addAll(strings);

                dialog.setAdapter(mSelectorAdapter, null);

                mSelector = dialog.create();

                ListView listView = mSelector.getListView();

                listView.setOnItemClickListener((parent, v, position, id) -> {
                    if (position != mRangeIndex) {
                        mRangeIndex = position;

                        setting.value = String.valueOf(position);

                        notifyDataSetChanged();
                    }

                    mSelectorAdapter.notifyDataSetChanged();

                    mSelector.dismiss();
                });

                listView.setDivider(ContextCompat.getDrawable(context, R.drawable.alert_setup_divider));
            }

            mSelectorAdapter.setSelectedIndex(mRangeIndex);

            mSelector.show();
        }

        /**
         * Expects {"success":true,"data":{...}}. Every key in CoinData.COIN_ALERTS that has a
         * string resource widens fixWidth, enabled or not. Enabled keys with a finite
         * "<key>_value" add a title and formatted value pair, with "%" appended when the key
         * contains "percent". A missing value reads as NaN and is skipped. Returns the widest
         * title in pixels, or 0 if parsing fails.
         */
        private int calcAlertDescription(Context context, String alert, List<String> list) {
            int fixWidth = 0;

            try {
                JSONObject json = new JSONObject(alert);

                if (json.optBoolean("success", false) && json.has("data")) {
                    JSONObject jsonAlert = json.optJSONObject("data");

                    Resources resources = context.getResources();
                    String name = context.getPackageName();

                    for (String alertKey : CoinData.COIN_ALERTS) {
                        int id = resources.getIdentifier("coinjinja_alert_" + alertKey, "string", name);

                        if (id > 0) {
                            String title = context.getString(id, "");

                            int width = calcTextWidth(title);

                            if (width > fixWidth) {
                                fixWidth = width;
                            }

                            double value = jsonAlert.optDouble(alertKey + "_value");
                            boolean selected = jsonAlert.optBoolean(alertKey + "_enabled", false);

                            if (selected && !Double.isNaN(value) && !Double.isInfinite(value) && !TextUtils.isEmpty(title)) {
                                list.add(title);
                                list.add(StringUtils.formatCurrency(value, 8) + (alertKey.contains("percent") ? "%": ""));
                            }
                        }
                    }
                }
            } catch (JSONException ignored) {
            }

            return fixWidth;
        }

        /**
         * Adds an 8% margin to the measured width with integer math; for example, 201 px becomes
         * 201 * 108 / 100 = 217.
         */
        private int calcTextWidth(String text) {
            Rect bounds = new Rect();
            mPaint.getTextBounds(text, 0, text.length(), bounds);

            return bounds.width() * 108 / 100;
        }

        private Setting getItem(int position) {
            return mSettings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, which matches setHasStableIds(true) in showSettings.
            return position;
        }

        /**
         * Holds the views of one row layout. priceViews is ordered simple, basic, advanced to
         * match mVolumeIndex. segmentedControl stays null until setupWatchlistStyle first runs for
         * this holder.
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
            ImageView angleRight;

            View checkIcon;

            RelativeLayout[] priceViews;
            SegmentedControl segmentedControl;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                settingLayout = itemView.findViewById(R.id.setting_layout);
                settingTitleLayout = itemView.findViewById(R.id.setting_title_layout);
                settingStyleLayout = itemView.findViewById(R.id.setting_style_layout);
                settingAlertLayout = itemView.findViewById(R.id.setting_alert_layout);

                settingTitle = itemView.findViewById(R.id.setting_title);
                settingSubTitle = itemView.findViewById(R.id.setting_sub_title);

                settingSection = itemView.findViewById(R.id.setting_section);

                titleDivider = itemView.findViewById(R.id.setting_title_divider);
                marginDivider = itemView.findViewById(R.id.setting_divider_margin);
                sectionDivider = itemView.findViewById(R.id.setting_section_divider);

                settingValue = itemView.findViewById(R.id.setting_value);

                settingSwitch = itemView.findViewById(R.id.setting_switch);
                angleRight = itemView.findViewById(R.id.setting_angle_right);

                checkIcon = itemView.findViewById(R.id.checked_icon);

                priceViews = new RelativeLayout[3];

                priceViews[0] = itemView.findViewById(R.id.row_simple);
                priceViews[1] = itemView.findViewById(R.id.row_basic);
                priceViews[2] = itemView.findViewById(R.id.row_advance);
            }
        }
    }
}
