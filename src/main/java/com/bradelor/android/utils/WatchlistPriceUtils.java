/*
 * Prepares watchlist rows of CoinData for display. calcCoinRowDetail converts each row's price and
 * volume into a target currency using the shared rate map from CoinResource, and builds the label
 * strings on the items in place. sortCoinData orders rows by one of ten keys and always keeps
 * footer rows last. groupCoinData builds new section and row objects per symbol and quote
 * currency, each holding its price difference from the first row of its group. Sort types 1 to 4
 * read convertVolumeValue and convertPriceValue, so calcCoinRowDetail has to run on the list
 * before sorting by them.
 */
package com.bradelor.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stateless holder of static helpers; all results are written into the CoinData objects passed in,
 * or returned as new ones.
 */
public class WatchlistPriceUtils {

    /**
     * Delegates with the setting currency; an empty value there is handled the same way as an
     * empty argument.
     */
    public static void calcCoinRowDetail(Context context, List<CoinData> list) {
        calcCoinRowDetail(context, list, CoinResource.getInstance().getSettingCurrency());
    }

    public static void calcCoinRowDetail(Context context, List<CoinData> list, String convertCurrency) {
        String newConvertCurrency;
        // An empty target falls back to the setting currency; if that is also empty, the else
        // branch below converts volume only, into the device locale currency.
        if (TextUtils.isEmpty(convertCurrency)) {
            newConvertCurrency = CoinResource.getInstance().getSettingCurrency();
        } else {
            newConvertCurrency = convertCurrency;
        }
        CoinResource coinResource = CoinResource.getInstance();
        String localCurrency = "";
        try {
            localCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (Exception e) {
            // unsupported locale: falls back to USD below
        }
        // A locale code missing from the supported list, including the empty string left when
        // Currency.getInstance throws, becomes USD.
        if (!coinResource.getCurrencyList().contains(localCurrency)) {
            localCurrency = "USD";
        }
        Map<String, Double> rateList = coinResource.getCurrencyRate();
        for (CoinData item : list) {
            double roundedPrice;
            // Null entries and footer rows are skipped and keep whatever fields they had.
            if (item != null && !"footer".equals(item.productCode)) {
                // Resetting first means a row whose rates are missing shows no converted price and
                // zero volume, rather than values from an earlier call.
                item.convertPrice = null;
                item.convertPriceValue = 0;
                item.convertVolumeValue = 0;
                String volumeCurrency;
                if (!TextUtils.isEmpty(newConvertCurrency)) {
                    Double quoteRate = rateList.get(item.currency);
                    Double targetRate = rateList.get(newConvertCurrency);
                    // The price is converted only when both rates are known and the target differs
                    // from the quote currency; otherwise convertPrice stays null and
                    // convertPriceValue stays 0.
                    if (null != quoteRate && null != targetRate && !newConvertCurrency.equals(item.currency)) {
                        StringBuilder sbPrice = new StringBuilder();
                        sbPrice.append("≈");
                        sbPrice.append(coinResource.getCurrencySymbol(newConvertCurrency));
                        // Records the length of the prefix (approx sign plus currency symbol)
                        // before any digits are appended.
                        item.currencyLength = sbPrice.length();
                        int scaleDefault = coinResource.getDoubleScale(newConvertCurrency);
                        // Example: priceValue 2, quoteRate 1.0 and targetRate 0.5 give 2 * 1.0 / 0.5 = 4.0.
                        item.convertPriceValue = item.priceValue * quoteRate / targetRate;
                        // A negative scale means none is configured, so one is picked by size:
                        // 12345.6 gets 0 decimals, 0.05 gets 8.
                        if (scaleDefault < 0) {
                            if (Math.abs(item.convertPriceValue) > 10000) {
                                scaleDefault = 0;
                            } else {
                                scaleDefault = 8;
                            }
                        } else if ("USD".equals(newConvertCurrency) && item.convertPriceValue < 0.1) {
                            scaleDefault = 4;
                        }
                        // Rounds half up at the chosen scale, for example 0.123456 at scale 4
                        // gives 0.1235, so the stored text matches the formatted digits.
                        roundedPrice = new BigDecimal(item.convertPriceValue).setScale(scaleDefault, BigDecimal.ROUND_HALF_UP).doubleValue();
                        sbPrice.append(StringUtils.formatCurrencyFixedScale(roundedPrice, scaleDefault));
                        item.convertPrice = sbPrice.toString();
                    }
                    // Volume is converted separately from price, even when the target equals the
                    // quote currency; it stays 0 if either rate is missing.
                    Double volumeRate = rateList.get(item.volumeCurrency);
                    if (null != volumeRate && null != targetRate) {
                        item.convertVolumeValue = item.volumeValue * volumeRate / targetRate;
                    }
                    // The label names the target currency even when conversion failed and the
                    // value stayed 0.
                    volumeCurrency = newConvertCurrency;
                } else {
                    Double volumeRate = rateList.get(item.volumeCurrency);
                    Double localRate = rateList.get(localCurrency);
                    if (null != volumeRate && null != localRate) {
                        item.convertVolumeValue = item.volumeValue * volumeRate / localRate;
                    }
                    volumeCurrency = localCurrency;
                }
                item.volumeText = parseVolume(context, item.convertVolumeValue, volumeCurrency);
                // Null diffPercent gives an empty label rather than the text "null%".
                item.diffValue = item.diffPercent == null ? "" : item.diffPercent + "%";
            }
        }
        // Second pass sets the "/quote" suffix on every non-null, non-footer row.
        for (CoinData item : list) {
            if (item != null && !"footer".equals(item.productCode)) {
                item.currencyText = "/" + item.currency;
            }
        }
    }

    /**
     * StringUtils returns "-" for a volume it cannot show, which becomes the label plus the
     * unknown text; any other result is shown as label, amount and currency code.
     */
    private static String parseVolume(Context context, double volume, String volumeCurrency) {
        String volumeText = StringUtils.getVolumeString(context, volume, volumeCurrency);
        if ("-".equals(volumeText)) {
            return String.format("%s %s"
                    , context.getString(R.string.coinjinja_watchlist_volume_label)
                    , context.getString(R.string.coinjinja_watchlist_volume_unknown));
        } else {
            return String.format("%s %s %s"
                    , context.getString(R.string.coinjinja_watchlist_volume)
                    , volumeText
                    , TextUtils.isEmpty(volumeCurrency) ? "" : volumeCurrency);
        }
    }

    /**
     * Odd types sort descending and even types ascending for volume (1, 2), price (3, 4) and
     * percent change (5, 6); symbol (7, 8) and exchange name (9, 10) are ascending for odd types.
     * Any other type returns 0, and because Collections.sort is stable the order is left
     * unchanged.
     */
    public static void sortCoinData(final int sortType, List<CoinData> list) {
        // Null or single-element lists need no sorting.
        if (list == null || list.size() < 2) {
            return;
        }

        // Any exception from sorting is logged and not rethrown.
        try {
            Collections.sort(list, (a, b) -> {
                // Null and footer items compare after every other item, so they collect at the end
                // in their existing order.
                if (isFooter(a) && isFooter(b)) {
                    return 0;
                } else if (isFooter(a)) {
                    return 1;
                } else if (isFooter(b)) {
                    return -1;
                }

                // Falls back to symbolCode and then to the empty string, so compareTo never sees
                // null.
                String coinSymbolA = !TextUtils.isEmpty(a.coinSymbol) ? a.coinSymbol : a.symbolCode;
                if (TextUtils.isEmpty(coinSymbolA)) {
                    coinSymbolA = "";
                }
                String coinSymbolB = !TextUtils.isEmpty(b.coinSymbol) ? b.coinSymbol : b.symbolCode;
                if (TextUtils.isEmpty(coinSymbolB)) {
                    coinSymbolB = "";
                }
                String exchangeNameA = TextUtils.isEmpty(a.exchangeName) ? ""
                        : a.exchangeName;
                String exchangeNameB = TextUtils.isEmpty(b.exchangeName) ? ""
                        : b.exchangeName;
                switch (sortType) {
                    case 1:
                        // Trace for volumes 5 (a) and 9 (b): compareDouble(9, 5) is
                        // Double.compare(5, 9) = -1, times -1 gives 1, so a goes after b, which is
                        // descending order.
                        return compareDouble(b.convertVolumeValue, a.convertVolumeValue) * -1;
                    case 2:
                        return compareDouble(b.convertVolumeValue, a.convertVolumeValue);
                    case 3:
                        return compareDouble(getConvertPriceValue(b), getConvertPriceValue(a)) * -1;
                    case 4:
                        return compareDouble(getConvertPriceValue(b), getConvertPriceValue(a));
                    case 5:
                        return compareDouble(b.diffPercentValue, a.diffPercentValue) * -1;
                    case 6:
                        return compareDouble(b.diffPercentValue, a.diffPercentValue);
                    case 7:
                        return coinSymbolB.compareTo(coinSymbolA) * -1;
                    case 8:
                        return coinSymbolB.compareTo(coinSymbolA);
                    case 9:
                        return exchangeNameB.compareTo(exchangeNameA) * -1;
                    case 10:
                        return exchangeNameB.compareTo(exchangeNameA);
                    default:
                        return 0;
                }
            });
        } catch (Exception e) {
            LogUtils.error("", e.getLocalizedMessage(), e);
        }
    }

    private static boolean isFooter(CoinData item) {
        return item == null || "footer".equals(item.productCode);
    }

    /**
     * A price that is not positive after conversion, such as 0 when no rate was found, falls back
     * to the unconverted quote price for sorting.
     */
    private static double getConvertPriceValue(CoinData item) {
        return item.convertPriceValue > 0 ? item.convertPriceValue
                : item.priceValue;
    }

    /**
     * The arguments are swapped: the result is Double.compare(a, b), where a is the second
     * parameter. Double.compare orders NaN above every other value.
     */
    private static int compareDouble(double b, double a) {
        try {
            return Double.compare(a, b);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Requires a list with no null entries, because productCode is read directly. Groups are keyed
     * by symbolCode and currency in order of first appearance, and each group's first item is its
     * reference row.
     */
    public static List<CoinData> groupCoinData(List<CoinData> list) {
        List<String> keys = new ArrayList<>();
        Map<String, CoinData> map = new HashMap<>();
        List<CoinData> coins = new ArrayList<>();
        for (CoinData data : list) {
            if (!"footer".equals(data.productCode)) {
                String key = data.symbolCode + "_" + data.currency;
                if (!map.containsKey(key)) {
                    keys.add(key);
                    map.put(key, data);
                }
            }
        }
        for (String key : keys) {
            CoinData coinFirst = map.containsKey(key) ? map.get(key) : null;
            if (coinFirst != null) {
                CoinData coinRow = null;
                boolean isFirst = true;
                // The configured scale is raised to at least 0 for prices above 10000 and to at
                // least 8 otherwise, so a configured 2 on a price of 50 becomes 8.
                int scaleDefault = CoinResource.getInstance().getDoubleScale(coinFirst.currency);
                if (Math.abs(coinFirst.priceValue) > 10000) {
                    scaleDefault = Math.max(scaleDefault, 0);
                } else {
                    scaleDefault = Math.max(scaleDefault, 8);
                }
                // Rescans the whole list for each key, so each group's items keep their input
                // order.
                for (CoinData data : list) {
                    if (key.equals(data.symbolCode + "_" + data.currency)) {
                        // The first match becomes a section whose comparison fields mirror its own
                        // price and change; each later match becomes a row compared against that
                        // first item.
                        coinRow = new CoinData(data.productCode, isFirst ? "section" : "row");
                        if (isFirst) {
                            coinRow.priceValue = data.priceValue;
                            coinRow.price = data.price;
                            coinRow.plusMinus = data.plusMinus;
                            coinRow.comparePriceValue = coinRow.priceValue;
                            coinRow.comparePrice = coinRow.price;
                            coinRow.comparePlusMinus = coinRow.plusMinus;
                            coinRow.compareDiffPercentValue = data.diffPercentValue;
                            coinRow.compareDiffPercent = data.diffPercent;
                            coinRow.compareDiffValue = data.diffPercent == null ? ""
                                    : data.diffPercent + "%";
                        } else {
                            // A zero reference price or a null price string leaves the comparison
                            // fields unset, which also avoids dividing by zero below;
                            // compareDiffValue then becomes "".
                            if (coinFirst.priceValue != 0 && coinFirst.price != null) {
                                coinRow.priceValue = data.priceValue;
                                coinRow.price = data.price;
                                coinRow.plusMinus = data.plusMinus;
                                // Example: reference 100 and this row 103 give a difference of 3,
                                // sign "+", and 3 * 100 / 100 = 3.00 percent.
                                coinRow.comparePriceValue = data.priceValue - coinFirst.priceValue;
                                coinRow.comparePrice = StringUtils.formatCurrency(new BigDecimal(
                                                coinRow.comparePriceValue)
                                                .setScale(scaleDefault, BigDecimal.ROUND_HALF_UP)
                                                .doubleValue(), scaleDefault);
                                coinRow.comparePlusMinus = coinRow.comparePriceValue > 0 ? "+"
                                        : (coinRow.comparePriceValue < 0 ? "-" : "");
                                coinRow.compareDiffPercentValue = new BigDecimal(coinRow.comparePriceValue * 100 / coinFirst.priceValue)
                                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                coinRow.compareDiffPercent = StringUtils.formatCurrencyFixedScale(coinRow.compareDiffPercentValue, 2);
                            }
                            coinRow.compareDiffValue = coinRow.compareDiffPercent == null ? ""
                                    : coinRow.compareDiffPercent + "%";
                        }
                        coinRow.currencyText = "/" + coinRow.currency;
                        coins.add(coinRow);
                        isFirst = false;
                    }
                }
                // Only the final object built for a key can be marked lastRow, and only when its
                // sectionType is "row".
                if (coinRow != null && "row".equals(coinRow.sectionType)) {
                    coinRow.lastRow = true;
                }
            }
        }
        // Each footer in the input adds one new footer object after all groups, so the count is
        // kept but the original footer's fields are not copied.
        for (CoinData data : list) {
            if ("footer".equals(data.productCode)) {
                coins.add(new CoinData("footer"));
            }
        }
        return coins;
    }

}
