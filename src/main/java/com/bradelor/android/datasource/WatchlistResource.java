/*
 * Keeps the user's watchlists in memory as a JSON array of objects with "id", "name" and
 * "product_codes", stores that array in the default SharedPreferences, and mirrors the selected
 * list as CoinData rows in mCoinList. Callers use the shared instance, call setContext first, then
 * initCoinLocalData to load the lists: an empty store is seeded with a favorites entry (id 0), and
 * a Compare entry (id 999) is appended whenever it is missing. Edits made through the add, remove,
 * set and modify methods funnel into saveWatchlistCodes. That method diffs the symbols against the
 * previously stored JSON, emits a React Native event, rewrites the preference and, when a token
 * exists and sync is on, uploads a backup. fetchLastBackupJson downloads the server copy, and
 * syncWatchlist later swaps it in; portfolio changes can also feed a watchlist with id 1000.
 */
package com.bradelor.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.bradelor.android.R;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistResource {
    private static final String LOG_TAG = "watchlist-resource";
    /**
     * Boolean preference set to true whenever a save changes the favorites list (id 0);
     * isFavoriteUpdated reads it back.
     */
    private static final String KEY_WATCHLIST_CODES_UPDATED = "WATCHLIST_CODES_UPDATED";

    /**
     * Preference holding a flat JSON array of product codes; getWatchlistCodes reads it only when
     * no watchlist array is stored yet, and uses it to seed the favorites entry.
     */
    private static final String KEY_COIN_LOCAL = "COIN_MARKET_COIN_LOCAL";
    private static final String KEY_WATCHLIST_EXCHANGES_LOCAL = "WATCHLIST_EXCHANGES_LOCAL";
    /**
     * Preference holding the whole watchlist array as a JSON string; sendSymbolChangedEvent reads
     * the stored value as the "old" state before each overwrite.
     */
    private static final String KEY_WATCHLIST_CODES_LOCAL = "WATCHLIST_CODES_LOCAL";
    public static final String KEY_WATCHLIST_ID = "id";
    public static final String KEY_WATCHLIST_NAME = "name";
    public static final String KEY_WATCHLIST_KEY = "key";
    public static final String KEY_WATCHLIST_PRODUCT_CODES = "product_codes";
    /**
     * User switch that gates both backupWatchlist and syncWatchlist; it defaults to off.
     */
    private static final String KEY_WATCHLIST_SYNC_BACKUP = "WATCHLIST_SYNC_BACKUP";
    private static final String KEY_WATCHLIST_LAST_BACKUP_TIME = "WATCHLIST_LAST_BACKUP_TIME";

    public static final String DEFAULT_WATCHLIST_TOP = "watch_list_top";
    public static final String DEFAULT_WATCHLIST_FAVORITES_NAME = "com.bradelor.Favorites";
    public static final String DEFAULT_WATCHLIST_PORTFOLIO_NAME = "com.bradelor.Portfolio";
    public static final String DEFAULT_WATCHLIST_COMPARE_NAME = "com.bradelor.Compare";
    /**
     * Fixed ids for the built-in lists; getWatchlists keeps mMaxWatchlistId above 1000, so ids
     * created by addWatchlist never collide with these three.
     */
    private final int DEFAULT_WATCHLIST_FAVORITE_ID = 0;
    private final int DEFAULT_WATCHLIST_COMPARE_ID = 999;
    private final int DEFAULT_WATCHLIST_PORTFOLIO_ID = 1000;
    private final int DEFAULT_WATCHLIST_FAVORITES_RES_ID = R.string.coinjinja_tab_watchlist_favorites;
    private final int DEFAULT_WATCHLIST_COMPARE_RES_ID = R.string.coinjinja_tab_watchlist_compare;
    private final int DEFAULT_WATCHLIST_PORTFOLIO_RES_ID = R.string.coinjinja_tab_watchlist_portfolio;
    /**
     * Next id handed out by addWatchlist. It is -1 after initCoinLocalData (0 before it) and is
     * only raised by getWatchlists, so getWatchlists must run before addWatchlist.
     */
    private int mMaxWatchlistId;
    /**
     * Id of the watchlist whose codes are mirrored in mCoinList; -1 means none is selected.
     */
    private int mSelectedWatchlistId;
    private String mSelectedProduct;
    /**
     * Either DEFAULT_WATCHLIST_TOP, meaning the watchlist view is showing, or an exchange name;
     * mCoinList is only kept in step with edits while it equals DEFAULT_WATCHLIST_TOP.
     */
    private String mCurrentExchange;
    private JSONArray mWatchlistExchanges;
    /**
     * Live array of watchlist objects, and the single source written to preferences and uploaded
     * as the backup payload; null until the first load.
     */
    private JSONArray mWatchlistCodes;
    /**
     * Watchlist array taken from the last successful server fetch; syncWatchlist applies it, and
     * clearLastBackupJson drops it.
     */
    private JSONArray mLastBackupJson;
    /**
     * CoinData rows for the selected watchlist. It is rebuilt by initCoinLocalData,
     * setSelectedWatchlistId, setCoinData and updatedCodes, and edited in place by the add, remove
     * and set-to-watchlists methods.
     */
    private List<CoinData> mCoinList;
    private List<CoinData> mWidgetCoinList;
    private SharedPreferences mPreference;
    private long mLastBackupTime;
    private Context mContext;
    /**
     * Display format for the last backup time, built from a localized pattern in updateByLocale.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Parser for server "updated_at" strings, fixed to UTC in setContext.
     */
    private SimpleDateFormat mDefaultDateFormat;

    /**
     * Created eagerly, but unusable until setContext supplies the Context and preferences that
     * most methods dereference.
     */
    private static WatchlistResource instance = new WatchlistResource();

    public WatchlistResource() {
    }

    public static WatchlistResource getInstance() {
        return instance;
    }

    /**
     * Must run before initCoinLocalData, the save paths or getLastBackupTime, since those use
     * mPreference, mContext and the date formats set here. Resetting mLastBackupTime to 0 makes
     * getLastBackupTime reload it from preferences.
     */
    public void setContext(Context context) {
        mContext = context;
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mLastBackupTime = 0;
        // The quoted 'T' and 'Z' are literal characters, so the string carries no zone of its own;
        // the UTC zone set on the next line is what makes the parsed instant correct.
        mDefaultDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        mDefaultDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        updateByLocale();
    }

    /**
     * Rebuilds the display format from the current locale's resource string. If that pattern is
     * missing or invalid, it falls back to the platform's default SimpleDateFormat pattern instead
     * of failing.
     */
    public void updateByLocale() {
        try {
            mSimpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.coinjinja_my_setting_backup_time_format));
        } catch (Exception e) {
            mSimpleDateFormat = new SimpleDateFormat();
        }
    }

    /**
     * Returns key, display name and codes for the first usable watchlist. The scan skips entries
     * with no code array or an empty name, returns on the first entry that passes, and stops with
     * an empty map if an entry throws.
     */
    public HashMap<String, Object> fetchCodeList(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        // Loads lazily through the given context's default preferences, so it can be called before
        // initCoinLocalData; the Compare entry appended here stays in memory only until a later
        // save writes it.
        if (mWatchlistCodes == null) {
            mWatchlistCodes = getWatchlistCodes(context, PreferenceManager.getDefaultSharedPreferences(context));

            appendCompareCodes();
        }

        int length = mWatchlistCodes.length();
        for (int i = 0; i < length; i++) {

            try {

                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);

                JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);

                // Reading the id acts as a check: an entry without a numeric id throws
                // JSONException, and the loop then breaks and returns the empty map.
                jsonObject.getInt(KEY_WATCHLIST_ID);
                String name = jsonObject.optString(KEY_WATCHLIST_NAME);

                if (array == null || TextUtils.isEmpty(name)) {
                    continue;
                }

                // Built-in lists get a stable "key" and a localized display name; user lists get
                // an empty key and keep their stored name.
                if (DEFAULT_WATCHLIST_FAVORITES_NAME.equals(name)) {
                    map.put(KEY_WATCHLIST_KEY, name);
                    map.put(KEY_WATCHLIST_NAME, context.getString(R.string.coinjinja_tab_watchlist_favorites));
                } else if (DEFAULT_WATCHLIST_PORTFOLIO_NAME.equals(name)) {
                    map.put(KEY_WATCHLIST_KEY, name);
                    map.put(KEY_WATCHLIST_NAME, context.getString(R.string.coinjinja_tab_watchlist_portfolio));
                } else if (DEFAULT_WATCHLIST_COMPARE_NAME.equals(name)) {
                    map.put(KEY_WATCHLIST_KEY, name);
                    map.put(KEY_WATCHLIST_NAME, context.getString(R.string.coinjinja_tab_watchlist_compare));
                } else {
                    map.put(KEY_WATCHLIST_KEY, "");
                    map.put(KEY_WATCHLIST_NAME, name);
                }

                map.put(KEY_WATCHLIST_PRODUCT_CODES, convertToList(array));

                return map;

            } catch (JSONException e) {
            }
            // Reached only after a JSONException, so the first entry that fails to parse ends the
            // search.
            break;
        }


        return map;
    }

    /**
     * Resets the selection and view state, reloads exchanges and watchlists from preferences, and
     * fills mCoinList from the first watchlist, which becomes the selected one.
     */
    public void initCoinLocalData() {
        mSelectedProduct = "";
        // With -1 here, addWatchlist would use id -1 unless getWatchlists runs first and raises
        // this above 1000.
        mMaxWatchlistId = -1;
        mSelectedWatchlistId = -1;
        mCurrentExchange = DEFAULT_WATCHLIST_TOP;
        mWatchlistExchanges = getWatchlistExchanges(mPreference);
        mWatchlistCodes = getWatchlistCodes(mContext, mPreference);

        // Adds the Compare list to the in-memory array if the stored data lacks it; the change is
        // persisted only by the next save.
        appendCompareCodes();

        mCoinList = new ArrayList<>();

        try {
            int count = 0;
            if (mWatchlistCodes != null) {
                count = mWatchlistCodes.length();
            }
            if (count > 0) {
                // The first array entry becomes the selection. With no "id" it falls back to 0,
                // the favorites id; empty code strings are skipped when building rows.
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(0);
                if (jsonObject != null) {

                    mSelectedWatchlistId = jsonObject.optInt(KEY_WATCHLIST_ID, 0);
                    JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            String code = array.getString(i);
                            if (!TextUtils.isEmpty(code)) {
                                mCoinList.add(new CoinData(code));
                            }
                        }
                    }
                }
            }
            // Reports the number of watchlists, including the Compare entry appended above; it
            // still runs when the array is empty (count 0) but is skipped if a JSONException
            // escapes the loop.
            FirebaseUtils.getInstance().setUserProperty("watchlist_count", String.valueOf(count));
        } catch (JSONException e) {
        }
    }

    /**
     * Parses the stored exchange list; a missing or malformed value yields an empty array, never
     * null.
     */
    private JSONArray getWatchlistExchanges(SharedPreferences preference) {
        JSONArray array = new JSONArray();
        try {

            String coins = preference.getString(KEY_WATCHLIST_EXCHANGES_LOCAL, "");
            if (!TextUtils.isEmpty(coins)) {
                array = new JSONArray(coins);
            }


        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * Returns a fresh List copy, so changes to it do not touch the stored exchanges.
     */
    public List<String> getWatchlistExchanges() {
        if (mWatchlistExchanges == null) {
            mWatchlistExchanges = getWatchlistExchanges(mPreference);
        }
        return convertToList(mWatchlistExchanges);
    }

    /**
     * Appends without checking for duplicates, so adding the same code twice stores it twice; it
     * does nothing before the exchanges are loaded.
     */
    public void addLocalExchange(String code) {
        if (mWatchlistExchanges == null || mPreference == null) return;

        mWatchlistExchanges.put(code);
        mPreference.edit().putString(KEY_WATCHLIST_EXCHANGES_LOCAL, mWatchlistExchanges.toString()).apply();
    }

    public void removeLocalExchange(String code) {
        if (mWatchlistExchanges == null || mPreference == null || TextUtils.isEmpty(code)) return;

        try {
            // Walks backwards and stops at the first hit, so only the last occurrence of a
            // duplicated code is removed; the preference is rewritten even when nothing matched.
            for (int i = mWatchlistExchanges.length() - 1; i >= 0; i--) {
                if (code.equals(mWatchlistExchanges.get(i))) {
                    mWatchlistExchanges.remove(i);
                    break;
                }
            }
            mPreference.edit().putString(KEY_WATCHLIST_EXCHANGES_LOCAL, mWatchlistExchanges.toString()).apply();
        } catch (JSONException e) {
        }
    }

    /**
     * Never returns null. A missing value is seeded from the flat coin list into a favorites entry
     * and stored; a stored "[]" becomes one favorites entry with no codes. Malformed JSON throws
     * before the assignment, so an empty array comes back without rewriting the preference.
     */
    private JSONArray getWatchlistCodes(Context context, SharedPreferences preference) {
        JSONArray array = new JSONArray();
        try {
            String watchlistCodes = preference.getString(KEY_WATCHLIST_CODES_LOCAL, "");
            // Runs on the raw stored string before any seeding, so on first launch the property is
            // computed from an empty value.
            addExchangesToUserProperty(watchlistCodes);
            if (TextUtils.isEmpty(watchlistCodes)) {
                String coinLocal = preference.getString(KEY_COIN_LOCAL, "");
                array.put(favoriteCodes(context, coinLocal));
                preference.edit().putString(KEY_WATCHLIST_CODES_LOCAL, array.toString()).apply();
            } else {
                array = new JSONArray(watchlistCodes);
                if (array.length() == 0) {
                    array.put(favoriteCodes(context, ""));
                    preference.edit().putString(KEY_WATCHLIST_CODES_LOCAL, array.toString()).apply();
                }
            }
        } catch (JSONException e) {

        }
        return array;
    }

    /**
     * Builds the favorites entry (id 0) from a JSON code array string; an empty or malformed
     * string gives an empty "product_codes" array rather than an error.
     */
    private JSONObject favoriteCodes(Context context, String coinsLocal) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_WATCHLIST_ID, DEFAULT_WATCHLIST_FAVORITE_ID);
        object.put(KEY_WATCHLIST_NAME, DEFAULT_WATCHLIST_FAVORITES_NAME);

        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(coinsLocal)) {
            try {
                array = new JSONArray(coinsLocal);
            } catch (JSONException e) {
            }
        }


        object.put(KEY_WATCHLIST_PRODUCT_CODES, array);

        return object;
    }

    /**
     * optString turns missing or non-string items into their string form or "", so the list length
     * always equals the array length.
     */
    private List<String> convertToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Exact string match against each element; a null list or code counts as not contained.
     */
    private boolean containCode(JSONArray watchlist, String code) {
        if (watchlist == null || code == null) return false;

        int length = watchlist.length();
        for (int i = 0; i < length; i++) {
            if (code.equals(watchlist.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the end and removes one match, so with ["A","B","A"] and "A" only index 2 goes,
     * leaving ["A","B"]. Returns whether anything was removed.
     */
    private boolean removeCode(JSONArray watchlist, String code) {
        if (watchlist == null || code == null) return false;

        int length = watchlist.length();
        for (int i = length; i > 0; i--) {
            if (code.equals(watchlist.optString(i - 1))) {
                watchlist.remove(i - 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Below Android N, or before setContext, this always reports true. Otherwise it returns the
     * stored flag, which save paths set to true and nothing in this class clears.
     */
    public boolean isFavoriteUpdated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mPreference != null) {
                return mPreference.getBoolean(KEY_WATCHLIST_CODES_UPDATED, false);
            }
        }
        return true;
    }

    /**
     * Builds display rows (id, key, localized name) for every parseable entry. As a side effect it
     * raises mMaxWatchlistId past the largest id seen: ids 0, 999, 1000 and 1005 give 1006; ids 0
     * and 999 alone give the floor of 1001.
     */
    public List<HashMap<String, Object>> getWatchlists(Context context) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        if (mWatchlistCodes != null) {
            int count = mWatchlistCodes.length();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject object = mWatchlistCodes.optJSONObject(i);
                    if (object != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        int id = object.getInt(KEY_WATCHLIST_ID);

                        // Uses >= so that an id equal to the current next-id still bumps it; an
                        // entry with a non-numeric id throws and is left out of the rows.
                        if (id >= mMaxWatchlistId) {
                            mMaxWatchlistId = id + 1;
                        }


                        String names;
                        String keys;
                        String name = object.getString(KEY_WATCHLIST_NAME);
                        // Same naming rule as fetchCodeList: built-in names map to localized
                        // strings and keep themselves as the key; any other name is shown as
                        // stored, with an empty key.
                        if (DEFAULT_WATCHLIST_FAVORITES_NAME.equals(name)) {
                            names = context.getString(R.string.coinjinja_tab_watchlist_favorites);
                            keys = name;
                        } else if (DEFAULT_WATCHLIST_PORTFOLIO_NAME.equals(name)) {
                            names = context.getString(R.string.coinjinja_tab_watchlist_portfolio);
                            keys = name;
                        } else if (DEFAULT_WATCHLIST_COMPARE_NAME.equals(name)) {
                            names = context.getString(R.string.coinjinja_tab_watchlist_compare);
                            keys = name;
                        } else {
                            names = name;
                            keys = "";
                        }

                        map.put(KEY_WATCHLIST_ID, id);
                        map.put(KEY_WATCHLIST_KEY, keys);
                        map.put(KEY_WATCHLIST_NAME, names);
                        list.add(map);

                    }
                } catch (JSONException e) {
                }
            }
        }

        // Keeps new user ids above the reserved portfolio id, even when no watchlists were read.
        if (mMaxWatchlistId <= DEFAULT_WATCHLIST_PORTFOLIO_ID) {
            mMaxWatchlistId = DEFAULT_WATCHLIST_PORTFOLIO_ID + 1;
        }


        return list;
    }

    /**
     * Appends the Compare entry (id 999) with a preset list of eight codes when no entry has the
     * Compare name, so calling it again is harmless; it expects mWatchlistCodes to be non-null.
     */
    private void appendCompareCodes() {
        try {
            int count = mWatchlistCodes.length();

            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = mWatchlistCodes.optJSONObject(i);
                if (jsonObject != null) {
                    String name = jsonObject.optString(WatchlistResource.KEY_WATCHLIST_NAME);
                    if (DEFAULT_WATCHLIST_COMPARE_NAME.equals(name)) {
                        return;
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_WATCHLIST_ID, DEFAULT_WATCHLIST_COMPARE_ID);
            jsonObject.put(KEY_WATCHLIST_NAME, DEFAULT_WATCHLIST_COMPARE_NAME);
            JSONArray codes = new JSONArray("[\"BTC_USDT_BNCE\", \"BTC_USDT_OKEX\", \"BTC_USDT_BITZ\", \"BTC_USDT_HUOB\", \"XRP_BTC_BNCE\", \"XRP_BTC_CONX\", \"XRP_BTC_BFEX\", \"XRP_BTC_GDAX\"]");
            jsonObject.put(KEY_WATCHLIST_PRODUCT_CODES, codes);
            mWatchlistCodes.put(jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the ids of every watchlist whose codes contain targetCode, in array order; an empty
     * code or an unloaded or empty array gives an empty list.
     */
    public List<Integer> addedWatchlistIds(String targetCode) {
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(targetCode) || mWatchlistCodes == null || mWatchlistCodes.length() <= 0) {
            return list;
        }

        int count = mWatchlistCodes.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);

                JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);

                if (containCode(array, targetCode)) {
                    // The id is read through toString and parsed, so an id stored as the string
                    // "5" is accepted as well as the number 5.
                    list.add(Integer.parseInt(jsonObject.get(KEY_WATCHLIST_ID).toString()));
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        return list;
    }

    /**
     * Appends code to the first watchlist with the given id, and saves only when the code was not
     * already there. The break after the matching entry means later entries with the same id are
     * never touched.
     */
    public void addLocalCoinData(int watchlistId, String code) {
        if (mWatchlistCodes == null || mWatchlistCodes.length() == 0 || mPreference == null)
            return;
        boolean isFavoriteUpdated = false;
        boolean isCodeAdded = false;

        int count = mWatchlistCodes.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);
                JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);

                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                // Non-matching entries skip past the break below; an entry with no id reads as -1
                // and only matches a caller passing -1.
                if (id != watchlistId) continue;

                if (!containCode(array, code)) {
                    if (array == null) array = new JSONArray();
                    array.put(code);
                    jsonObject.put(KEY_WATCHLIST_PRODUCT_CODES, array);
                    isCodeAdded = true;

                    // Only changes to the favorites list (id 0) set the stored "updated" flag.
                    isFavoriteUpdated = watchlistId == DEFAULT_WATCHLIST_FAVORITE_ID;
                    saveWatchlistCodes(isFavoriteUpdated);
                }
            } catch (JSONException e) {
            }
            break;
        }

        // mCoinList mirrors the selected watchlist only while DEFAULT_WATCHLIST_TOP is the current
        // exchange, and gains a row only for a code that was new.
        if (isCodeAdded && DEFAULT_WATCHLIST_TOP.equals(mCurrentExchange)) {
            if (mSelectedWatchlistId == watchlistId) {
                mCoinList.add(new CoinData(code));
            }
        }
    }

    /**
     * Removes code from the first watchlist with the given id and saves only if it was present.
     * The mCoinList row is dropped whenever the view and selection match, even when the stored
     * list lacked the code.
     */
    public void removeLocalCoinData(int watchlistId, String code) {
        if (mWatchlistCodes == null || mWatchlistCodes.length() == 0 || mPreference == null)
            return;
        boolean isFavoriteUpdated = false;

        int count = mWatchlistCodes.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);
                JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);

                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                if (id != watchlistId) continue;

                if (containCode(array, code)) {
                    removeCode(array, code);
                    jsonObject.put(KEY_WATCHLIST_PRODUCT_CODES, array);

                    isFavoriteUpdated = watchlistId == DEFAULT_WATCHLIST_FAVORITE_ID;
                    saveWatchlistCodes(isFavoriteUpdated);
                }
            } catch (JSONException e) {
            }
            break;
        }

        if (DEFAULT_WATCHLIST_TOP.equals(mCurrentExchange)) {
            if (mSelectedWatchlistId == watchlistId) {
                // Leaving the loop right after remove keeps the for-each iterator from being
                // advanced over a modified list.
                for (CoinData coinData : mCoinList) {
                    if (code.equals(coinData.productCode)) {
                        mCoinList.remove(coinData);
                        break;
                    }
                }
            }
        }
    }

    public void setFavoriteCoinData(List<CoinData> updatedCoins) {
        setCoinData(DEFAULT_WATCHLIST_FAVORITE_ID, updatedCoins);
    }

    /**
     * Replaces the codes of the first watchlist with the given id, in the order of updatedCoins,
     * dropping null rows and "footer" rows. It saves even when nothing changed, and with no
     * matching id nothing is stored but mCoinList is still replaced.
     */
    public void setCoinData(int watchlistId, List<CoinData> updatedCoins) {
        if (mWatchlistCodes == null || mWatchlistCodes.length() == 0 || mPreference == null)
            return;

        boolean isFavoriteUpdated = false;

        JSONArray array = new JSONArray();
        if (updatedCoins != null) {
            for (CoinData coinData : updatedCoins) {
                if (coinData != null && !"footer".equals(coinData.productCode)) {
                    array.put(coinData.productCode);
                }
            }
        }

        int count = mWatchlistCodes.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);

                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                if (id != watchlistId) continue;

                // The new array is shared as-is and no duplicates are removed; an empty or null
                // updatedCoins stores an empty list.
                jsonObject.put(KEY_WATCHLIST_PRODUCT_CODES, array);

                isFavoriteUpdated = watchlistId == DEFAULT_WATCHLIST_FAVORITE_ID;
                saveWatchlistCodes(isFavoriteUpdated);

            } catch (JSONException e) {
            }
            break;
        }

        // mCoinList is replaced unconditionally, without checking that watchlistId is the selected
        // list or that the watchlist view is current.
        List<CoinData> temp = new ArrayList<>();
        if (updatedCoins != null) {
            for (CoinData coinData : updatedCoins) {
                if (coinData != null && !"footer".equals(coinData.productCode)) {
                    temp.add(coinData);
                }
            }
        }
        mCoinList = temp;
    }

    /**
     * Makes every watchlist contain code exactly when its id is in watchlistIds: missing codes are
     * appended and present ones removed. Example: code "X" with ids [0] adds X to favorites and
     * strips one X from every other list; everything is then saved once at the end.
     */
    public void setCoinToWatchlists(String code, List<Integer> watchlistIds) {
        if (mWatchlistCodes == null || mPreference == null) return;

        try {
            boolean isFavoriteUpdated = false;

            int count = mWatchlistCodes.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);
                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                if (array == null) {
                    array = new JSONArray();
                }

                boolean isChanged = false;
                // A list without "product_codes" gets a fresh array, which is written back on the
                // next step even if it stays empty.
                if (watchlistIds.contains(id)) {
                    if (!containCode(array, code)) {
                        array.put(code);
                        isChanged = true;
                    }
                } else {
                    // removeCode takes out only the last occurrence, so a list holding the code
                    // twice still contains it once.
                    isChanged = removeCode(array, code);
                }

                jsonObject.put(KEY_WATCHLIST_PRODUCT_CODES, array);

                if (isChanged && id == DEFAULT_WATCHLIST_FAVORITE_ID) {
                    isFavoriteUpdated = true;
                }


                // The selected list's rows are kept in step only in the watchlist view; find ends
                // at the last matching row, so only that one row is removed.
                if (DEFAULT_WATCHLIST_TOP.equals(mCurrentExchange)) {
                    if (mSelectedWatchlistId == id) {
                        int find = -1;
                        for (int j = 0; j < mCoinList.size(); j++) {
                            if (code.equals(mCoinList.get(j).productCode)) {
                                find = j;
                            }
                        }

                        if (watchlistIds.contains(id)) {
                            if (find < 0) {
                                mCoinList.add(new CoinData(code));
                            }
                        } else {
                            if (find >= 0) {
                                mCoinList.remove(find);
                            }
                        }
                    }
                }
            }
            // Runs even when nothing changed, which still re-emits the symbol check, rewrites
            // preferences and may upload a backup.
            saveWatchlistCodes(isFavoriteUpdated);

        } catch (JSONException e) {
        }
    }

    /**
     * Appends an empty watchlist under the current mMaxWatchlistId, then advances the counter so
     * the next add gets the following id; the name is stored as given, with no duplicate check.
     */
    public void addWatchlist(String name) {
        if (mWatchlistCodes == null || mPreference == null) return;

        try {
            JSONObject object = new JSONObject();
            object.put(KEY_WATCHLIST_ID, mMaxWatchlistId);
            object.put(KEY_WATCHLIST_NAME, name);
            object.put(KEY_WATCHLIST_PRODUCT_CODES, new JSONArray());
            mMaxWatchlistId++;
            mWatchlistCodes.put(object);

            saveWatchlistCodes(false);
        } catch (JSONException e) {
        }
    }

    public boolean removePortfolioWatchlist() {
        return removeWatchlist(DEFAULT_WATCHLIST_PORTFOLIO_ID);
    }

    /**
     * Deletes the first entry with this id and saves; it returns false if no entry matches or if
     * one fails to parse before a match is found.
     */
    public boolean removeWatchlist(int watchlistId) {
        if (mWatchlistCodes == null || mPreference == null) return false;

        int count = mWatchlistCodes.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);
                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                if (id == watchlistId) {
                    mWatchlistCodes.remove(i);
                    saveWatchlistCodes(false);
                    return true;
                }

            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Renames the first entry with this id and saves; an unknown id or a parse failure leaves
     * everything unchanged.
     */
    public void modifyWatchlistName(int watchlistId, String name) {
        if (mWatchlistCodes == null || mPreference == null) return;

        int count = mWatchlistCodes.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);
                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                if (id == watchlistId) {
                    jsonObject.put(KEY_WATCHLIST_NAME, name);
                    saveWatchlistCodes(false);
                    return;
                }
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Rebuilds the array in the order of ids, e.g. [1000, 0, 999] puts portfolio first. Entries
     * whose ids are absent from the list are dropped from storage, and a repeated id inserts the
     * same object twice.
     */
    public void modifyWatchlistPosition(List<Integer> ids) {
        if (mWatchlistCodes == null || mPreference == null) return;

        JSONArray newWatchlistCodes = new JSONArray();
        for (int id : ids) {
            // The same JSONObject instances are reused, so only their order changes and their
            // contents stay shared with any existing references.
            JSONObject jsonObject = fetchWatchlistById(id);
            if (jsonObject != null) {
                newWatchlistCodes.put(jsonObject);
            }
        }

        mWatchlistCodes = newWatchlistCodes;

        saveWatchlistCodes(false);
    }

    /**
     * Returns the live object from mWatchlistCodes, so writing to it changes the in-memory
     * watchlist directly; it returns null when the id is absent or an entry fails to parse.
     */
    private JSONObject fetchWatchlistById(int watchlistId) {
        try {
            JSONObject jsonObject;
            int length = mWatchlistCodes != null ? mWatchlistCodes.length() : 0;
            for (int i = 0; i < length; i++) {
                jsonObject = mWatchlistCodes.getJSONObject(i);
                int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);
                if (id == watchlistId) {
                    return jsonObject;
                }
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The order matters: sendSymbolChangedEvent compares against the preference value, so it must
     * run before the preference is overwritten on the next line, or it would diff the new state
     * against itself.
     */
    private void saveWatchlistCodes(boolean isFavoriteUpdated) {
        if (isFavoriteUpdated) {
            mPreference.edit().putBoolean(KEY_WATCHLIST_CODES_UPDATED, true).apply();
        }
        addExchangesToUserProperty(mWatchlistCodes.toString());
        sendSymbolChangedEvent();
        mPreference.edit().putString(KEY_WATCHLIST_CODES_LOCAL, mWatchlistCodes.toString()).apply();
        backupWatchlist();
    }

    /**
     * Diffs base symbols between the stored (old) and in-memory (new) watchlists and emits
     * "WatchlistSymbolChangedEvent" with "add" and "remove" arrays. Nothing is sent when nothing
     * is stored yet, when nothing differs, or when no emitter is available.
     */
    private void sendSymbolChangedEvent() {
        String oldValues = mPreference.getString(KEY_WATCHLIST_CODES_LOCAL, "");
        if (TextUtils.isEmpty(oldValues)) return;

        try {
            List<String> oldValueSymbol = calcSymbols(new JSONArray(oldValues));
            List<String> newValueSymbol = calcSymbols(mWatchlistCodes);
            WritableNativeArray addArray = new WritableNativeArray();
            WritableNativeArray removeArray = new WritableNativeArray();
            for (String symbol : newValueSymbol) {
                if (!oldValueSymbol.contains(symbol)) {
                    addArray.pushString(symbol);
                }
            }
            for (String symbol : oldValueSymbol) {
                if (!newValueSymbol.contains(symbol)) {
                    removeArray.pushString(symbol);
                }
            }
            // Example: old codes ["BTC_USDT_OKEX"], new codes ["XRP_BTC_BNCE"] give add ["XRP"]
            // and remove ["BTC"]; adding "BTC_USDT_BNCE" beside an existing BTC code changes no
            // symbol and emits nothing.
            if (addArray.size() > 0 || removeArray.size() > 0) {
                DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
                if (emitter != null) {
                    WritableMap event = Arguments.createMap();
                    event.putArray("add", addArray);
                    event.putArray("remove", removeArray);
                    LogUtils.debug("bridge_emit", "emit('WatchlistSymbolChangedEvent')", null);
                    emitter.emit("WatchlistSymbolChangedEvent", event);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Collects the distinct text before the first underscore of every code, across all lists, in
     * first-seen order; an entry that is not an object throws to the caller.
     */
    private List<String> calcSymbols(JSONArray watchlists) throws JSONException {
        List<String> result = new ArrayList<>();
        if (watchlists != null) {
            int length = watchlists.length();
            for (int i = 0; i < length; i++) {
                JSONArray codes = watchlists.getJSONObject(i).optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                if (codes != null) {
                    int count = codes.length();
                    for (int j = 0; j < count; j++) {
                        String code = codes.getString(j);
                        if (!TextUtils.isEmpty(code)) {
                            String symbol = code.split("_")[0];

                            if (!result.contains(symbol)) {
                                result.add(symbol);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reports the distinct third underscore-separated parts of all stored codes, joined by commas,
     * as the "watchlist_exchanges" user property. A parse failure reports only what was gathered
     * before it.
     */
    private void addExchangesToUserProperty(String watchlistCodes) {
        List<String> exchanges = new ArrayList<>();

        try {
            if (!TextUtils.isEmpty(watchlistCodes)) {
                JSONArray array = new JSONArray(watchlistCodes);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    JSONArray codes = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                    if (codes != null) {
                        int count = codes.length();
                        for (int j = 0; j < count; j++) {
                            String code = calcTargetCode(codes.getString(j));
                            if (!TextUtils.isEmpty(code) && !exchanges.contains(code)) {
                                exchanges.add(code);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        FirebaseUtils.getInstance().setUserProperty("watchlist_exchanges", TextUtils.join(",", exchanges));
    }

    /**
     * For "BTC_USDT_OKEX" the parts are ["BTC","USDT","OKEX"], giving "OKEX"; codes with fewer
     * than three parts give "" and are skipped by the caller.
     */
    private String calcTargetCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            String[] arr = code.split("_");
            if (arr.length > 2) {
                return arr[2];
            }
        }
        return "";
    }

    /**
     * Returns every distinct non-empty code from all watchlists in first-seen order, e.g. lists
     * ["A","B"] and ["B","C"] give ["A","B","C"]; a parse failure returns what was gathered so
     * far.
     */
    public JSONArray getWatchlistPairs() {
        JSONArray result = new JSONArray();
        List<String> temp = new ArrayList<>();
        try {
            if (mWatchlistCodes != null) {
                int length = mWatchlistCodes.length();
                for (int i = 0; i < length; i++) {
                    JSONArray codes = mWatchlistCodes.getJSONObject(i).optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                    if (codes != null) {
                        int count = codes.length();
                        for (int j = 0; j < count; j++) {
                            String code = codes.getString(j);
                            if (!TextUtils.isEmpty(code) && !temp.contains(code)) {
                                temp.add(code);
                                result.put(code);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public List<CoinData> getCoinList() {
        return mCoinList;
    }

    public void setCurrentExchange(String exchange) {
        mCurrentExchange = exchange;
    }

    public String getCurrentExchange() {
        return mCurrentExchange == null ? "" : mCurrentExchange;
    }

    /**
     * Stores the selection and rebuilds mCoinList from every entry with that id, skipping empty
     * codes. An unknown id leaves mCoinList empty, and a parse failure keeps the rows read so far.
     */
    public void setSelectedWatchlistId(int watchlistId) {
        mSelectedWatchlistId = watchlistId;
        List<CoinData> list = new ArrayList<>();
        try {
            if (mWatchlistCodes != null) {
                int length = mWatchlistCodes.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = mWatchlistCodes.getJSONObject(i);

                    int id = jsonObject.optInt(KEY_WATCHLIST_ID, -1);

                    if (mSelectedWatchlistId == id) {
                        JSONArray array = jsonObject.optJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                        if (array != null) {
                            int length1 = array.length();
                            for (int j = 0; j < length1; j++) {
                                String code = array.getString(j);
                                if (!TextUtils.isEmpty(code)) {
                                    list.add(new CoinData(code));
                                }
                            }
                        }

                    }
                }
            }
        } catch (JSONException e) {
        }
        mCoinList = list;
    }

    /**
     * True for any selection other than favorites, including -1 before anything is selected.
     */
    public boolean isNotFavoriteSelected() {
        return getSelectedWatchlistId() != DEFAULT_WATCHLIST_FAVORITE_ID;
    }

    public int getSelectedWatchlistId() {
        return mSelectedWatchlistId;
    }

    public void setSelectedProduct(String selectedProduct) {
        this.mSelectedProduct = selectedProduct;
    }

    public String getSelectedProduct() {
        return mSelectedProduct;
    }

    /**
     * Both forms test for DEFAULT_WATCHLIST_TOP; a null current exchange is read as "" and so is
     * not the watchlist view.
     */
    public boolean isWatchlist() {
        return isWatchlist(getCurrentExchange());
    }

    public boolean isWatchlist(String exchange) {
        return DEFAULT_WATCHLIST_TOP.equals(exchange);
    }

    /**
     * Package-private and stores the caller's list itself, so later changes by either side are
     * shared.
     */
    void setCoinList(List<CoinData> coinList) {
        mCoinList = coinList;
    }

    /**
     * Reverse lookup: returns the key whose value equals exchange, or "" if none or if exchange is
     * null. If several keys share the value, HashMap iteration order decides which is returned.
     */
    public String getExchangeCode(String exchange) {
        HashMap<String, String> exchangeList = CoinResource.getInstance().getExchangeCodes();
        String code = "";
        if (exchange != null) {
            for (String key : exchangeList.keySet()) {
                if (exchange.equals(exchangeList.get(key))) {
                    code = key;
                    break;

                }
            }
        }
        return code;
    }

    /**
     * Same reverse lookup as getExchangeCode, but against the current exchange and a map supplied
     * by the caller.
     */
    public String getCurrentExchangeCode(HashMap<String, String> exchangeList) {
        String code = "";
        if (mCurrentExchange != null) {
            for (String key : exchangeList.keySet()) {
                if (mCurrentExchange.equals(exchangeList.get(key))) {
                    code = key;
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Needs a non-empty token. A successful reply with "success": true and a "data" object stores
     * its "watchlist" array and its timestamp, then posts the "watchlist_sync" notification; the
     * data is applied only when syncWatchlist is called.
     */
    public void fetchLastBackupJson() {
        if (TextUtils.isEmpty(ReactNativeSource.getInstance().getToken())) return;

        APIClient.signatureRequest("/api/user/watchlist", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                super.onSuccess(statusCode, response);
                try {

                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success", false)) {

                        if (object.has("data")) {

                            JSONObject dataObj = object.getJSONObject("data");
                            String updatedAt = dataObj.optString("updated_at", "");
                            // optJSONArray yields null when "watchlist" is absent or not an array,
                            // which syncWatchlist treats the same as no backup.
                            mLastBackupJson = dataObj.optJSONArray("watchlist");
                            // An unparseable or missing "updated_at" gives 0, which sets the
                            // in-memory time but is not written to preferences.
                            setLastBackupTime(parseUpdatedAt(updatedAt));

                            NotificationManager.sendNotification(mContext, "watchlist_sync");
                        }
                    }
                } catch (org.json.JSONException ignored) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Rewrites a "+00:00" offset to the literal "Z" the UTC pattern expects, e.g. a timestamp
     * ending "T08:30:00+00:00" becomes "T08:30:00Z". An empty string, another offset or a null
     * date from the parser all return 0.
     */
    private long parseUpdatedAt(String updatedAt) {
        try {
            return mDefaultDateFormat.parse(updatedAt.replaceAll("\\+00:00", "Z")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uploads the current watchlist array as {"payload": [...]} when a token exists and sync is
     * on; on success it refetches the backup, which refreshes mLastBackupJson and the backup time.
     * A failed request is only passed to the base handler.
     */
    public void backupWatchlist() {
        String token = ReactNativeSource.getInstance().getToken();
        if (TextUtils.isEmpty(token) || !isWatchlistSyncBackup()) {
            return;
        }

        try {

            JSONObject object = new JSONObject();
            // The array is embedded by reference and serialized by the toString call in the
            // request, so the payload reflects the lists at that moment.
            object.put("payload", mWatchlistCodes);

            APIClient.postSignatureRequest("/api/user/watchlist", null, object.toString(), "application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    super.onSuccess(statusCode, response);
                    fetchLastBackupJson();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }
            });

        } catch (UnsupportedEncodingException | JSONException e) {
            LogUtils.warn(LOG_TAG, e.getLocalizedMessage(), null);
        }
    }

    /**
     * Reads the stored sync switch; before setContext it is always false.
     */
    public boolean isWatchlistSyncBackup() {
        if (mPreference != null) {
            return mPreference.getBoolean(KEY_WATCHLIST_SYNC_BACKUP, false);
        }
        return false;
    }

    /**
     * Replaces the local watchlists with the last fetched backup, then persists them and notifies
     * "update_watchlists". It returns true only when a token exists, sync is on and a non-empty
     * backup is held; mCoinList and the selection are left as they were.
     */
    public boolean syncWatchlist() {
        String token = ReactNativeSource.getInstance().getToken();
        if (TextUtils.isEmpty(token) || !isWatchlistSyncBackup()) {
            return false;
        }

        if (mLastBackupJson != null && mLastBackupJson.length() > 0) {

            try {
                // Copying through a string keeps later local edits from changing mLastBackupJson,
                // which remains available for another sync.
                mWatchlistCodes = new JSONArray(mLastBackupJson.toString());

                // The backup may lack the Compare entry, so it is added back before storing.
                appendCompareCodes();

                if (mPreference != null) {
                    addExchangesToUserProperty(mWatchlistCodes.toString());
                    // Same order as saveWatchlistCodes, so the event diffs against the pre-sync
                    // stored lists, but no favorites flag is set and no backup is uploaded back.
                    sendSymbolChangedEvent();
                    mPreference.edit().putString(KEY_WATCHLIST_CODES_LOCAL, mWatchlistCodes.toString()).apply();
                }
                NotificationManager.sendNotification(mContext, "update_watchlists");
                return true;
            } catch (JSONException ignore) {
            }
        }

        return false;
    }

    public void clearLastBackupJson() {
        mLastBackupJson = null;
    }

    public void setWatchlistSyncBackup(boolean backup) {
        if (mPreference != null) {
            mPreference.edit().putBoolean(KEY_WATCHLIST_SYNC_BACKUP, backup).apply();
        }
    }

    /**
     * Loads the time lazily from preferences when the in-memory value is 0, then formats it into
     * the backup description, or the "never" text when no positive time exists.
     */
    public String getLastBackupTime() {
        if (mLastBackupTime <= 0) {
            if (mPreference != null) {
                mLastBackupTime = mPreference.getLong(KEY_WATCHLIST_LAST_BACKUP_TIME, 0);
            }
        }
        if (mLastBackupTime <= 0) {
            return mContext.getString(R.string.coinjinja_my_setting_backup_desc, mContext.getString(R.string.coinjinja_my_setting_backup_never));
        } else {
            // The timestamp goes on a new line within the description and is formatted in the
            // locale pattern chosen by updateByLocale.
            return mContext.getString(R.string.coinjinja_my_setting_backup_desc, "\n" + mSimpleDateFormat.format(new Date(mLastBackupTime)));
        }
    }

    /**
     * Mirrors portfolio holdings into the portfolio watchlist (id 1000) when the
     * "PORTFOLIO_TO_WATCHLIST" setting equals 1. A missing entry is created from newList; an
     * existing one is patched with the differences between oldList and newList.
     */
    public void updatePortfolioProductCodes(List<String> oldList, List<String> newList) {
        boolean isEnable = CoinResource.getInstance().getOthersSettingByKey("PORTFOLIO_TO_WATCHLIST") == 1;
        if (!isEnable || mWatchlistCodes == null) {
            return;
        }
        try {
            JSONObject watchlist = fetchWatchlistById(DEFAULT_WATCHLIST_PORTFOLIO_ID);
            // The first creation copies newList as-is, duplicates included, and notifies
            // "update_watchlists" because a whole list was added.
            if (watchlist == null) {

                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                for (String coin : newList) {
                    array.put(coin);
                }
                object.put(KEY_WATCHLIST_ID, DEFAULT_WATCHLIST_PORTFOLIO_ID);
                object.put(KEY_WATCHLIST_NAME, DEFAULT_WATCHLIST_PORTFOLIO_NAME);
                object.put(KEY_WATCHLIST_PRODUCT_CODES, array);
                mWatchlistCodes.put(object);
                saveWatchlistCodes(false);
                NotificationManager.sendNotification(mContext, "update_watchlists");
            } else {
                // getJSONArray throws if the entry has no code array, and the catch below then
                // silently skips the update.
                JSONArray array = watchlist.getJSONArray(KEY_WATCHLIST_PRODUCT_CODES);
                array = updatedCodes(oldList, newList, array);
                if (array == null) {
                    return;
                }
                watchlist.put(KEY_WATCHLIST_PRODUCT_CODES, array);
                saveWatchlistCodes(false);
                NotificationManager.sendNotification(mContext, "fetch_coin_meta");
            }

        } catch (JSONException ignored) {
        }
    }

    /**
     * Removes codes that left the portfolio and appends new ones, keeping user-added codes.
     * Example: old [A,B], new [B,C] and watchlist [X,A,B] give remove [A] and add [C], producing
     * [X,B,C]. It returns null when old and new hold the same codes.
     */
    private JSONArray updatedCodes(List<String> oldList, List<String> newList, JSONArray watchlist) throws JSONException {
        List<String> removeList = new ArrayList<>();
        List<String> addList = new ArrayList<>();
        for (String code : oldList) {
            if (!newList.contains(code) && !removeList.contains(code)) {
                removeList.add(code);
            }
        }
        for (String code : newList) {
            if (!oldList.contains(code) && !addList.contains(code)) {
                addList.add(code);
            }
        }
        if (removeList.isEmpty() && addList.isEmpty()) {
            return null;
        }
        List<String> updatedList = new ArrayList<>();
        JSONArray watchlistArray = watchlist != null ? watchlist : new JSONArray();
        int length = watchlistArray.length();
        for (int i = 0; i < length; i++) {
            updatedList.add(watchlistArray.getString(i));
        }
        for (String code : removeList) {
            // List.remove(Object) drops only the first occurrence of each code.
            updatedList.remove(code);
        }
        updatedList.addAll(addList);


        JSONArray array = new JSONArray();
        List<CoinData> updatedCoinList = new ArrayList<>();
        for (String code : updatedList) {
            array.put(code);
            updatedCoinList.add(new CoinData(code));
        }
        // The rows are replaced whenever the portfolio list is selected, without checking whether
        // the watchlist view is current.
        if (mSelectedWatchlistId == DEFAULT_WATCHLIST_PORTFOLIO_ID) {
            mCoinList = updatedCoinList;
        }
        return array;
    }

    /**
     * Updates the cached time always, but persists only positive values, so a failed parse never
     * overwrites a stored time.
     */
    private void setLastBackupTime(long time) {
        mLastBackupTime = time;
        if (time > 0) {
            if (mPreference != null) {
                mPreference.edit().putLong(KEY_WATCHLIST_LAST_BACKUP_TIME, mLastBackupTime).apply();
            }
        }
    }

    /**
     * Kept apart from mCoinList; nothing in this class reads or changes it beyond this setter and
     * its getter.
     */
    public void setWidgetCoinList(List<CoinData> coinList) {
        mWidgetCoinList = coinList;
    }

    public List<CoinData> getWidgetCoinList() {
        return mWidgetCoinList;
    }
}
