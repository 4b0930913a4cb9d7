/*
 * Builds the list of Setting rows for push notifications by chaining asynchronous requests: the
 * user push config, then, when a login token exists, the user's market alerts, their coin prices
 * and any missing coin metadata. Each step passes the growing list and the listener to the next
 * one. Within this chain every branch, whether success, failure or parse error, ends in one call
 * to onPushConfigFetched, so a failed request only shortens the list. Separately, the class syncs
 * newsflash topic subscriptions and measures alert description text, mapping numeric alert types
 * through COIN_ALERT_TYPES.
 */
package com.bradelor.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bradelor.android.MainApplication;
import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Setting;
import com.bradelor.android.react.utils.ReactNativeSource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingUtils {
    /**
     * Position matters: an alert config's numeric type n maps to entry n-1, so type 1 is "rise_to"
     * and type 14 is "deal_volume". calcAlertDescription shows values only for types up to 8.
     */
    public static final List<String> COIN_ALERT_TYPES = Arrays.asList(
            "rise_to",
            "drop_to",
            "m5_rise_percent",
            "m5_drop_percent",
            "h1_rise_percent",
            "h1_drop_percent",
            "h24_rise_percent",
            "h24_drop_percent",
            "open_orders",
            "hourly_volume",
            "macd_crossover",
            "kdj_crossover",
            "boll",
            "deal_volume"
    );

    /**
     * Both callbacks lead into appendUserPushSettings, so a failed request still produces the
     * default rows.
     */
    public static void fetchUserPushConfig(final Context context, final OnPushConfigFetchedListener listener) {

        AlertsResource.getInstance().fetchUserPushConfig(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                appendUserPushSettings(response, context, listener);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.warn("user-push-config", "Failure : " + content, null);
                // An empty response makes appendUserPushSettings skip parsing and build the
                // default rows.
                appendUserPushSettings("", context, listener);
            }
        });
    }

    /**
     * Only a response with success true and a data object supplies the server's opt-in flags and
     * goes on to fetch price alerts. An empty, unsuccessful or malformed response falls through to
     * default rows with blank values and calls the listener directly, with no price alert rows.
     */
    private static void appendUserPushSettings(String response, Context context, OnPushConfigFetchedListener listener) {

        List<Setting> settingList = new ArrayList<>();
        // The news value comes from the local alerts setting, not from the server response, so
        // both branches use it unchanged.
        String newsValue = AlertsResource.getInstance().alertsSetting() ? "1" : "0";

        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                if (root.optBoolean("success", false) && root.has("data")) {
                    JSONObject data = root.getJSONObject("data");

                    // A missing flag reads as false and becomes "0".
                    String dailyValue = data.optBoolean("accept_daily_push", false) ? "1" : "0";
                    String alertValue = data.optBoolean("accept_alert_push", false) ? "1" : "0";
                    String airdropValue = data.optBoolean("accept_airdropq_push", false) ? "1" : "0";

                    // The last constructor flag is true only on the group's final row:
                    // notification_in_app for a "ja" language, notification_news otherwise.
                    settingList.add(new Setting("notification", "", true, "", "", false, false));
                    settingList.add(new Setting("notification_daily", "", false, dailyValue, "", true, false));
                    settingList.add(new Setting("notification_alert", "", false, alertValue, "", true, false));
                    settingList.add(new Setting("notification_airdrop_q", "", false, airdropValue, "", true, false));


                    // Only a "ja" preferred language adds the in-app row, and its value comes from
                    // a local setting.
                    if ("ja".equalsIgnoreCase(StringUtils.preferredLanguageTag())) {
                        String coinjinjaAlerts = AlertsResource.getInstance().alertsInApp() ? "1" : "0";
                        settingList.add(new Setting("notification_news", "", false, newsValue, "", true, false));
                        settingList.add(new Setting("notification_in_app", "", false, coinjinjaAlerts, "", true, true));
                    } else {
                        settingList.add(new Setting("notification_news", "", false, newsValue, "", true, true));
                    }
                    fetchPriceAlerts(settingList, context, listener);
                    // Returning here skips the default rows below; from this point
                    // fetchPriceAlerts leads to the listener call.
                    return;
                }
            }

        } catch (JSONException ex) {
            // fall back to the default settings below
        }

        settingList.add(new Setting("notification", "", true, "", "", false, false));
        settingList.add(new Setting("notification_daily", "", false, "", "", true, false));
        settingList.add(new Setting("notification_alert", "", false, "", "", true, false));
        settingList.add(new Setting("notification_airdrop_q", "", false, "", "", true, false));

        if ("ja".equalsIgnoreCase(StringUtils.preferredLanguageTag())) {
            String coinjinjaAlerts = AlertsResource.getInstance().alertsInApp() ? "1" : "0";
            settingList.add(new Setting("notification_news", "", false, newsValue, "", true, false));
            settingList.add(new Setting("notification_in_app", "", false, coinjinjaAlerts, "", true, true));
        } else {
            settingList.add(new Setting("notification_news", "", false, newsValue, "", true, true));
        }


        listener.onPushConfigFetched(settingList);
    }

    /**
     * Without a login token the market alerts are not requested and the list is delivered as it
     * stands.
     */
    private static void fetchPriceAlerts(final List<Setting> settingList, final Context context, final OnPushConfigFetchedListener listener) {

        String token = ReactNativeSource.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            listener.onPushConfigFetched(settingList);
            return;
        }

        AlertsResource.getInstance().fetchUserMarketAlerts(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                List<CoinData> coinList = new ArrayList<>();
                HashMap<String, String> coinAlertsMap = new HashMap<>();

                try {
                    JSONObject root = new JSONObject(response);
                    if (root.optBoolean("success", false) && root.has("data")) {
                        JSONArray data = root.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            int size = data.length();
                            for (int i = 0; i < size; i++) {
                                // An entry without a configs array throws and ends the loop.
                                JSONArray configs = data.getJSONObject(i).getJSONArray("configs");
                                if (configs.length() > 0) {
                                    // A coin is identified by the slug of its entry's first
                                    // config, and an entry with an empty configs array is skipped.
                                    String productCode = configs.getJSONObject(0).optString("slug", "");
                                    coinList.add(new CoinData(productCode));
                                    // The whole entry JSON is kept per slug. If two entries share
                                    // a slug, coinList gets both coins but the map keeps only the
                                    // later JSON.
                                    coinAlertsMap.put(productCode, data.getJSONObject(i).toString());
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // keep the alerts parsed so far
                }

                // With no parsed coins there are no price alert rows, so the chain ends here.
                if (coinList.size() > 0) {
                    fetchCoinPrice(context, coinList, coinAlertsMap, settingList, listener);
                } else {
                    listener.onPushConfigFetched(settingList);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.warn("user-push-config", "Failure : " + content, null);
                listener.onPushConfigFetched(settingList);
            }
        });

    }

    /**
     * Posts {"product_codes":[...]} for every coin, so codes a and b give
     * {"product_codes":["a","b"]}. The response is handed to CoinResource with the same coin list,
     * and row detail is computed before metadata is fetched. Any failure, including building the
     * body, still continues to fetchCoinMeta, so the rows still appear.
     */
    private static void fetchCoinPrice(final Context context, final List<CoinData> coinList, final HashMap<String, String> coinAlertsMap, final List<Setting> settingList, final OnPushConfigFetchedListener listener) {

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray codes = new JSONArray();
            for (CoinData coinData : coinList) {
                codes.put(coinData.productCode);
            }
            jsonObject.put("product_codes", codes);

            APIClient.postSignatureRequest("/api/coin-prices", null, jsonObject.toString(), "application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    CoinResource.getInstance().fetchCoinPrices(coinList, response);
                    WatchlistPriceUtils.calcCoinRowDetail(context, coinList);
                    fetchCoinMeta(coinList, coinAlertsMap, settingList, listener);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtils.error("coin-prices-alert", error != null ? error.getLocalizedMessage() : content, error);
                    fetchCoinMeta(coinList, coinAlertsMap, settingList, listener);
                }
            });
        } catch (UnsupportedEncodingException | JSONException ex) {
            LogUtils.error("coin-prices-alert", ex.getLocalizedMessage(), ex);
            fetchCoinMeta(coinList, coinAlertsMap, settingList, listener);
        }
    }

    private static void fetchCoinMeta(final List<CoinData> coinList, final HashMap<String, String> coinAlertsMap, final List<Setting> settingList, final OnPushConfigFetchedListener listener) {

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray codes = new JSONArray();
            for (CoinData coinData : coinList) {
                // Only coins still missing a name or an icon are requested. If every coin already
                // has both, no request is made.
                if (TextUtils.isEmpty(coinData.coinName) || TextUtils.isEmpty(coinData.coinIcon)) {
                    codes.put(coinData.productCode);
                }
            }

            if (codes.length() == 0) {
                appendPriceAlerts(coinList, coinAlertsMap, settingList, listener);
                return;
            }

            jsonObject.put("product_codes", codes);

            APIClient.postSignatureRequest("/api/coin-meta", null, jsonObject.toString(), "application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    CoinResource.getInstance().setCoinMetaForWatchlist(response, coinList);
                    appendPriceAlerts(coinList, coinAlertsMap, settingList, listener);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtils.error("coin-meta-alert", error != null ? error.getLocalizedMessage() : content, error);
                    appendPriceAlerts(coinList, coinAlertsMap, settingList, listener);
                }
            });
        } catch (UnsupportedEncodingException | JSONException ex) {
            LogUtils.error("coin-meta-alert", ex.getLocalizedMessage(), ex);
            appendPriceAlerts(coinList, coinAlertsMap, settingList, listener);
        }
    }

    /**
     * Adds one price_alert row per coin, in coinList order, with that coin's alert entry JSON as
     * its value. The last row gets isLast and a notification_price_alert header goes before the
     * first, so two coins add three rows. With no coins nothing is added.
     */
    private static void appendPriceAlerts(List<CoinData> coinList, HashMap<String, String> coinAlertsMap, List<Setting> settingList, OnPushConfigFetchedListener listener) {
        List<Setting> temp = new ArrayList<>();

        if (coinList != null) {
            for (CoinData coinData : coinList) {
                Setting setting = new Setting("price_alert", "price_alert", false, coinAlertsMap.get(coinData.productCode), "price_alert", false, false);
                setting.coinData = coinData;
                temp.add(setting);
            }
        }
        int count = temp.size();
        if (count > 0) {
            temp.get(count - 1).isLast = true;
            // The header is inserted after isLast is set, so count-1 still pointed at the last
            // coin row.
            temp.add(0, new Setting("notification_price_alert", "", true, "", "", false, false));
            settingList.addAll(temp);
        }

        listener.onPushConfigFetched(settingList);
    }

    public interface OnPushConfigFetchedListener {
        void onPushConfigFetched(List<Setting> settingList);
    }

    /**
     * On a successful config response, passes false for alertNewsflashPush and the server's
     * accept_alert_push flag for alertNewsflashPushV2. A failed or malformed response leaves both
     * subscriptions untouched.
     */
    public static void subscribeNewsflash(final MainApplication application) {

        AlertsResource.getInstance().fetchUserPushConfig(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject root = new JSONObject(response);
                        if (root.optBoolean("success", false) && root.has("data")) {
                            JSONObject data = root.getJSONObject("data");
                            application.subscribeTopic(false, "alertNewsflashPush");
                            application.subscribeTopic(data.optBoolean("accept_alert_push", false), "alertNewsflashPushV2");
                        }
                    }
                } catch (JSONException ex) {
                    // ignore malformed response
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.warn("user-push-config", "Failure : " + content, null);
            }
        });
    }

    /**
     * Fills alertDesc with pairs, a label and then its formatted value or a single space, for each
     * config whose label resource exists and formats to a non-empty string. Returns the widest
     * label among types up to 8, or 0 when the JSON cannot be parsed or has no configs key.
     */
    public static int calcAlertDescription(Context context, Paint tempPaint, String jsonString, List<String> alertDesc) {
        try {
            int textMaxWidth = 0;
            int textWidth = 0;

            JSONObject coinAlerts = new JSONObject(jsonString);
            if (!coinAlerts.has("configs")) {
                return 0;
            }
            JSONArray configs = coinAlerts.optJSONArray("configs");

            Resources resources = context.getResources();
            String pkgName = context.getPackageName();
            String alertString;
            String coinAlertType;
            int alertTypeValue;
            int alertValue;
            boolean shouldMeasureWidth;

            int count = configs == null ? 0 : configs.length();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject alertObject = configs.getJSONObject(i);
                    alertTypeValue = alertObject.optInt("type", 0);
                    coinAlertType = "newer_version";
                    // A type outside 1 to 14 falls back to the "newer_version" label.
                    if (alertTypeValue > 0 && alertTypeValue <= COIN_ALERT_TYPES.size()) {
                        coinAlertType = COIN_ALERT_TYPES.get(alertTypeValue - 1);
                    }
                    alertString = "coinjinja_alert_" + coinAlertType;
                    // The label resource is looked up by name, so type 2 gives
                    // coinjinja_alert_drop_to. A missing resource returns 0, and that config is
                    // skipped without touching alertDesc.
                    alertValue = resources.getIdentifier(alertString, "string", pkgName);
                    // Types up to 8, including 0 and negative ones, count toward the width and
                    // show a value; the others get a blank placeholder.
                    shouldMeasureWidth = (alertTypeValue <= 8);
                    if (alertValue > 0) {
                        // The label is formatted with an empty argument, so a placeholder in it
                        // comes out blank.
                        alertString = context.getString(alertValue, "");

                        textWidth = calcTextWidth(tempPaint, alertString);
                        if (textWidth > textMaxWidth && shouldMeasureWidth) {
                            textMaxWidth = textWidth;
                        }

                        if (!TextUtils.isEmpty(alertString)) {
                            alertDesc.add(alertString);
                            // A missing or non-numeric value gives NaN and falls to the blank
                            // placeholder.
                            double value = alertObject.optDouble("value");
                            if (shouldMeasureWidth && !Double.isNaN(value)
                                    && !Double.isInfinite(value)) {
                                // The value is formatted by formatCurrency with 8 as its second
                                // argument and gets "%" for percent types, so type 3 with value 5
                                // shows the formatted 5 followed by %.
                                alertDesc.add(StringUtils
                                        .formatCurrency(value, 8) + (coinAlertType.contains("percent") ? "%" : ""));
                            } else {
                                alertDesc.add(" ");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // stop at the first malformed config and keep the width measured so far
            }
            return textMaxWidth;
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Widens the measured bounds by 8% with integer math, so 250 px gives 270 and 7 px stays 7.
     */
    private static int calcTextWidth(Paint tempPaint, String text) {
        Rect rect = new Rect();
        tempPaint.getTextBounds(text, 0, text.length(), rect);

        return rect.width() * 108 / 100;
    }


}
