/*
 * Holds app-wide state for a coin price app in one eagerly created singleton: user settings kept
 * in SharedPreferences, theme-based rise and fall colors, exchange metadata, search query lists,
 * currency symbols and exchange rates. setContext must run first, since it builds the Gson
 * instance, the preference handle and the themes that the settings, query and color methods read;
 * setContextForWidget is a lighter start that only sets the context, preferences and context
 * theme. Settings are reread and reparsed from preferences on each getOthersSetting call, while
 * exchange data, query histories, colors and rates live in fields that later calls both read and
 * replace. Server JSON responses are parsed here into CoinData fields, formatted price strings and
 * CacheManager entries, and finished coin lists are handed to WatchlistResource.
 */
package com.bradelor.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.bradelor.android.R;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.ChartImageManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.MapUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinResource {

    /**
     * Keys inside the settings map that getOthersSetting returns and setOthersSetting stores; each
     * maps to an int flag or index.
     */
    public static final String MY_SETTING_KEY_THEME_STYLE = "THEME_STYLE";
    public static final String MY_SETTING_KEY_DARK_MODE = "DARK_MODE";
    public static final String MY_SETTING_KEY_PORTFOLIO_TO_WATCHLIST = "PORTFOLIO_TO_WATCHLIST";
    public static final String MY_SETTING_KEY_PORTFOLIO_OMIT_SMALL_ASSETS = "PORTFOLIO_OMIT_SMALL_ASSETS";
    public static final String MY_SETTING_KEY_ICON = "DISPLAY_COIN_ICON";
    public static final String MY_SETTING_KEY_TIME_RANGE = "CHART_TIME_RANGE";
    public static final String MY_SETTING_KEY_VOLUME = "DISPLAY_COIN_VOLUME";
    public static final String MY_SETTING_KEY_CHART = "CHART_ON_WATCH_LIST";
    public static final String MY_SETTING_KEY_COLOR = "REVERSE_GREEN_RED";
    public static final String MY_SETTING_KEY_CURRENCY = "PREFER_CONVERTED_CURRENCY";
    public static final String MY_SETTING_KEY_CHAT_ROOM = "CHAT_ROOM";

    private static final String KEY_COIN_META = "coin_meta_%s_%s";// cacheKey coin_meta_{{symbolName}}_{{exchangeName}}
    private static final String KEY_COIN_META_EXCHANGE = "COIN_META_EXCHANGE_%s";// cacheKey COIN_META_EXCHANGE_{{exchangeName}}
    /**
     * Used unformatted as a SharedPreferences key, so the stored key is this literal text
     * including %s; its text equals KEY_COIN_META_EXCHANGE, which is only used with CacheManager.
     */
    private static final String KEY_COIN_DEFAULT_EXCHANGE_QUOTE = "COIN_META_EXCHANGE_%s";// {symbol: default quote}

    /**
     * Field names in the per-coin meta JSON built by calcCoinListByMetaExchange and
     * setCoinMetaForWatchlist; package-visible so other classes in this package can read that
     * JSON.
     */
    static final String KEY_COIN_NAME = "coin_name";
    static final String KEY_COIN_SYMBOL = "coin_symbol";// btc,eth
    static final String KEY_COIN_SLUG = "coin_slug";
    static final String KEY_COIN_ICON = "coin_icon";
    /**
     * Formatted with BASE_CURRENCY, giving the preference key COIN_WATCHLIST_RATE_USD for the
     * cached rate JSON.
     */
    private static final String KEY_WATCHLIST_RATE = "COIN_WATCHLIST_RATE_%s";
    private static final String KEY_QUERY_HISTORIES_LOCAL = "COIN_QUERY_HISTORIES_LOCAL";
    private static final String KEY_HOT_QUERIES_SERVER = "COIN_HOT_QUERIES_LOCAL";
    private static final String KEY_WATCHLIST_SETTING_LOCAL = "COIN_WATCHLIST_SETTING_LOCAL";
    private static final String BASE_CURRENCY = "USD";
    /**
     * Preference key for the settings map, stored as Gson JSON or, in older data, as a
     * three-number comma string.
     */
    private static final String KEY_MY_SETTING_LOCAL = "COIN_MY_SETTING_LOCAL";
    private static final String MY_SETTING_KEY_INIT_VERSION = "INIT_VERSION";
    private static final String MY_SETTING_KEY_LANGUAGE = "NEWS_LANGUAGE";
    private static final String KEY_TRADE_QUOTE = "COIN_TRADE_QUOTE_%s";// {{exchangeCode}}
    private static final String KEY_LAST_ALERT_STRING = "COIN_LAST_ALERT_STRING";

    public static final String PRODUCT_CODE_FOOTER = "footer";
    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay unset
     * until setContext or setContextForWidget runs.
     */
    private static CoinResource instance = new CoinResource();
    private List<String> mHotQueries;
    private List<String> mQueryHistories;
    private List<String> mSortList;
    /**
     * Index 0 is a localized no-conversion label and the rest are Constants.CURRENCY_LIST codes;
     * parseOldSetting relies on that offset.
     */
    private List<String> mCurrencyList;
    /**
     * After initCurrencySymbols this is the Constants.CURRENCY_SYMBOLS map itself, so symbols
     * added from locales are written into that shared map.
     */
    private HashMap<String, String> mCurrencySymbols;
    /**
     * Exchange name to display title, filled from exchange JSON plus a localized TOKEN entry;
     * entries are added or overwritten but never removed.
     */
    private HashMap<String, String> exchangeCodes = new HashMap<>();
    /**
     * [0] is the sort code as digit text, [1] the currency code or empty text; a cached copy of
     * the preference value.
     */
    private String[] mWatchlistSetting;
    /**
     * Rates keyed by currency code, merged from the rate endpoint or its cached copy.
     */
    private HashMap<String, Double> mCurrencyRate;
    private JSONArray mJsonExchanges;
    private JSONObject mJsonGroups;
    /**
     * Symbol to default quote, mirrored to preferences by setDefaultQuote.
     */
    private JSONObject mDefaultExchangeQuote;

    /**
     * Set by initColor from the COLOR setting and current theme; they stay 0 until initColor runs.
     */
    private int mRiseColor;
    private int mFallColor;
    private int mRiseLimitColor;
    private int mFallLimitColor;
    private int mTriangleRiseResId;
    private int mTriangleFallResId;

    private SharedPreferences mPreference;
    /**
     * Start time of the last rate request; fetchExRate skips requests within 30 seconds of it.
     */
    private long mLastFetchTimeMillis = 0;
    private Context mContext;
    private Gson mGson;
    private Resources.Theme mDarkTheme;
    private Resources.Theme mLightTheme;
    /**
     * True when the device runs Android 10 (Q) or later; set only by setContext, so it stays false
     * after setContextForWidget alone.
     */
    private boolean mSystemThemeAvailable;


    public static CoinResource getInstance() {
        return instance;
    }

    /**
     * Order matters: Gson and the preferences are built before calcHotQueries and
     * initDefaultExchangeQuote read them, and the context is set before updateByLocale and
     * initThemes load resources.
     */
    public void setContext(Context context) {
        mContext = context;
        mSystemThemeAvailable = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        mGson = new GsonBuilder().serializeNulls().create();
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Backdated two minutes so the 30-second throttle in fetchExRate lets the first request
        // through.
        mLastFetchTimeMillis = System.currentTimeMillis() - 2 * 60 * 1000;
        mHotQueries = calcHotQueries();
        updateByLocale();
        initThemes();
        initDefaultExchangeQuote();
    }

    /**
     * Rebuilds the strings that depend on the app language; rerunning it rebuilds both lists from
     * scratch and overwrites the TOKEN title.
     */
    public void updateByLocale() {
        exchangeCodes.put("TOKEN", mContext.getString(R.string.coinjinja_exchange_token));
        mSortList = new ArrayList<>();
        for (Integer resId : Constants.SORT_LIST) {
            mSortList.add(mContext.getString(resId));
        }
        mCurrencyList = new ArrayList<>();
        // The label goes first, so a code at CURRENCY_LIST position n sits at index n + 1 here.
        mCurrencyList.add(mContext.getString(R.string.coinjinja_watchlist_currency_no_convention));
        mCurrencyList.addAll(Constants.CURRENCY_LIST);
    }

    /**
     * Two standalone themes let colors and drawables be resolved for either mode without changing
     * the context's own theme.
     */
    private void initThemes() {
        mDarkTheme = mContext.getResources().newTheme();
        mLightTheme = mContext.getResources().newTheme();
        mDarkTheme.applyStyle(R.style.AppTheme, true);
        mLightTheme.applyStyle(R.style.AppTheme_Light, true);
    }

    public Resources.Theme getCurrentTheme() {
        if (mDarkTheme == null || mLightTheme == null) {
            initThemes();
        }
        //first launch,system dark style
        return (getOthersSetting().get(MY_SETTING_KEY_DARK_MODE) == 1) ? mDarkTheme : mLightTheme;
    }

    /**
     * Uses mDarkTheme as it is; unlike getCurrentTheme, these two do not build the themes when
     * they are missing.
     */
    public Drawable getDrawableDark(@DrawableRes int resId) {
        return mContext.getResources().getDrawable(resId, mDarkTheme);
    }

    public Drawable getDrawableLight(@DrawableRes int resId) {
        return mContext.getResources().getDrawable(resId, mLightTheme);
    }

    public void setContextForWidget(Context context) {
        // Acts only when no preferences have been set yet, so it never overrides a context given
        // to setContext; it skips the themes, hot queries, locale lists and default quotes.
        if (mPreference == null && context != null) {
            mContext = context;
            mPreference = PreferenceManager.getDefaultSharedPreferences(context);
            HashMap<String, Integer> others = getOthersSetting();
            mContext.setTheme(others.get(MY_SETTING_KEY_DARK_MODE) == 1 ? R.style.AppTheme : R.style.AppTheme_Light);
            mLastFetchTimeMillis = System.currentTimeMillis() - 2 * 60 * 1000;
        }
    }

    /**
     * Keeps a non-empty in-memory map; otherwise loads the map from preferences. Missing or
     * malformed JSON leaves an empty object, so getDefaultQuote can always call optString on it.
     */
    private void initDefaultExchangeQuote() {
        JSONObject exchangeQuote = mDefaultExchangeQuote != null ? mDefaultExchangeQuote : new JSONObject();
        try {
            if (mDefaultExchangeQuote == null || mDefaultExchangeQuote.length() == 0) {
                String json = mPreference.getString(KEY_COIN_DEFAULT_EXCHANGE_QUOTE, "");
                if (!TextUtils.isEmpty(json)) {
                    exchangeQuote = new JSONObject(json);
                }
            }
        } catch (JSONException ignored) {
        }
        mDefaultExchangeQuote = exchangeQuote;
    }

    /**
     * COLOR 0 means rising prices are green and falling ones red; any other value swaps every
     * color and triangle. setOthersSetting runs it again so these cached values follow setting
     * changes.
     */
    public void initColor() {
        boolean useRiseFallColor = getOthersSettingByKey(CoinResource.MY_SETTING_KEY_COLOR) == 0;
        Resources.Theme theme = getCurrentTheme();
        if (useRiseFallColor) {
            mRiseColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_green);
            mFallColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_red);
            mRiseLimitColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_limit_green);
            mFallLimitColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_limit_red);
            mTriangleRiseResId = R.drawable.triangle_up_green;
            mTriangleFallResId = R.drawable.triangle_down_red;
        } else {
            mRiseColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_red);
            mFallColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_green);
            mRiseLimitColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_limit_red);
            mFallLimitColor = ResourcesUtils.getColorByTheme(theme, R.attr.coin_jinja_limit_green);
            mTriangleRiseResId = R.drawable.triangle_up_red;
            mTriangleFallResId = R.drawable.triangle_down_green;
        }
    }

    @ColorInt
    public int getColorTextPrimary() {
        return ResourcesUtils.getColorByTheme(getCurrentTheme(), R.attr.coin_jinja_text_primary);
    }

    @ColorInt
    public int getColorTextSecondary() {
        return ResourcesUtils.getColorByTheme(getCurrentTheme(), R.attr.coin_jinja_text_secondary);
    }

    @ColorInt
    public int getColorByCurrentTheme(@AttrRes int attrId) {
        return ResourcesUtils.getColorByTheme(getCurrentTheme(), attrId);
    }

    @ColorInt
    public int getColorDark(@AttrRes int attrId) {
        return ResourcesUtils.getColorByTheme(mDarkTheme, attrId);
    }

    @ColorInt
    public int getColorLight(@AttrRes int attrId) {
        return ResourcesUtils.getColorByTheme(mLightTheme, attrId);
    }

    public int getRiseColor() {
        return mRiseColor;
    }

    public int getFallColor() {
        return mFallColor;
    }

    /**
     * Buy shares the rise color and sell the fall color, so both follow the COLOR swap.
     */
    public int getBuyColor() {
        return mRiseColor;
    }

    public int getSellColor() {
        return mFallColor;
    }

    /**
     * [0] buy tab background, [1] sell tab background; swapped with the colors.
     */
    public int[] getOrderTabResIds() {
        // Uses the same COLOR test as initColor, so the tab order matches the buy and sell colors.
        return getOthersSettingByKey(MY_SETTING_KEY_COLOR) == 0
                ? new int[]{R.drawable.bg_order_tab_buy, R.drawable.bg_order_tab_sell}
                : new int[]{R.drawable.bg_order_tab_sell, R.drawable.bg_order_tab_buy};
    }

    public int getRiseLimitColor() {
        return mRiseLimitColor;
    }

    public int getFallLimitColor() {
        return mFallLimitColor;
    }

    public int getTriangleRiseResId() {
        return mTriangleRiseResId;
    }

    public int getTriangleFallResId() {
        return mTriangleFallResId;
    }

    /**
     * The key combines symbol and exchange, so the same symbol on two exchanges has separate
     * entries; returns whatever CacheManager holds for that key.
     */
    String getCachedCoinMeta(@NonNull String symbol, @NonNull String exchange) {
        String cacheKey = String.format(KEY_COIN_META, symbol, exchange);
        return CacheManager.getInstance().get(cacheKey);
    }

    void setCoinMetaCache(@NonNull String symbol, @NonNull String exchange, String meta) {
        String cacheKey = String.format(KEY_COIN_META, symbol, exchange);
        // 14400 is passed as the third CacheManager argument, the same value the private overload
        // uses; calcCoinListByMetaExchange passes 7200 for whole-exchange responses.
        CacheManager.getInstance().put(cacheKey, meta, 14400);
    }

    /**
     * Takes a key already built from KEY_COIN_META, as setCoinMetaForWatchlist does.
     */
    private void setCoinMetaCache(@NonNull String cacheKey, String meta) {
        CacheManager.getInstance().put(cacheKey, meta, 14400);
    }

    /**
     * Looks up by exchange name and returns the title stored by calcExchangeCodes, or empty text
     * for an unknown name.
     */
    public String getExchangeCode(String exchangeName) {
        return exchangeCodes.containsKey(exchangeName) ? exchangeCodes.get(exchangeName) : "";
    }

    /**
     * The last quote currency chosen on the trade screen of the exchange, or "".
     */
    public String getTradeQuote(String exchangeCode) {
        // Each exchange code has its own preference key, e.g. COIN_TRADE_QUOTE_X for code X.
        return mPreference.getString(String.format(KEY_TRADE_QUOTE, exchangeCode), "");
    }

    public void setTradeQuote(String exchangeCode, String quote) {
        mPreference.edit().putString(String.format(KEY_TRADE_QUOTE, exchangeCode), quote).apply();
    }

    public void setLastAlertString(String alertString) {
        mPreference.edit().putString(KEY_LAST_ALERT_STRING, alertString).apply();
    }

    /**
     * The language's name in that language, e.g. "日本語" for "ja".
     */
    public String calcLanguageTitle(String languageTag) {
        Locale locale = Locale.forLanguageTag(languageTag);
        return locale.getDisplayLanguage(locale);
    }

    /**
     * Returns the live map, so changes by callers also change the lookups made here.
     */
    public HashMap<String, String> getExchangeCodes() {
        return exchangeCodes;
    }

    public List<String> getHotQueries() {
        return mHotQueries;
    }

    /**
     * Entries already present win; for other currencies the symbol comes from the first locale
     * that yields it, shown in that locale. Locales with no country make Currency.getInstance
     * throw, and those are skipped.
     */
    public void initCurrencySymbols() {
        mCurrencySymbols = Constants.CURRENCY_SYMBOLS;
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                Currency currency = Currency.getInstance(locale);
                if (!mCurrencySymbols.containsKey(currency.getCurrencyCode())) {
                    mCurrencySymbols.put(currency.getCurrencyCode(), currency.getSymbol(locale));
                }
            } catch (Exception ignored) {
            }
        }
    }

    public String getCurrencySymbol(String currency) {
        if (mCurrencySymbols == null) {
            initCurrencySymbols();
        }
        if (mCurrencySymbols != null && mCurrencySymbols.containsKey(currency)) {
            return mCurrencySymbols.get(currency);
        }
        // A single space, not empty text, is returned for unknown codes.
        return " ";
    }

    /**
     * Loads the bundled exchange list from the asset named in a string resource, only when no
     * non-empty list is held. If loading fails or the list is empty, the field ends as an empty
     * array, never null.
     */
    public void initCoinServerData() {
        try {
            if (mJsonExchanges == null || mJsonExchanges.length() == 0) {
                String jsonFilePath = mContext.getString(R.string.coinjinja_exchanges_json);
                InputStream in = mContext.getAssets().open(jsonFilePath);
                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                mJsonExchanges = new JSONArray(new String(buffer));
                if (mJsonExchanges.length() > 0) {
                    calcExchangeCodes(mJsonExchanges);
                }
            }
            // A non-empty list returns here; an empty one falls through to be replaced by a new
            // empty array.
            if (mJsonExchanges.length() > 0) return;
        } catch (IOException | JSONException ignored) {
        }
        mJsonExchanges = new JSONArray();
    }

    /**
     * Groups are reset to an empty object first, so a failed or group-less response leaves groups
     * empty rather than null, and getGroups then adds no region default. Exchanges are replaced
     * only when the response carries them.
     */
    public void setCoinExchanges(@NonNull String data) {
        mJsonGroups = new JSONObject();
        try {
            JSONObject jsonResponse = new JSONObject(data);
            if (!jsonResponse.optBoolean("success", false)) return;
            if (jsonResponse.has("data")) {
                JSONObject jsonData = jsonResponse.getJSONObject("data");
                if (jsonData.has("exchanges")) {
                    mJsonExchanges = jsonData.getJSONArray("exchanges");
                    if (mJsonExchanges.length() > 0) {
                        calcExchangeCodes(mJsonExchanges);
                    }
                }
                if (jsonData.has("groups")) {
                    mJsonGroups = jsonData.getJSONObject("groups");
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Builds a default only when no groups have been set: in the Japan region one group of three
     * exchange names, otherwise an empty object.
     */
    public JSONObject getGroups() {
        if (mJsonGroups == null) {
            mJsonGroups = new JSONObject();
            if (APIClient.inJapanRegion()) {
                try {
                    JSONArray list = new JSONArray();
                    list.put("BTFL");
                    list.put("CCJP");
                    list.put("ZAIF");
                    mJsonGroups.put("オススメ", list);
                } catch (JSONException ignored) {
                }
            }
        }
        return mJsonGroups;
    }

    /**
     * Maps each exchange's name to its title; entries lacking either field are skipped, and a name
     * seen twice keeps the later title.
     */
    private void calcExchangeCodes(JSONArray jsonExchanges) {
        for (int index = 0; index < jsonExchanges.length(); index++) {
            try {
                String key = jsonExchanges.getJSONObject(index).getString("name");
                String val = jsonExchanges.getJSONObject(index).getString("title");
                exchangeCodes.put(key, val);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Stores the server list and recomputes mHotQueries only when hot_queries is non-empty, so an
     * empty reply keeps the previous list.
     */
    public void fetchHotQueries() {
        APIClient.signatureRequest("/api/coin-suggest", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.optBoolean("success", false) && jsonResponse.has("data")) {
                        JSONArray queries = jsonResponse.getJSONObject("data").getJSONArray("hot_queries");
                        if (queries.length() > 0) {
                            mPreference.edit().putString(KEY_HOT_QUERIES_SERVER, queries.toString()).apply();
                            mHotQueries = calcHotQueries();
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                super.onFailure(throwable, response);
            }
        });
    }

    /**
     * Reads the stored JSON array of hot queries; no stored value gives an empty list, and a parse
     * error partway returns the entries read so far.
     */
    private List<String> calcHotQueries() {
        List<String> list = new ArrayList<>();
        try {
            String historiesString = mPreference.getString(KEY_HOT_QUERIES_SERVER, "");
            if (!TextUtils.isEmpty(historiesString)) {
                JSONArray queries = new JSONArray(historiesString);
                int len = queries.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        list.add(queries.getString(i));
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Also resets mQueryHistories, which addQuery and removeQuery edit in place, so this must run
     * before either of them.
     */
    public List<String> getQueryHistories() {
        List<String> list = new ArrayList<>();
        try {
            String historiesString = mPreference.getString(KEY_QUERY_HISTORIES_LOCAL, "");
            if (!TextUtils.isEmpty(historiesString)) {
                JSONArray queries = new JSONArray(historiesString);
                int len = queries.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        list.add(queries.getString(i));
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        mQueryHistories = list;
        return list;
    }

    /**
     * Moves the query to the front without duplicating it: [a, b, c] plus b gives [b, a, c]. The
     * list has no length cap, and the whole list is rewritten to preferences each time.
     */
    public List<String> addQuery(String query) {
        mQueryHistories.remove(query);
        mQueryHistories.add(0, query);
        JSONArray queries = new JSONArray();
        for (String que : mQueryHistories) {
            queries.put(que);
        }
        mPreference.edit().putString(KEY_QUERY_HISTORIES_LOCAL, queries.toString()).apply();
        return mQueryHistories;
    }

    /**
     * A null or empty query clears the whole history; an unknown query changes nothing and skips
     * the write.
     */
    public List<String> removeQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            mQueryHistories = new ArrayList<>();
            mPreference.edit().putString(KEY_QUERY_HISTORIES_LOCAL, new JSONArray().toString()).apply();
        } else if (mQueryHistories.contains(query)) {
            mQueryHistories.remove(query);
            JSONArray queries = new JSONArray();
            for (String que : mQueryHistories) {
                queries.put(que);
            }
            mPreference.edit().putString(KEY_QUERY_HISTORIES_LOCAL, queries.toString()).apply();
        }
        return mQueryHistories;
    }

    /**
     * Indexes the data array by product_code, a later duplicate code replacing the earlier one,
     * then fills each coin from it. Coins are visited from last to first, and an error on one coin
     * is caught so the rest are still filled.
     */
    public void fetchCoinPrices(List<CoinData> coinList, String productsInfo) {
        try {
            JSONObject jsonResponse = new JSONObject(productsInfo);
            if (!jsonResponse.optBoolean("success", false)) return;
            if (jsonResponse.has("data")) {
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                if (coinList != null) {
                    HashMap<String, JSONObject> products = new HashMap<>();
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        products.put(jsonObject.optString("product_code"), jsonObject);
                    }
                    for (int j = coinList.size(); j > 0; j--) {
                        try {
                            calcCoinDetail(coinList.get(j - 1), products);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Coins whose product code has no entry are marked invalidPair; found ones get percent change,
     * sign, formatted prices and volume.
     */
    public void calcCoinDetail(CoinData coinData, HashMap<String, JSONObject> prices) {
        if (coinData == null || coinData.productCode == null) return;
        try {
            JSONObject coin = prices.get(coinData.productCode);
            if (coin != null) {
                double lastPrice = coin.optDouble("price", 0);
                double chg24h = coin.optDouble("change", 0);
                coinData.diffPercentValue = 0;
                if (lastPrice != 0) {
                    // The base is the price before the change: price 110 with change 10 gives 100
                    // * 10 / (110 - 10) = 10 percent.
                    coinData.diffPercentValue = 100 * chg24h / (lastPrice - chg24h);
                }
                // The sign lives only in plusMinus; a zero change leaves it as empty text.
                coinData.plusMinus = "";
                if (chg24h > 0) {
                    coinData.plusMinus = "+";
                } else if (chg24h < 0) {
                    coinData.plusMinus = "-";
                }
                calcCoinPrice(coinData, lastPrice, chg24h);
                // A USD volume is preferred; otherwise the raw volume is used with its own
                // currency, or with empty currency text.
                if (coin.has("volume_usd")) {
                    coinData.volumeValue = coin.optDouble("volume_usd", 0);
                    coinData.volumeCurrency = "USD";
                } else {
                    coinData.volumeValue = coin.optDouble("volume", 0);
                    coinData.volumeCurrency = coin.optString("volume_currency", "");
                }
                coinData.invalidPair = false;
            } else {
                coinData.invalidPair = true;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the display strings from a price and change; callers set plusMinus first, since the
     * minus sign is stripped here for falling prices.
     */
    private void calcCoinPrice(CoinData coinData, Double lastPrice, Double chg24h) {
        coinData.priceValue = lastPrice;
        int doubleScale = getDoubleScale(coinData.currency);
        // Scale is the larger of the currency's fixed scale and 0 for prices above 10000 or 8
        // otherwise: an unknown currency (-1) at 50000 gives 0 decimals, at 1.5 gives 8, and a
        // currency scale of 2 at 20000 gives 2.
        int scale = Math.max(doubleScale, Math.abs(lastPrice) > 10000 ? 0 : 8);
        coinData.price = StringUtils.formatCurrency(new BigDecimal(lastPrice).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue(), scale);
        coinData.diffAmount = StringUtils.formatCurrency(new BigDecimal(chg24h).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue(), scale);
        // The percent always uses two decimals, rounded half up.
        coinData.diffPercent = StringUtils.formatCurrencyFixedScale(new BigDecimal(coinData.diffPercentValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), 2);
        // Adds a leading zero when the formatted percent comes back as .00 or ,00.
        if (".00".equals(coinData.diffPercent)) {
            coinData.diffPercent = "0.00";
        } else if (",00".equals(coinData.diffPercent)) {
            coinData.diffPercent = "0,00";
        }
        if (chg24h < 0) {// the sign is kept in plusMinus, so drop the leading minus
            if (coinData.diffAmount.startsWith("-")) {
                coinData.diffAmount = coinData.diffAmount.substring(1);
            }
            if (coinData.diffPercent.startsWith("-")) {
                coinData.diffPercent = coinData.diffPercent.substring(1);
            }
        }
    }

    public List<String> getSortList() {
        return mSortList;
    }

    public List<String> getCurrencyList() {
        return mCurrencyList;
    }

    /**
     * Returns three lists, exchange titles, icon URLs built on the API base URL, and names, each
     * filled in array order. It loads the bundled list first when none is held and refreshes
     * exchangeCodes on each call.
     */
    public List<List<String>> getExchanges() {
        List<List<String>> list = new ArrayList<>();
        List<String> exchanges = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (mJsonExchanges == null || mJsonExchanges.length() == 0) {
            initCoinServerData();
        }
        if (mJsonExchanges != null && mJsonExchanges.length() > 0) {
            calcExchangeCodes(mJsonExchanges);
            int len = mJsonExchanges.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject exchangeJson = mJsonExchanges.getJSONObject(i);
                    exchanges.add(exchangeJson.getString("title"));
                    urls.add(APIClient.getBaseUrl() + exchangeJson.getString("icon"));
                    names.add(exchangeJson.getString("name"));
                } catch (JSONException ignored) {
                }
            }
        }
        list.add(exchanges);
        list.add(urls);
        list.add(names);
        return list;
    }

    /**
     * Counts every entry in exchangeCodes, the TOKEN entry from updateByLocale included.
     */
    public int getExchangeSize() {
        return exchangeCodes != null ? exchangeCodes.keySet().size() : 0;
    }

    /**
     * Returns the first matching exchange's icon URL; an unknown or empty name, an empty list, or
     * a JSON error in any entry before the match gives empty text.
     */
    public String getExchangeIconUrl(String name) {
        if (mJsonExchanges == null || mJsonExchanges.length() <= 0 || TextUtils.isEmpty(name)) {
            return "";
        }
        int len = mJsonExchanges.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject exchangeJson = mJsonExchanges.getJSONObject(i);
                if (name.equals(exchangeJson.getString("name"))) {
                    return APIClient.getBaseUrl() + exchangeJson.getString("icon");
                }
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns null, not empty text, when the symbol has no stored quote.
     */
    public String getDefaultQuote(String symbol) {
        return mDefaultExchangeQuote.optString(symbol, null);
    }

    /**
     * Writes the whole map back to preferences each time, so the stored copy matches memory.
     */
    public void setDefaultQuote(String symbol, String exchange) {
        try {
            mDefaultExchangeQuote.put(symbol, exchange);
            mPreference.edit().putString(KEY_COIN_DEFAULT_EXCHANGE_QUOTE, mDefaultExchangeQuote.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns the current list unchanged when the exchange is already selected. For a watchlist it
     * reloads local data; for other exchanges it rebuilds the list from the cached whole-exchange
     * response, returning null when nothing is cached or parsing fails.
     */
    public List<CoinData> switchExchanges(String exchangeName) {
        WatchlistResource cache = WatchlistResource.getInstance();
        if (cache.getCurrentExchange().equals(exchangeName)) return cache.getCoinList();
        cache.setCurrentExchange(exchangeName);
        if (cache.isWatchlist(exchangeName)) {
            // Saved before initCoinLocalData and restored after, so reloading keeps the selection.
            String productCode = cache.getSelectedProduct();
            cache.initCoinLocalData();
            cache.setSelectedProduct(productCode);
        } else {
            String exchangeCode = cache.getCurrentExchangeCode(exchangeCodes);
            String cacheKey = String.format(KEY_COIN_META_EXCHANGE, exchangeCode);
            String response = CacheManager.getInstance().get(cacheKey);
            if (!TextUtils.isEmpty(response)) {
                // saveMeta is false because this text came from the cache itself, so no cache
                // entries are written back.
                boolean parsed = calcCoinListByMetaExchange(exchangeCode, response, false);
                if (parsed) return cache.getCoinList();
            }
            return null;
        }
        return cache.getCoinList();
    }

    /**
     * Returns the quote currencies of the selected exchange, matched against each exchange's title
     * field; the list is empty for no selection, a watchlist or no match.
     */
    public List<String> getCurrentExchangeQuotes() {
        WatchlistResource cache = WatchlistResource.getInstance();
        List<String> list = new ArrayList<>();
        String selectedExchange = cache.getCurrentExchange();
        if (selectedExchange == null || cache.isWatchlist(selectedExchange)) return list;
        if (mJsonExchanges != null && mJsonExchanges.length() > 0) {
            int len = mJsonExchanges.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject exchangeJson = mJsonExchanges.getJSONObject(i);
                    if (selectedExchange.equals(exchangeJson.getString("title"))) {
                        JSONArray quotes = exchangeJson.getJSONArray("quotes");
                        if (quotes.length() > 0) {
                            for (int j = 0, len2 = quotes.length(); j < len2; j++) {
                                list.add(quotes.getString(j));
                            }
                        }
                        // Stops at the first matching title; a JSON error also ends the scan with
                        // what was gathered.
                        break;
                    }
                } catch (JSONException ignored) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Parses a server coin list into a new coin list for WatchlistResource. With saveMeta, each
     * symbol's first entry becomes meta JSON cached under symbol and exchange, and the raw
     * response is cached under the exchange key that switchExchanges reads. Returns true only when
     * success is set and data exists; a JSON error on any coin returns false and leaves the old
     * list in place.
     */
    public boolean calcCoinListByMetaExchange(String exchangeCode, String coinExchangeStr, boolean saveMeta) {
        try {
            JSONObject jsonResponse = new JSONObject(coinExchangeStr);
            if (!jsonResponse.optBoolean("success", false)) return false;
            List<CoinData> coinList = new ArrayList<>();
            if (jsonResponse.has("data")) {
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                int length = jsonArray.length();
                CoinData coinData;
                JSONObject metaInfo;
                HashMap<String, String> metaHashMap = new HashMap<>();
                for (int i = 0; i < length; i++) {
                    JSONObject coinJson = jsonArray.getJSONObject(i);
                    coinData = new CoinData(coinJson.getString("id"));
                    coinList.add(coinData);
                    // A symbol seen again keeps the meta of its first entry.
                    if (saveMeta && !metaHashMap.containsKey(coinData.symbolCode)) {
                        metaInfo = new JSONObject();
                        metaInfo.put(KEY_COIN_ICON, coinJson.optString("icon", ""));
                        metaInfo.put(KEY_COIN_NAME, coinJson.optString("title", ""));
                        metaInfo.put(KEY_COIN_SLUG, coinJson.optString("slug", ""));
                        metaInfo.put(KEY_COIN_SYMBOL, coinJson.optString("symbol", ""));
                        metaHashMap.put(coinData.symbolCode, metaInfo.toString());
                    }
                }
                if (!metaHashMap.isEmpty()) {
                    for (String symbol : metaHashMap.keySet()) {
                        setCoinMetaCache(symbol, exchangeCode, metaHashMap.get(symbol));
                    }
                }
                if (saveMeta) {// we need cache whole exchange for later use
                    String cacheKey = String.format(KEY_COIN_META_EXCHANGE, exchangeCode);
                    // 7200 is passed here, half the value used for single-coin meta entries.
                    CacheManager.getInstance().put(cacheKey, coinExchangeStr, 7200);
                }
                // Meta for every symbol is cached before calcCoinMeta runs on any coin.
                for (CoinData coinData2 : coinList) {
                    coinData2.calcCoinMeta();
                }
                WatchlistResource.getInstance().setCoinList(coinList);
                return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Unlike calcCoinListByMetaExchange, keys meta by each coin's own exchange code, builds no new
     * list, and refreshes the coins passed in rather than the parsed ones.
     */
    public void setCoinMetaForWatchlist(String coinExchangeStr, List<CoinData> coins) {
        if (coins == null) return;
        try {
            JSONObject jsonResponse = new JSONObject(coinExchangeStr);
            if (!jsonResponse.optBoolean("success", false)) return;
            if (jsonResponse.has("data")) {
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                int length = jsonArray.length();
                CoinData coinData;
                JSONObject metaInfo;
                HashMap<String, String> metaHashMap = new HashMap<>();
                for (int i = 0; i < length; i++) {
                    JSONObject coinJson = jsonArray.getJSONObject(i);
                    coinData = new CoinData(coinJson.getString("id"));
                    String cacheKey = String.format(KEY_COIN_META, coinData.symbolCode, coinData.exchangeCode);
                    if (!metaHashMap.containsKey(cacheKey)) {
                        metaInfo = new JSONObject();
                        metaInfo.put(KEY_COIN_ICON, coinJson.optString("icon", ""));
                        metaInfo.put(KEY_COIN_NAME, coinJson.optString("title", ""));
                        metaInfo.put(KEY_COIN_SLUG, coinJson.optString("slug", ""));
                        metaInfo.put(KEY_COIN_SYMBOL, coinJson.optString("symbol", ""));
                        metaHashMap.put(cacheKey, metaInfo.toString());
                    }
                }
                if (!metaHashMap.isEmpty()) {
                    for (String key : metaHashMap.keySet()) {
                        setCoinMetaCache(key, metaHashMap.get(key));
                    }
                }
                for (CoinData coinData2 : coins) {
                    coinData2.calcCoinMeta();
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns -1 for currencies with no fixed scale, which the Math.max in calcCoinPrice then
     * outweighs.
     */
    public int getDoubleScale(String currency) {
        if (Constants.CURRENCY_DOUBLE_SCALES.containsKey(currency)) {
            return Constants.CURRENCY_DOUBLE_SCALES.get(currency);
        }
        return -1;
    }

    /**
     * Offsets [start, end] are subtracted from the current epoch seconds; a range is kept when its
     * second element lies strictly between the two results, or is 0. With now 1000 and offsets
     * [100, 900], start is 900 and end 100, so a range value 500 is kept and 950 is not. Null
     * input or input not two long gives a view of just the first standard range.
     */
    public List<String[]> calcProductTimeRange(JSONArray mCoinTimeRange) {
        if (mCoinTimeRange == null || mCoinTimeRange.length() != 2) {
            return Constants.STANDARD_TIME_RANGE.subList(0, 1);
        }
        Date now = new Date();
        long current = now.getTime() / 1000;
        long startTime = current - mCoinTimeRange.optLong(0, 0);
        long endTime = current - mCoinTimeRange.optLong(1, 0);
        List<String[]> list = new ArrayList<>();
        for (String[] range : Constants.STANDARD_TIME_RANGE) {
            if ((Long.parseLong(range[1]) > endTime && startTime > Long.parseLong(range[1]))
                || Long.parseLong(range[1]) == 0) {
                list.add(range);
            }
        }
        return list;
    }

    /**
     * Loads once from preferences and then serves the cached array until setWatchlistSetting
     * replaces it.
     */
    public String[] getWatchlistSetting() {
        if (mWatchlistSetting == null || mWatchlistSetting.length == 0) {
            mWatchlistSetting = getWatchlistSetting(mPreference);
            LogUtils.debug("SETTING_SORT", "get: " + mWatchlistSetting[0], null);
        }
        return mWatchlistSetting;
    }

    /**
     * Stored text is the sort, then an optional currency, comma-separated. String.split drops
     * trailing empty parts, so "3," reads as one part with no currency, while empty text or three
     * or more parts fall to the default: sort 0 and a currency picked from the preferred language.
     */
    private String[] getWatchlistSetting(SharedPreferences preference) {
        try {
            String[] settingSort = preference.getString(KEY_WATCHLIST_SETTING_LOCAL, "").split(",");
            LogUtils.debug("SETTING_SORT", "load...", null);
            if (settingSort.length < 3 && !TextUtils.isEmpty(settingSort[0])) {// 保存的設定: sort[,currency]
                // The second part goes through parseOldSetting, which turns an older numeric
                // spinner index into a currency entry.
                String currencySymbol = settingSort.length == 2 ? parseOldSetting(settingSort[1]) : "";
                return new String[]{settingSort[0], currencySymbol};// [1,USD]
            }
        } catch (Exception ignored) {
        }
        String currencySymbol = "";
        String preLanguageTag = StringUtils.preferredLanguageTag();
        if ("ja".equals(preLanguageTag)) {
            currencySymbol = "JPY";
        } else if ("ko".equals(preLanguageTag)) {
            currencySymbol = "KRW";
        } else if ("zh".equals(preLanguageTag)) {
            currencySymbol = "CNY";
        }
        LogUtils.debug("SETTING_SORT", "init...", null);
        return new String[]{"0", currencySymbol};
    }

    /**
     * Digit-only text is an older spinner position: positions above 0 are shifted by one before
     * indexing mCurrencyList, so 2 reads index 3, while 0 reads index 0, the no-conversion label.
     * Out-of-range positions give empty text, and non-digit codes pass through unchanged.
     */
    private String parseOldSetting(String code) {
        if (TextUtils.isDigitsOnly(code)) {
            try {
                int position = Integer.parseInt(code);
                if (position > 0) position += 1;// spinner雖然前面有一項，但是不是currency code
                if (mCurrencyList == null || position >= mCurrencyList.size()) {
                    code = "";
                } else {
                    code = mCurrencyList.get(position);
                }
            } catch (Exception ignored) {
            }
        }
        return code;
    }

    /**
     * The setting is [sort, currency]; a changed currency sends react_setting_updated before
     * saving. Both parts are joined with a comma, the format getWatchlistSetting reads back.
     */
    public void setWatchlistSetting(String[] setting) {
        String oldCurrency = getWatchlistSetting()[1];
        String currency = setting[1];
        if (oldCurrency != null && currency != null && !oldCurrency.equals(currency)) {
            NotificationManager.sendNotification(mContext, "react_setting_updated");
        }
        String sort = setting[0] + "," + setting[1];
        mWatchlistSetting = setting;
        LogUtils.debug("SETTING_SORT", "set: " + setting[0], null);
        mPreference.edit().putString(KEY_WATCHLIST_SETTING_LOCAL, sort).apply();
    }

    /**
     * @return 語言等“其他設定”
     */
    public HashMap<String, Integer> getOthersSetting() {
        return getOthersSettingByPreference(mPreference);
    }

    /**
     * Rebuilds the map from preferences on each call, so callers get a fresh map they may edit.
     * JSON data is used as is; a three-number comma string of currency, color and language is
     * upgraded with defaults. Missing newer keys are then filled in, and any parse error falls
     * back to defaultSetting.
     */
    public HashMap<String, Integer> getOthersSettingByPreference(SharedPreferences preferences) {
        // 一切都是為了與之前版本可以兼容,先獲取老的设置，如果没有全量设置那type直接转换
        boolean isKorea = "ko".equalsIgnoreCase(StringUtils.preferredLanguageTag());
        boolean systemThemeAvailable = systemThemeAvailable();
        // System dark mode counts only on Android 10 or later with the night flag set in the
        // current configuration.
        final boolean systemModeEnabled = systemThemeAvailable && (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        try {
            String myDefaultSetting = preferences.getString(KEY_MY_SETTING_LOCAL, "");
            if (!TextUtils.isEmpty(myDefaultSetting)) {
                HashMap<String, Integer> settingMap = parseJSONToMap(myDefaultSetting);
                if (settingMap == null || settingMap.isEmpty()) {//原string方式
                    String[] others = myDefaultSetting.split(",");
                    // Only exactly three parts are upgraded; other shapes skip this block and end
                    // at defaultSetting.
                    if (others.length == 3) {
                        settingMap = new HashMap<>();
                        settingMap.put(MY_SETTING_KEY_CURRENCY, Integer.parseInt(others[0]));
                        settingMap.put(MY_SETTING_KEY_ICON, 1);
                        settingMap.put(MY_SETTING_KEY_COLOR, Integer.parseInt(others[1]));
                        settingMap.put(MY_SETTING_KEY_LANGUAGE, Integer.parseInt(others[2]));
                        settingMap.put(MY_SETTING_KEY_VOLUME, 1);
                        settingMap.put(MY_SETTING_KEY_THEME_STYLE, (systemThemeAvailable ? 1 : 0));
                        settingMap.put(MY_SETTING_KEY_DARK_MODE, (systemModeEnabled ? 1 : 0));
                        settingMap.put(MY_SETTING_KEY_CHART, 1);
                        settingMap.put(MY_SETTING_KEY_TIME_RANGE, 0);
                        settingMap.put(MY_SETTING_KEY_INIT_VERSION, 1);
                        settingMap.put(MY_SETTING_KEY_CHAT_ROOM, 1);
                        if (isKorea) {// Korean user
                            settingMap.put(MY_SETTING_KEY_VOLUME, 2);
                            settingMap.put(MY_SETTING_KEY_CHART, 0);
                        }
                    }
                }
                if (settingMap != null && !settingMap.isEmpty()) {//把新的条目补齐
                    // Values filled in here are not saved; they are added again on each read until
                    // setOthersSetting stores a full map.
                    if (!settingMap.containsKey(MY_SETTING_KEY_INIT_VERSION)) {//補足新開發的設置項目
                        settingMap.put(MY_SETTING_KEY_INIT_VERSION, 1);
                        if (isKorea) {// Korean user
                            settingMap.put(MY_SETTING_KEY_VOLUME, 2);
                            settingMap.put(MY_SETTING_KEY_CHART, 0);
                        }
                    }
                    if (!settingMap.containsKey(MY_SETTING_KEY_PORTFOLIO_TO_WATCHLIST)) {
                        settingMap.put(MY_SETTING_KEY_PORTFOLIO_TO_WATCHLIST, 0);
                    }
                    if (!settingMap.containsKey(MY_SETTING_KEY_PORTFOLIO_OMIT_SMALL_ASSETS)) {
                        settingMap.put(MY_SETTING_KEY_PORTFOLIO_OMIT_SMALL_ASSETS, 1);
                    }
                    // Adding THEME_STYLE on a system-theme device also overwrites DARK_MODE with
                    // the current system mode, even when a value was stored.
                    if (!settingMap.containsKey(MY_SETTING_KEY_THEME_STYLE)) {
                        settingMap.put(MY_SETTING_KEY_THEME_STYLE, (systemThemeAvailable ? 1 : 0));
                        if (systemThemeAvailable) {
                            settingMap.put(MY_SETTING_KEY_DARK_MODE, (systemModeEnabled ? 1 : 0));
                        }
                    }
                    if (!settingMap.containsKey(MY_SETTING_KEY_DARK_MODE)) {
                        settingMap.put(MY_SETTING_KEY_DARK_MODE, (systemModeEnabled ? 1 : 0));
                    }
                    if (!settingMap.containsKey(MY_SETTING_KEY_CHAT_ROOM)) {
                        settingMap.put(MY_SETTING_KEY_CHAT_ROOM, 1);
                    }
                    return settingMap;
                }
            }
        } catch (Exception ignored) {
        }
        return defaultSetting(isKorea, (systemThemeAvailable ? 1 : 0), (systemModeEnabled ? 1 : 0));
    }

    /**
     * Language is the index of the preferred tag in LANGUAGE_LIST, or 0; color is 0, green for
     * rising, when the default color resource ends with green, otherwise 1.
     */
    private HashMap<String, Integer> defaultSetting(boolean isKorea, int themeStyle, int darkMode) {
        // 需要创建新的对象，否则，對返回的HashMap操作會影響內存的HashMap
        HashMap<String, Integer> settingMap = new HashMap<>();
        String preLanguageTag = StringUtils.preferredLanguageTag();
        int lang = Constants.LANGUAGE_LIST.contains(preLanguageTag) ? Constants.LANGUAGE_LIST.indexOf(preLanguageTag) : 0;
        settingMap.put(MY_SETTING_KEY_CURRENCY, 1);
        settingMap.put(MY_SETTING_KEY_ICON, 1);
        int color = mContext.getString(R.string.coinjinja_default_portfolio_color).endsWith("green") ? 0 : 1;
        settingMap.put(MY_SETTING_KEY_COLOR, color);
        settingMap.put(MY_SETTING_KEY_LANGUAGE, lang);
        settingMap.put(MY_SETTING_KEY_TIME_RANGE, 0);
        settingMap.put(MY_SETTING_KEY_INIT_VERSION, 1);
        settingMap.put(MY_SETTING_KEY_PORTFOLIO_TO_WATCHLIST, 0);
        settingMap.put(MY_SETTING_KEY_PORTFOLIO_OMIT_SMALL_ASSETS, 1);
        settingMap.put(MY_SETTING_KEY_VOLUME, 1);
        settingMap.put(MY_SETTING_KEY_THEME_STYLE, themeStyle);
        settingMap.put(MY_SETTING_KEY_DARK_MODE, darkMode);
        settingMap.put(MY_SETTING_KEY_CHAT_ROOM, 1);
        settingMap.put(MY_SETTING_KEY_CHART, 1);
        if (isKorea) {// Korean user
            settingMap.put(MY_SETTING_KEY_VOLUME, 2);
            settingMap.put(MY_SETTING_KEY_CHART, 0);
        }
        return settingMap;
    }

    /**
     * A missing language falls back to the preferred tag's index; any other missing key gives 0.
     */
    public Integer getOthersSettingByKey(String key) {
        HashMap<String, Integer> others = getOthersSetting();
        if (others.containsKey(key)) {
            return others.get(key);
        } else if (MY_SETTING_KEY_LANGUAGE.equals(key)) {
            String preLanguageTag = StringUtils.preferredLanguageTag();
            return Constants.LANGUAGE_LIST.contains(preLanguageTag) ? Constants.LANGUAGE_LIST.indexOf(preLanguageTag) : 0;
        }
        return 0;
    }

    /**
     * Reads the old map before writing, then compares old and new: a color change calls
     * ChartImageManager, a dark mode change and a portfolio-to-watchlist switch from 1 to 0 send
     * their own notifications, and two setting notifications always go out, one carrying volume
     * true or false.
     */
    public void setOthersSetting(HashMap<String, Integer> settingMap) {
        final HashMap<String, Integer> old = getOthersSetting();
        String settingJson = parseMapToJSON(settingMap);
        mPreference.edit().putString(KEY_MY_SETTING_LOCAL, settingJson).apply();
        // apply updates the in-memory preferences at once, so initColor already reads the new
        // color setting.
        initColor();
        if (!old.get(MY_SETTING_KEY_COLOR).equals(settingMap.get(MY_SETTING_KEY_COLOR))) {
            ChartImageManager.getInstance().settingUpdated();
        }
        Map<String, String> keyMap = new HashMap<>();
        boolean hasVolume = !old.get(MY_SETTING_KEY_VOLUME).equals(settingMap.get(MY_SETTING_KEY_VOLUME));
        keyMap.put("volume", String.valueOf(hasVolume));
        // settingMap must hold PORTFOLIO_TO_WATCHLIST whenever the old value is 1, since the == 0
        // test unboxes it.
        if (old.get(MY_SETTING_KEY_PORTFOLIO_TO_WATCHLIST) == 1
            && settingMap.get(MY_SETTING_KEY_PORTFOLIO_TO_WATCHLIST) == 0) {
            WatchlistResource cache = WatchlistResource.getInstance();
            if (cache.removePortfolioWatchlist()) {
                NotificationManager.sendNotification(mContext, "update_watchlists");
            }
        }
        if (!old.get(MY_SETTING_KEY_DARK_MODE).equals(settingMap.get(MY_SETTING_KEY_DARK_MODE))) {
            NotificationManager.sendNotification(mContext, "dark_mode_modified");
        }
        NotificationManager.sendNotification(mContext, "react_setting_updated");
        NotificationManager.sendNotification(mContext, "my_setting_modified", keyMap);
    }


    /**
     * mGson comes from setContext; any error, including a missing instance, yields {}.
     */
    private String parseMapToJSON(@NonNull HashMap<String, Integer> map) {
        try {
            return mGson.toJson(map);
        } catch (Exception e) {
            return "{}";
        }

    }

    /**
     * Uses getGson so it works before setContext; any parse error yields an empty map, which the
     * caller treats as the older comma format.
     */
    private HashMap<String, Integer> parseJSONToMap(String option) {
        try {
            Type stringIntegerHashMap = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            return getGson().fromJson(option, stringIntegerHashMap);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Sort is a two-digit code: the watchlist uses the units digit and other lists the tens digit,
     * or 1 when below 10. Code 23 gives 3 for a watchlist and 2 otherwise; code 5 gives 5 and 1.
     */
    public int getSettingSort(boolean isWatchlist) {
        int sort = Integer.parseInt(getWatchlistSetting()[0]);
        if (isWatchlist) return sort % 10;
        return sort < 10 ? 1 : sort / 10;
    }

    public int getSettingSort() {
        return getSettingSort(WatchlistResource.getInstance().isWatchlist());
    }

    public String getSettingCurrency() {
        String[] watchlistSetting = getWatchlistSetting();
        if (watchlistSetting.length > 1) {
            return watchlistSetting[1];
        }
        return "";
    }

    /**
     * Loads cached rates into memory first, so callers get rates even when no request is made.
     * Requests are limited to one per 30 seconds: with the last at 100000 ms, a call at 120000 is
     * skipped since 90000 < 100000, and one at 131000 goes ahead. A skipped forced call still
     * notifies when cached rates exist.
     */
    public void fetchExRate(final boolean forceRefresh) {
        final String rateKey = String.format(KEY_WATCHLIST_RATE, BASE_CURRENCY);
        String rateCache = "";
        if (mPreference != null) {
            rateCache = mPreference.getString(rateKey, "");
        }
        if (!TextUtils.isEmpty(rateCache)) {
            try {
                updateCurrencyRate(MapUtils.parseJSONToMap(new JSONObject(rateCache)));
            } catch (JSONException ignored) {
            }
        }//不用刷新太頻繁
        if (System.currentTimeMillis() - 30 * 1000 < mLastFetchTimeMillis) {
            if (!TextUtils.isEmpty(rateCache) && forceRefresh) {
                NotificationManager.sendNotification(mContext, "exchange_rate_modified");
            }
            return;
        }
        // Set before the request, so a failed request still blocks retries for 30 seconds.
        mLastFetchTimeMillis = System.currentTimeMillis();
        getExRate(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (TextUtils.isEmpty(response)) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success", false) && jsonObject.has("data")) {
                        JSONObject exRates = jsonObject.getJSONObject("data");
                        updateCurrencyRate(MapUtils.parseJSONToMap(exRates));
                        if (forceRefresh) {
                            NotificationManager.sendNotification(mContext, "exchange_rate_modified");
                        }
                        String rateLocal = exRates.toString();
                        // Only the data object is persisted, the shape read back at the top of
                        // this method.
                        mPreference.edit().putString(rateKey, rateLocal).apply();
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    private void getExRate(APIClientResponseHandler coinBaseRateHandler) {
        APIClient.signatureRequest(String.format("/api/coin-ex-rate/%s", BASE_CURRENCY), null, coinBaseRateHandler);
    }

    @SuppressWarnings({"WeakerAccess", "SimplifiableIfStatement"})
    private void updateCurrencyRate(Map<String, Object> rates) {
        // Merges into the existing map: keys missing from the new rates keep their old values, and
        // values that are not Double are skipped.
        if (rates == null || rates.isEmpty()) return;
        if (mCurrencyRate == null) mCurrencyRate = new HashMap<>();
        for (String key : rates.keySet()) {
            if (rates.get(key) == null) continue;
            if (rates.get(key) instanceof Double) {
                mCurrencyRate.put(key, (Double) rates.get(key));
            }
        }
    }

    /**
     * Falls back to the Constants.CURRENCY_RATES map itself, so later updateCurrencyRate calls
     * write into that shared map.
     */
    public HashMap<String, Double> getCurrencyRate() {
        if (mCurrencyRate == null || mCurrencyRate.isEmpty()) {
            mCurrencyRate = Constants.CURRENCY_RATES;
        }
        return mCurrencyRate;
    }

    /**
     * Scans the installed applications the platform reports to this app for an exact package name
     * match.
     */
    public boolean isPackageExists(String targetPackage) {
        List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }

    /**
     * Lazily builds a null-serializing Gson for callers that run before setContext.
     */
    public Gson getGson() {
        if (mGson == null) {
            mGson = new GsonBuilder().serializeNulls().create();
        }
        return mGson;
    }

    public boolean systemThemeAvailable() {
        return mSystemThemeAvailable;
    }
}
