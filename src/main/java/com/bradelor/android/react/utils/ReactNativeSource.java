/*
 * Keeps one process-wide object that stores account secrets in encrypted preferences, tracks a
 * stack of React Native view tags for each tab, manages the downloadable React Native bundle
 * version, and serves remote flags and settings to the JS side. setContext must run first, because
 * it builds the preferences, the optional Firebase remote config and the files directory that most
 * other methods read. Getters pass empty values through fixedString, which copies them from a
 * preference opened with an older salt. Bundle updates run checkRNUpdate first, which stores
 * mRemoteRNVersion, and then downloadBundle, which saves the archive and records the version and
 * folder that getRNVersion and getRNFolder read. Server flags arrive through fetchCoinmarketConfig
 * into fields that getSettings and the should* methods report.
 */
package com.bradelor.android.react.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.PerformanceUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.securepreferences.SecurePreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeSource {

    /**
     * Created eagerly when the class loads. The constructor sets only the bundle map and three
     * flags, so preferences, context and tag maps stay null until setContext runs.
     */
    private static ReactNativeSource instance = new ReactNativeSource();

    public static ReactNativeSource getInstance() {return instance;}

    /**
     * mShowSubscription is not set here, so it stays false until fetchCoinmarketConfig or
     * setShowSubscription sets it.
     */
    private ReactNativeSource() {
        mBundleData = new HashMap<>();
        mAirdropqEnabled = false;
        mShowAccountEntry = false;
        mMiningTrade = false;
    }

    /**
     * One-shot hand-off store: getBundleData removes an entry as it returns it.
     */
    private HashMap<String, Bundle> mBundleData;
    private SecurePreferences mPreference;
    /**
     * Non-null only when an older salt differs from the current one. fixedString reads it to
     * recover values the current salt cannot find.
     */
    private SecurePreferences mFallbackPreference;
    /**
     * Stays null when Google Play Services is unavailable, and every remote-config method checks
     * for that.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private File mFilesDir;
    private Context mContext;
    /**
     * Maps a tab name to its stack of React tags stored as strings, with the newest pushed tag at
     * the end of the list.
     */
    private HashMap<String, List<String>> mReactTags;
    private List<String> mAdItemTags;
    private String mTabName;
    private String mRNVersion;
    /**
     * Set by hasNewVersion only when the server offers a version that passes both version checks,
     * and reset to null otherwise. downloadBundle and hasDownloaded read it.
     */
    private String mRemoteRNVersion;
    private String mLoadedRNVersion;
    private String mAppConfiguration;
    private boolean mAirdropqEnabled;
    private boolean mShowSubscription;
    private boolean mShowAccountEntry;
    private boolean mMiningTrade;

    private static final String ACCOUNT_PREFERENCE_FILE = "my_account_prefs.xml";
    private final String KEY_TOKEN = "token";
    private final String KEY_AREA_CODE = "area_code";
    private final String KEY_CRED = "wallet.cred";
    /**
     * Format pattern: genTradeSecretKey fills %s, so sid "abc" gives "trade_secret_abc".
     */
    private final String KEY_TRADE_SECRET = "trade_secret_%s";
    private final String KEY_LAST_SHOWN = "last_shown";
    private final String KEY_SHOW_KLINES = "show_klines";
    private final String KEY_LINE_CHART_TIME_INTERVAL = "line_chart_time_interval";
    private final String KEY_KLINES_CHART_TIME_INTERVAL = "klines_chart_time_interval";
    private final String KEY_KLINES_CHART_SUB_INDEX = "klines_chart_sub_index";
    private final String KEY_REACT_NATIVE_VERSION = "rn_version";
    private final String KEY_REACT_NATIVE_FOLDER = "rn_folder";
    /**
     * Lists both cases because the locale values are compared with contains, which matches case
     * exactly.
     */
    private final List<String> AIRDROP_TARGET_LANGUAGES = Arrays.asList("JA", "KO", "EN", "ja", "ko", "en");
    private final List<String> AIRDROP_TARGET_REGIONS = Arrays.asList("JP", "KR", "jp", "kr");

    /**
     * Must be called before any preference, tag or remote-config method, because they all use
     * fields that are first assigned here.
     */
    public void setContext(Context context, String salt) {
        mContext = context;
        // setup FirebaseRemoteConfig
        if (PerformanceUtils.isGooglePlayServicesAvailable()) {
            // Initializes the default Firebase app only if none exists yet, so a second call does
            // not initialize it twice.
            if (FirebaseApp.getApps(context).size() == 0) {
                FirebaseApp.initializeApp(context);
            }
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Fetched values are cached for at least 3600 seconds (one hour) before
            // fetchAndActivate goes back to the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        }

        mFilesDir = mContext.getFilesDir();
        mTabName = "";
        mReactTags = new HashMap<>();
        mAdItemTags = new ArrayList<>();

        // setup preference
        mPreference = new SecurePreferences(context, "", salt, ACCOUNT_PREFERENCE_FILE, 10000);
        // When a different non-empty old salt exists, the same file is also opened with that salt
        // as a fallback, so entries written under it can still be recovered.
        String oldSalt = StringUtils.getOldSalt(mContext);
        if (!TextUtils.isEmpty(oldSalt) && !oldSalt.equals(salt)) {
            mFallbackPreference = new SecurePreferences(context, "", oldSalt, ACCOUNT_PREFERENCE_FILE, 10000);
            LogUtils.info("unknown_secure", "oldSalt found", null);
        } else {
            LogUtils.info("unknown_secure", "skip", null);
        }

        // clean old bundle files from react-native
        RNFileUtils.deleteOldFiles(mFilesDir);

        // set token for APIClient
        APIClient.setJWTToken(getToken());
    }

    public void setCurrentTab(String tabName) {
        mTabName = tabName;
    }

    /**
     * Zero tags are ignored and each tag is stored only once. For example, adding 5 twice leaves
     * one entry "5".
     */
    public void addAdItemTag(int reactTag) {
        if (reactTag != 0) {
            String strTag = String.valueOf(reactTag);
            if (!mAdItemTags.contains(strTag)) {
                mAdItemTags.add(strTag);
            }
        }
    }

    public List<String> getAdItemTags() {
        return mAdItemTags;
    }

    /**
     * Pushes onto the current tab's stack. Nothing happens when no tab is set, and duplicate tags
     * are not filtered.
     */
    public void addReactTag(int reactTag) {
        if (TextUtils.isEmpty(mTabName)) { return; }
        List<String> tags;
        if (mReactTags.containsKey(mTabName)) {
            tags = mReactTags.get(mTabName);
        } else {
            tags = new ArrayList<>();
        }
        tags.add(String.valueOf(reactTag));
        mReactTags.put(mTabName, tags);
    }

    /**
     * Removes only the first occurrence of the tag from the current tab's stack. An unknown tab or
     * tag leaves the stack unchanged.
     */
    public void popReactTag(int reactTag) {
        if (TextUtils.isEmpty(mTabName)) { return; }
        if (mReactTags.containsKey(mTabName)) {
            List<String> tags = mReactTags.get(mTabName);
            int idx = tags.indexOf(String.valueOf(reactTag));
            if (idx >= 0) {
                tags.remove(idx);
            }
            mReactTags.put(mTabName, tags);
        }
    }

    /**
     * Pops every tag from step positions below reactTag up to the top and returns them top-first.
     * Example: stack [a,b,c,d], reactTag at index 2, step 1 gives toPop 1, so the result is
     * [d,c,b] and [a] is left. If the tag is missing, the whole stack is returned and cleared.
     */
    public List<String> popStackByStep(int reactTag, int step) {
        String caller = mTabName;
        List<String> resultTags = new ArrayList<>();
        if (TextUtils.isEmpty(caller)) { return resultTags; }
        if (mReactTags.containsKey(caller)) {
            List<String> tags = mReactTags.get(caller);
            int idx = tags.indexOf(String.valueOf(reactTag));
            if (idx >= 0) {
                // A toPop of zero or below removes every entry, because every index then meets i
                // >= toPop.
                int toPop = idx - step;
                // The loop walks from the top down, so removing index i does not shift the indices
                // still to be visited.
                for (int i = tags.size()-1; i >= 0; i--) {
                    if (i >= toPop) {
                        resultTags.add(tags.get(i));
                        tags.remove(i);
                    }
                }
            } else {
                resultTags = new ArrayList<>(tags);
                tags.clear();
            }
            mReactTags.put(caller, tags);
        }
        return resultTags;
    }

    /**
     * True when nothing sits above reactTag in the caller's stack. It is also true when no caller
     * resolves or the tab has no stack. When the tag is absent, the result is true only if the
     * stack is empty.
     */
    public boolean isTopPage(int reactTag, String tabCaller) {
        // An empty tabCaller falls back to the current tab.
        String caller = TextUtils.isEmpty(tabCaller) ? this.mTabName : tabCaller;
        List<String> resultTags = new ArrayList<>();
        if (TextUtils.isEmpty(caller)) { return true; }
        if (mReactTags.containsKey(caller)) {
            List<String> tags = mReactTags.get(caller);
            int idx = tags.indexOf(String.valueOf(reactTag));
            if (idx >= 0) {
                for (int i = tags.size()-1; i >= 0; i--) {
                    if (i > idx) {
                        resultTags.add(tags.get(i));
                    }
                }
            } else {
                resultTags = new ArrayList<>(tags);
            }
        }
        return resultTags == null || resultTags.size() == 0;
    }

    /**
     * Pops every tag above reactTag but keeps reactTag itself. Example: [a,b,c,d] with target b
     * returns [d,c] and leaves [a,b]. A missing tag returns and clears the whole stack.
     */
    public List<String> popToPage(int reactTag, String tabCaller) {
        String caller = tabCaller;
        List<String> resultTags = new ArrayList<>();
        if (TextUtils.isEmpty(caller)) {
            caller = mTabName;
        }
        if (TextUtils.isEmpty(caller)) { return resultTags; }
        if (mReactTags.containsKey(caller)) {
            List<String> tags = mReactTags.get(caller);
            int idx = tags.indexOf(String.valueOf(reactTag));
            if (idx >= 0) {
                for (int i = tags.size()-1; i >= 0; i--) {
                    if (i > idx) {
                        resultTags.add(tags.get(i));
                        tags.remove(i);
                    }
                }
            } else {
                resultTags = new ArrayList<>(tags);
                tags.clear();
            }
            mReactTags.put(caller, tags);
        }
        return resultTags;
    }

    /**
     * The old token is read before the write, so the code can tell a login (empty to non-empty)
     * from a logout (non-empty to empty). Only those two changes clear or refetch watchlist and
     * user data and send the notifications. Replacing one non-empty token with another only stores
     * it.
     */
    public void setToken(String token) {
        String oldToken = getToken();
        if (TextUtils.isEmpty(token)) {
            mPreference.edit().remove(KEY_TOKEN).apply();
            if (!TextUtils.isEmpty(oldToken)) {
                WatchlistResource.getInstance().clearLastBackupJson();
                RNUserSource.getInstance().clearUserInfo();
                NotificationManager.sendNotification(mContext, "rn_token_modified");
                NotificationManager.sendNotification(mContext, "alert_saved");
            }
        } else {
            mPreference.edit().putString(KEY_TOKEN, token).apply();
            if (TextUtils.isEmpty(oldToken)) {
                WatchlistResource.getInstance().fetchLastBackupJson();
                RNUserSource.getInstance().fetchUserInfo();
                NotificationManager.sendNotification(mContext, "rn_token_modified");
                NotificationManager.sendNotification(mContext, "alert_saved");
            }
        }
    }

    /**
     * When the current-salt value is empty and a fallback preference exists, the fallback value is
     * used and written back under the current salt. Later reads then find it directly.
     */
    private String fixedString(String key, String inValue) {
        String outValue = inValue;
        if (mFallbackPreference != null && TextUtils.isEmpty(outValue)) {
            String fallbackValue = mFallbackPreference.getString(key, "");
            if (!TextUtils.isEmpty(fallbackValue)) {
                outValue = fallbackValue;
                LogUtils.info("unknown_secure", "fixed: " + key, null);
                mPreference.edit().putString(key, outValue).apply();
            }
        }
        return outValue;
    }

    public String getToken() {
        return fixedString(KEY_TOKEN, mPreference.getString(KEY_TOKEN, ""));
    }

    /**
     * The key is built from the trade-secret pattern plus the uid, giving
     * "trade_secret_wallet.cred_" followed by the uid. An empty secret deletes the entry.
     */
    public void setWalletSecret(String uid, String secret) {
        String key = genTradeSecretKey(KEY_CRED);
        if (TextUtils.isEmpty(secret)) {
            mPreference.edit().remove(key + "_" + uid).apply();
        } else {
            mPreference.edit().putString(key + "_" + uid, secret).apply();
        }
    }

    public String getWalletSecret(String uid) {
        String key = genTradeSecretKey(KEY_CRED);
        String fullKey = key + "_" + uid;
        // Migration step: a secret stored under the bare key without a uid suffix moves to this
        // uid's key. The first uid to ask for it receives it.
        String localSecret = mPreference.getString(key, "");
        if (!TextUtils.isEmpty(localSecret)) {
            mPreference.edit().remove(key).apply();
            mPreference.edit().putString(fullKey, localSecret).apply();
            LogUtils.info("WALLET_SECRET", "migrate local secret key", null);
        }

        return fixedString(key + "_" + uid, mPreference.getString(fullKey, ""));
    }

    public void setTradeSecret(String sid, String secret) {
        String key = genTradeSecretKey(sid);
        if (TextUtils.isEmpty(secret)) {
            mPreference.edit().remove(key).apply();
        } else {
            mPreference.edit().putString(key, secret).apply();
        }
    }

    public String getTradeSecret(String sid) {
        String key = genTradeSecretKey(sid);
        return fixedString(key, mPreference.getString(key, ""));
    }

    private String genTradeSecretKey(String sid) {
        return String.format(KEY_TRADE_SECRET, sid);
    }

    public void setAreaCode(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            mPreference.edit().remove(KEY_AREA_CODE).apply();
        } else {
            mPreference.edit().putString(KEY_AREA_CODE, areaCode).apply();
        }
    }

    private String getAreaCode() {
        return fixedString(KEY_AREA_CODE, mPreference.getString(KEY_AREA_CODE, ""));
    }

    public void setLastShown(String locaseAlpha2) {
        if (TextUtils.isEmpty(locaseAlpha2)) {
            mPreference.edit().remove(KEY_LAST_SHOWN).apply();
        } else {
            mPreference.edit().putString(KEY_LAST_SHOWN, locaseAlpha2).apply();
        }
    }

    public String getLastShown() {
        return mPreference.getString(KEY_LAST_SHOWN, "");
    }

    public void setShowKlines(boolean showKlines) {
        mPreference.edit().putBoolean(KEY_SHOW_KLINES, showKlines).apply();
    }
    public boolean getShowKlines() {
        return mPreference.getBoolean(KEY_SHOW_KLINES, true);
    }

    /**
     * Null is stored as an empty string, so the getter's "" default and an explicit null read the
     * same.
     */
    public void setLineChartTimeInterval(String lineChartTimeInterval) {
        String fullKey = KEY_LINE_CHART_TIME_INTERVAL;
        String oldValue = lineChartTimeInterval;
        String newValue = "";
        if (oldValue != null) {
            newValue = oldValue;
        }
        mPreference.edit().putString(fullKey, newValue).apply();
    }
    public String getLineChartTimeInterval() {
        return mPreference.getString(KEY_LINE_CHART_TIME_INTERVAL, "");
    }

    public void setKlinesChartTimeInterval(String klinesChartTimeInterval) {
        String fullKey = KEY_KLINES_CHART_TIME_INTERVAL;
        String oldValue = klinesChartTimeInterval;
        String newValue = "";
        if (oldValue != null) {
            newValue = oldValue;
        }
        mPreference.edit().putString(fullKey, newValue).apply();
    }
    public String getKlinesChartTimeInterval() {
        return mPreference.getString(KEY_KLINES_CHART_TIME_INTERVAL, "");
    }

    /**
     * The sub index is appended straight to the key, so subIndex 2 uses "klines_chart_sub_index2".
     * The position is stored as text.
     */
    public void setKlinesChartPositionBySubIndex(int subIndex, int position) {
        mPreference.edit().putString(KEY_KLINES_CHART_SUB_INDEX + subIndex, String.valueOf(position)).apply();
    }
    public int getKlinesChartPositionBySubIndex(int subIndex) {
        int result = 0;
        // A missing entry defaults to "0". Text that does not parse also gives 0, because the
        // exception is swallowed.
        String idxValue = mPreference.getString(KEY_KLINES_CHART_SUB_INDEX + subIndex, "0");
        try {
            result = Integer.parseInt(idxValue);
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Sets mShowSubscription to true, then applies any cached config before the request. The
     * handler always receives onSuccess(0, "") on error status, empty body, failure or success, so
     * it only signals completion.
     */
    public void fetchCoinmarketConfig(final APIClientResponseHandler handler) {
        mShowSubscription = true;
        readWriteCoinmarketConfigCache(null);
        APIClient.signatureRequest("/api/config/coinmarket-and", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (statusCode >= 400 || TextUtils.isEmpty(response)) {
                    if (handler != null) { handler.onSuccess(0, ""); }
                    return;
                }
                // Only a usable response is parsed and cached. The notification tells listeners to
                // reread settings.
                readWriteCoinmarketConfigCache(response);
                NotificationManager.sendNotification(mContext, "react_setting_updated");
                if (handler != null) { handler.onSuccess(0, ""); }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
                if (handler != null) { handler.onSuccess(0, ""); }
            }
        });
    }

    /**
     * Null or empty input reloads flags from the cache. Non-empty input is parsed and, only if it
     * has success true and a data object, written to the cache with Integer.MAX_VALUE as its
     * lifetime argument. Malformed JSON leaves the flags unchanged.
     */
    private void readWriteCoinmarketConfigCache(String newCache) {
        boolean isUpdate = !TextUtils.isEmpty(newCache);
        String cachedMemo = newCache;
        if (!isUpdate) {
            cachedMemo = CacheManager.getInstance().get("coinmarket_config_and");
            if (TextUtils.isEmpty(cachedMemo)) {
                return;
            }
        }

        long versionCode = 0;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.mContext.getPackageName(), 0);
            // If the package lookup fails, versionCode stays 0, so the subscription check below
            // gives true unless the server value is negative.
            versionCode = PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(cachedMemo);
            boolean success = jsonObject.optBoolean("success", false);
            if (success && jsonObject.has("data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                mAirdropqEnabled = dataJson.optInt("airdropq-enabled", 0) > 0;
                mShowAccountEntry = dataJson.optInt("show-account-entry", 0) > 0;
                mMiningTrade = dataJson.optInt("mining-trade", 0) > 0;
                // Subscription shows only while the app's version code is at or below the server
                // threshold. For example, threshold 118 shows it for version 118 and hides it for
                // 120.
                mShowSubscription = versionCode > dataJson.optInt("subscription-enabled-version", 0) ? false : true;

                if (isUpdate) {
                    CacheManager.getInstance().put("coinmarket_config_and", cachedMemo, Integer.MAX_VALUE);
                }
            }
        } catch (JSONException e) {
            // do Nothing
        }
    }

    public void setShowSubscription(boolean boolValue) {
        mShowSubscription = boolValue;
        NotificationManager.sendNotification(mContext, "react_setting_updated");
    }

    /**
     * Without remote config the listener is called at once with null in place of a task, so it
     * must handle a null argument.
     */
    public void fetchRemoteConfig(OnCompleteListener<Boolean> listener) {
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(listener);
        } else {
            if (listener != null) { listener.onComplete(null); }
        }
    }

    /**
     * Activates any fetched values, then copies every key (the empty prefix matches all) into a
     * map for the JS side. Exceptions are swallowed, so the map may be empty or partial.
     */
    public WritableNativeMap resolveRemoteConfig() {
        WritableNativeMap writableMap = new WritableNativeMap();
        if (mFirebaseRemoteConfig != null) {
            try {
                mFirebaseRemoteConfig.activate();
                Set<String> keySet = mFirebaseRemoteConfig.getKeysByPrefix("");
                for (String key : keySet) {
                    String value = mFirebaseRemoteConfig.getString(key);
                    if (value != null) {
                        writableMap.putString(key, value);
                    }
                }
            } catch (Exception ex) {}
        }

        return writableMap;
    }

    /**
     * Returns "" when remote config is missing or reading it throws.
     */
    public String getRemoteConfigByKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            try {
                mFirebaseRemoteConfig.activate();
                return mFirebaseRemoteConfig.getString(key);
            } catch (Exception e) {}
            return "";
        } else {
            return "";
        }
    }

    /**
     * Skipped entirely when isTestFlight() is true. With no handler, a confirmed new version is
     * downloaded right away. Otherwise the caller decides whether to call downloadBundle, which
     * relies on the mRemoteRNVersion set here.
     */
    public void checkRNUpdate(final RNUpdateHandler handler, String localRnVersion) {
        if (isTestFlight()) {
            if (handler != null) { handler.updateResult(false); }
            return;
        }
        mRemoteRNVersion = null;
        APIClient.signatureRequest("/api/config/rn", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Short-circuit order matters: hasNewVersion only runs, and only updates
                // mRemoteRNVersion, when the status is below 400 and the body is non-empty.
                boolean hasNewVersion = statusCode < 400 && !TextUtils.isEmpty(response) && hasNewVersion(response, localRnVersion);
                if (handler != null) {
                    handler.updateResult(hasNewVersion);
                } else {
                    if (hasNewVersion) { // if no handler, download the latest package
                        ReactNativeSource.this.downloadBundle(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
                if (handler != null) { handler.updateResult(false); }
            }
        });
    }

    /**
     * Stores the server version, then keeps it only if compareRnVersion and isSameMajor both hold
     * against the local version. An empty localRnVersion means the one from getRNVersion. Every
     * other path, including malformed JSON, clears mRemoteRNVersion to null.
     */
    private boolean hasNewVersion(String response, String localRnVersion) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.optBoolean("success", false);
            if (success && jsonObject.has("data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                mRemoteRNVersion = dataJson.optString("version");
                String versionMemo = TextUtils.isEmpty(localRnVersion) ? this.getRNVersion() : localRnVersion;
                if (RNFileUtils.compareRnVersion(mRemoteRNVersion, versionMemo)
                        && RNFileUtils.isSameMajor(mRemoteRNVersion, versionMemo)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            LogUtils.error("", e.getLocalizedMessage(), e);
        }
        mRemoteRNVersion = null;
        return false;
    }

    /**
     * True only when getRNFilePath finds a path for the version remembered by the last update
     * check.
     */
    public boolean hasDownloaded() {
        String unzippedFile = getRNFilePath(mRemoteRNVersion, null);
        return !TextUtils.isEmpty(unzippedFile);
    }

    /**
     * Without a prior successful update check there is no version to fetch, so the handler gets
     * false.
     */
    public void downloadBundle(final RNUpdateHandler handler) {
        if (TextUtils.isEmpty(mRemoteRNVersion)) {
            if (handler != null) { handler.updateResult(false); }
            return;
        }
        // The version is captured locally, so a later check that changes mRemoteRNVersion does not
        // change what this download records.
        String versionToDownload = mRemoteRNVersion;
        final File fileToUnzip = RNFileUtils.calcFilePath(mFilesDir, versionToDownload);
        APIClient.getBinary("/rn_android.bin", new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                boolean success = false;
                try {
                    // On a non-empty saved path, the version and folder are stored for
                    // getRNVersion and getRNFolder. On an empty result, the target folder is
                    // deleted. An exception reports false without deleting it.
                    String savedFile = RNFileUtils.saveZipFile(mFilesDir, response, versionToDownload, fileToUnzip);
                    if (!TextUtils.isEmpty(savedFile)) {
                        mPreference.edit().putString(KEY_REACT_NATIVE_VERSION, versionToDownload).apply();
                        mPreference.edit().putString(KEY_REACT_NATIVE_FOLDER, fileToUnzip.getPath()).apply();
                        success = true;
                    } else {
                        RNFileUtils.deleteFile(fileToUnzip);
                    }
                } catch (Exception e) {
                    LogUtils.error("", e.getLocalizedMessage(), e);
                }
                if (handler != null) {
                    handler.updateResult(success);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // With no Throwable, the response bytes are used as the log message.
                String errorMsg = error != null ? error.getMessage() : new String(response);
                LogUtils.error("", errorMsg, error);
                if (handler != null) { handler.updateResult(false); }
            }
        });
    }

    String getRNFolder() {
        return mPreference.getString(KEY_REACT_NATIVE_FOLDER, "");
    }

    /**
     * The downloaded version defaults to the bundled one. The bundled version wins whenever
     * compareRnVersion(bundled, downloaded) holds, and any exception also falls back to it.
     */
    String getRNVersion() {
        try {
            String downloadedVersion = mPreference.getString(KEY_REACT_NATIVE_VERSION, mRNVersion);
            boolean downloadHigher = RNFileUtils.compareRnVersion(mRNVersion, downloadedVersion);
            return downloadHigher ? mRNVersion : downloadedVersion;
        } catch (Exception e) {
            return mRNVersion;
        }
    }

    String getRNFilePath(String versionMemo, String folderMemo) {
        return RNFileUtils.getRNFilePath(mFilesDir.getPath(), versionMemo, folderMemo);
    }

    /**
     * Resets the tab and tag state and sets the bundled version from the assets manifest. "0.0.0"
     * stays if the manifest is missing, unreadable, has no version, or fails compareRnVersion
     * against that baseline.
     */
    public void initVersionAndReactTags() {
        mRNVersion = "0.0.0";
        mTabName = "";
        mReactTags = new HashMap<>();
        mAdItemTags = new ArrayList<>();

        try {
            InputStream inputStream = mContext.getAssets().open("rn-manifest.json");
            // Reads the whole asset in one read sized by available().
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String assetsStr = new String(buffer);
            JSONObject jsonObject = new JSONObject(assetsStr);
            String assetsVersion = jsonObject.optString("version");
            if (TextUtils.isEmpty(assetsVersion)) {
                return;
            }
            boolean newVersion = RNFileUtils.compareRnVersion(assetsVersion, mRNVersion);
            if (newVersion) {
                mRNVersion = assetsVersion;
            }
        } catch (JSONException | IOException ex) {
        }
    }

    String getInitRNVersion() {
        return mRNVersion;
    }

    public boolean shouldMiningTrade() {
        return mMiningTrade;
    }

    public boolean shouldShowAccountEntry() {
        return mShowAccountEntry;
    }

    /**
     * All four conditions must hold: the server flag is on, the stored area code is not the
     * literal "86", and the locale's language (details[0]) and region (details[1]) are both in the
     * target lists.
     */
    public boolean shouldShowAirdropQ() {
        String[] details = StringUtils.getLocalDetail();
        String language = details[0];
        String region = details[1];
        return mAirdropqEnabled
                && !"86".equals(getAreaCode())
                && AIRDROP_TARGET_LANGUAGES.contains(language)
                && AIRDROP_TARGET_REGIONS.contains(region);
    }

    /**
     * Null data is ignored, so a tag never maps to null.
     */
    public void addBundleData(String tag, Bundle data) {
        if (mBundleData == null) {
            mBundleData = new HashMap<>();
        }
        if (data != null) {
            mBundleData.put(tag, data);
        }
    }

    /**
     * Consumes the entry, so a second call with the same tag gets a new empty Bundle. It never
     * returns null.
     */
    public Bundle getBundleData(String tag) {
        Bundle result = null;
        if (mBundleData != null && mBundleData.containsKey(tag)) {
            result = mBundleData.get(tag);
            mBundleData.remove(tag);
        }
        if (result == null) {
            result = new Bundle();
        }
        return result;
    }

    /**
     * Builds the settings map sent to the JS side. The package name comes from the context
     * argument, but the app name comes from mContext, so setContext must have run. appVersion
     * stays "3.0.0" if the package lookup fails.
     */
    public WritableNativeMap getSettings(Context context) {
        WritableNativeMap globalSettings = new WritableNativeMap();
        // A setting counts as on only when its value equals 1.
        boolean useReverseGreenRed = CoinResource.getInstance().getOthersSettingByKey("REVERSE_GREEN_RED").intValue() == 1;
        boolean omitSmallAssets = CoinResource.getInstance().getOthersSettingByKey("PORTFOLIO_OMIT_SMALL_ASSETS").intValue() == 1;
        String quoteCurrency = CoinResource.getInstance().getSettingCurrency();
        String appVersion = "3.0.0";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        globalSettings.putBoolean("reverseRedGreen", useReverseGreenRed);
        globalSettings.putString("quoteCurrency", TextUtils.isEmpty(quoteCurrency) ? "" : quoteCurrency);
        globalSettings.putArray("favedExchangeCodes", ReactNativeUtils.favedExchangeCodes());
        globalSettings.putMap("exchangeRates", ReactNativeUtils.exchangeRatesBundle());
        globalSettings.putMap("themeStyle", ReactNativeUtils.themeStyleBundle());
        globalSettings.putBoolean("showFeatures", true);
        globalSettings.putBoolean("omitSmallAssetsInPortfolio", omitSmallAssets);
        globalSettings.putMap("currencyTitles", ReactNativeUtils.currencyTitlesBundle());
        globalSettings.putString("appVersion", appVersion);
        globalSettings.putString("appName", mContext.getString(R.string.app_name_release));
        globalSettings.putBoolean("airdropQEnabled", shouldShowAirdropQ());
        globalSettings.putBoolean("showSubscription", mShowSubscription);

        return globalSettings;
    }

    void setLoadedRNVersion(String loadedVersion) {
        mLoadedRNVersion = loadedVersion;
    }

    public String getLoadedRNVersion() {
        return mLoadedRNVersion;
    }

    /**
     * A configuration that was never set or is empty reports as "Debug".
     */
    public String getAppConfiguration() {
        return TextUtils.isEmpty(mAppConfiguration) ? "Debug" : mAppConfiguration;
    }

    /**
     * When this returns true, checkRNUpdate reports no update and makes no request.
     */
    public boolean isTestFlight() {
        return "TestFlight".equals(getAppConfiguration());
    }

    public void setAppConfiguration(String inKey) {
        mAppConfiguration = inKey;
    }
}
