package com.bradelor.android.datasource;

import com.bradelor.android.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Constants {

    /**
     * Watchlist sort labels; the index is the sort type of WatchlistPriceUtils (0 = custom order).
     */
    public static final List<Integer> SORT_LIST = Arrays.asList(
            R.string.coinjinja_sort_0,
            R.string.coinjinja_sort_1,
            R.string.coinjinja_sort_2,
            R.string.coinjinja_sort_3,
            R.string.coinjinja_sort_4,
            R.string.coinjinja_sort_5,
            R.string.coinjinja_sort_6,
            R.string.coinjinja_sort_7,
            R.string.coinjinja_sort_8,
            R.string.coinjinja_sort_9,
            R.string.coinjinja_sort_10);

    public static final List<String> CURRENCY_LIST = Arrays.asList("USD", "JPY", "KRW", "CNY", "EUR", "BTC");

    /**
     * Win over the symbols the locales give (CoinResource.initCurrencySymbols adds to this map).
     */
    public static final HashMap<String, String> CURRENCY_SYMBOLS = new HashMap<String, String>() {{
        put("USD", "$");
        put("JPY", "¥");
        put("KRW", "₩");
        put("CNY", "¥");
        put("EUR", "€");
        put("BTC", "₿");
    }};

    public static final HashMap<String, Integer> CURRENCY_DOUBLE_SCALES = new HashMap<String, Integer>() {{
        put("USD", 2);
        put("JPY", 2);
        put("KRW", 0);
        put("CNY", 2);
        put("EUR", 2);
        put("BTC", 8);
    }};

    /**
     * Chart ranges of the product detail: {key, span in seconds ("0" = since the product start),
     * name of the axis date-format string ("" = that of the range before)}. The tab title is the
     * string coinjinja_chart_title_<key>.
     */
    public static final List<String[]> STANDARD_TIME_RANGE = Arrays.asList(
            new String[]{"1d", "86400", "coinjinja_time_format_chart_hour"},
            new String[]{"1w", "604800", "coinjinja_time_format_chart_date"},
            new String[]{"1m", "2592000", ""},
            new String[]{"3m", "7776000", ""},
            new String[]{"1y", "31536000", ""},
            new String[]{"all", "0", ""});

    /**
     * Ranges of the watchlist mini chart, chosen by the CHART_TIME_RANGE setting: {span in
     * seconds, label string id, axis date-format string id}.
     */
    public static final List<Integer[]> CHART_TIME_RANGE = Arrays.asList(
            new Integer[]{86400, R.string.coinjinja_chart_range_1d, R.string.coinjinja_time_format_chart_hour},
            new Integer[]{604800, R.string.coinjinja_chart_range_1w, R.string.coinjinja_time_format_chart_date},
            new Integer[]{2592000, R.string.coinjinja_chart_range_1m, R.string.coinjinja_time_format_chart_date});

    /**
     * News languages; the NEWS_LANGUAGE setting is an index into this list.
     */
    public static final List<String> LANGUAGE_LIST = Arrays.asList("ja", "en", "zh", "ko");

    /**
     * Offline USD value of one unit, used until /api/coin-ex-rate answers; the answers are merged
     * into this map.
     */
    public static final HashMap<String, Double> CURRENCY_RATES = new HashMap<String, Double>() {{
        put("USD", 1.0);
        put("USDT", 1.0);
        put("JPY", 0.0067);
        put("KRW", 0.00073);
        put("CNY", 0.14);
        put("EUR", 1.08);
    }};
}
