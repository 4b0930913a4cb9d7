/*
 * Bridges native code to a React Native JavaScript layer that runs exchange calls. Each request
 * goes out as a device event tagged with a random UUID, and the matching APIClientResponseHandler
 * waits in mResponseHandlers until fullfill is called with that id. onReady must run first: it
 * enables requests and fetches the exchange list. That list fills mVioletExchanges and
 * mExchangePrefixMap, which supportChartV2, getExchangePrefix and getExchanges read. Candlestick
 * streams are started and stopped the same way, while pushed kline updates are routed by uuid to
 * the ProductDetailCandlestickChart views registered in mSubscription.
 */
package com.bradelor.android.utils;

import android.text.TextUtils;

import com.bradelor.android.datasource.PortfolioResource;
import com.bradelor.android.react.charts.ProductDetailCandlestickChart;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeUtils {
    /**
     * These keys are used both to read fields from each exchange JSON object and as keys in the
     * string maps built from it.
     */
    public static final String KEY_THUMB = "thumbnail";
    public static final String KEY_SIGNUP_LINK = "signupLink";
    public static final String KEY_SUPPORT_QR = "supportQr";
    public static final String KEY_LABEL_SECRET = "secret";
    public static final String KEY_SUPPORT_ASSETS = "supportAssets";
    public static final String KEY_NAME = "name";
    public static final String KEY_SUPPORT_TRADE = "supportTrade";
    public static final String KEY_LABEL_KEY = "key";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CODE = "code";
    public static final String KEY_ID = "id";
    public static final String KEY_SUPPORT_CHART_V2 = "supportChartV2";
    public static final String KEY_MARKET_ORDER = "marketOrder";

    public static final String METHOD_KLINE_INTERVAL = "klineInterval";
    public static final String METHOD_KLINES = "klines";

    /**
     * Event names emitted to the JavaScript side; the reply to each arrives through fullfill,
     * keyed by the id written into the event data.
     */
    private static final String EVENT_RUN_EXCHANGE = "runExchange";
    private static final String EVENT_SUBSCRIBE_KLINE = "subscribeKline";
    private static final String EVENT_UNSUBSCRIBE_KLINE = "unsubscribeKline";
    private static final String EVENT_EXCHANGES = "exchanges";

    /**
     * These fields are copied into each exchange map as raw JSON text, with "[]" or "{}" when the
     * field is absent.
     */
    private static final String KEY_KLINES = "klines";
    private static final String KEY_PRODUCT_KLINES = "productKlines";


    private final String LOG_TAG = "violet-exchange";

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static ExchangeUtils instance = new ExchangeUtils();

    /**
     * Stays null until the first exchanges reply is parsed, and a new list replaces it on each
     * reply.
     */
    private List<HashMap<String, String>> mVioletExchanges;
    /**
     * Maps an exchange code to its upper-case prefix. While parsing it also marks codes already
     * seen, so a code present here is skipped.
     */
    private HashMap<String, String> mExchangePrefixMap = new HashMap<>();

    /**
     * Pending callbacks keyed by request id; sendEvent adds them and fullfill removes them.
     */
    private HashMap<String, APIClientResponseHandler> mResponseHandlers = new HashMap<>();

    /**
     * Until onReady sets this, every request method returns at once without calling its handler.
     */
    private boolean mReady = false;

    public ExchangeUtils() {
    }

    public static ExchangeUtils getInstance() {
        return instance;
    }

    public void onReady() {
        mReady = true;
        // Cleared before the list is requested again; otherwise a second onReady would skip every
        // code as already seen and leave the new exchange list empty.
        this.mExchangePrefixMap = new HashMap<>();
        LogUtils.info(LOG_TAG, "onReady", null);
        calcSupportedExchanges();
    }

    /**
     * Writes the id under KEY_ID and emits the event. If no emitter is available, nothing is sent
     * and the handler is not stored, so it never fires.
     */
    private void sendEvent(String id, String eventName, WritableMap data, APIClientResponseHandler responseHandler) {
        ReactInstanceManagerUtils instance = ReactInstanceManagerUtils.getInstance();
        DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = instance.getRCTDeviceEventEmitter(null);

        if (eventEmitter != null) {
            if (responseHandler != null) {
                mResponseHandlers.put(id, responseHandler);
            }
            data.putString(KEY_ID, id);
            eventEmitter.emit(eventName, data);
        }
    }

    private void calcSupportedExchanges() {
        if (!mReady) return;
        String id = UUID.randomUUID().toString();
        WritableMap data = Arguments.createMap();
        sendEvent(id, EVENT_EXCHANGES, data, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    // Entries with an empty code are skipped, and so is a repeated code, so the
                    // first occurrence wins: codes "A", "", "A" give one entry.
                    mVioletExchanges = new ArrayList<>();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject violetExchange = jsonArray.getJSONObject(i);
                        HashMap<String, String> exchange = new HashMap<>();

                        String code = violetExchange.optString(KEY_CODE);
                        String name = violetExchange.optString(KEY_NAME);

                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        if (mExchangePrefixMap.containsKey(code)) {
                            continue;
                        }

                        exchange.put(KEY_CODE, code);
                        exchange.put(KEY_NAME, name);
                        exchange.put(KEY_THUMB, violetExchange.optString(KEY_THUMB));
                        exchange.put(KEY_SIGNUP_LINK, violetExchange.optString(KEY_SIGNUP_LINK));
                        // Flags are stored as the strings "true" or "false", with false when
                        // missing; supportChartV2 parses them back.
                        exchange.put(KEY_SUPPORT_QR, String.valueOf(violetExchange.optBoolean(KEY_SUPPORT_QR, false)));
                        exchange.put(KEY_SUPPORT_ASSETS, String.valueOf(violetExchange.optBoolean(KEY_SUPPORT_ASSETS, false)));
                        exchange.put(KEY_SUPPORT_TRADE, String.valueOf(violetExchange.optBoolean(KEY_SUPPORT_TRADE, false)));
                        exchange.put(KEY_SUPPORT_CHART_V2, String.valueOf(violetExchange.optBoolean(KEY_SUPPORT_CHART_V2, false)));
                        exchange.put(KEY_MARKET_ORDER, String.valueOf(violetExchange.optBoolean(KEY_MARKET_ORDER, false)));

                        // The "key" and "secret" entries of the normalized labels object become
                        // two flat string fields.
                        JSONObject labelObject = calcLabels(violetExchange);
                        exchange.put(KEY_LABEL_KEY, labelObject.optString(KEY_LABEL_KEY));
                        exchange.put(KEY_LABEL_SECRET, labelObject.optString(KEY_LABEL_SECRET));

                        JSONArray supportKlines = violetExchange.optJSONArray(KEY_KLINES);
                        exchange.put(KEY_KLINES, supportKlines == null ? "[]" : supportKlines.toString());

                        JSONObject productKlines = violetExchange.optJSONObject(KEY_PRODUCT_KLINES);
                        exchange.put(KEY_PRODUCT_KLINES, productKlines == null ? "{}" : productKlines.toString());

                        // Three codes get fixed prefixes, matched ignoring case. Any other code
                        // uses its name upper-cased, or the code itself when the name is empty:
                        // code "abc" with name "" maps to "ABC".
                        if ("CCJP".equalsIgnoreCase(code)) {
                            mExchangePrefixMap.put("CCJP", "COINCHECK");
                        } else if ("BTFL".equalsIgnoreCase(code)) {
                            mExchangePrefixMap.put("BTFL", "BIT_FLYER");
                        } else if ("ZAIF".equalsIgnoreCase(code)) {
                            mExchangePrefixMap.put("ZAIF", "ZAIF");
                        } else {
                            if (TextUtils.isEmpty(name)) {
                                name = code;
                            }
                            mExchangePrefixMap.put(code, name.toUpperCase());
                        }
                        mVioletExchanges.add(exchange);
                    }
                } catch (JSONException ignored) {

                }
                // Runs after parsing whether or not it threw.
                PortfolioResource.getInstance().syncAuthedDataToDB(true);
            }
        });
    }

    /**
     * "labels" may be an object, used as is, or an array of {id, label} items folded into an
     * object keyed by id. For example, [{"id":"key","label":"API Key"}] becomes {"key":"API Key"}.
     * If it is neither, an empty object is returned; a bad array item stops the fold and keeps the
     * earlier items.
     */
    private JSONObject calcLabels(JSONObject exchange) {
        JSONObject labels = new JSONObject();
        try {
            labels = exchange.getJSONObject("labels");
        } catch (JSONException ignored) {

        }

        try {
            JSONArray labelArray = exchange.getJSONArray("labels");
            JSONObject item;
            int length = labelArray.length();
            for (int i = 0; i < length; i++) {
                item = labelArray.getJSONObject(i);
                labels.put(item.getString(KEY_ID), item.getString("label"));
            }
        } catch (JSONException ignored) {
        }

        return labels;
    }

    /**
     * Returns true only in the China region and only for an exact, case-sensitive code match,
     * taking the first match. It works on a copy of the list, and returns false when the list is
     * null or empty or the code is absent.
     */
    public boolean supportChartV2(String exchangeCode) {
        boolean support = false;

        if (APIClient.inChinaRegion()) {
            if (mVioletExchanges != null && mVioletExchanges.size() > 0) {
                final List<HashMap<String, String>> exchanges = new ArrayList<>(mVioletExchanges);
                for (HashMap<String, String> exchange : exchanges) {
                    String code = exchange.get(KEY_CODE);
                    if (!TextUtils.isEmpty(code) && code.equals(exchangeCode)) {
                        support = Boolean.parseBoolean(exchange.get(KEY_SUPPORT_CHART_V2));
                        break;
                    }
                }
            }
        }

        return support;
    }

    /**
     * Returns "" for a code that was never parsed.
     */
    public String getExchangePrefix(String code){
        if (mExchangePrefixMap != null && mExchangePrefixMap.containsKey(code)) {
            return mExchangePrefixMap.get(code);
        }
        return "";
    }

    /**
     * Returns the stored list itself, not a copy; before any reply it returns a fresh empty list.
     */
    public List<HashMap<String, String>> getExchanges() {
        return mVioletExchanges == null ? new ArrayList<>() : mVioletExchanges;
    }

    public void callExchangeAPI(String exchangeCode, JSONObject credential, String method, String payload,
                                final APIClientResponseHandler responseHandler) {
        if (!mReady) return;
        WritableMap data = Arguments.createMap();
        data.putString("exchangeCode", exchangeCode);
        // make sure values are String
        WritableMap finalCred = Arguments.createMap();
        if (credential != null) {
            Iterator<String> keys = credential.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into text, and empty values are dropped:
                // {"key":"k","secret":""} sends only key.
                String s = credential.optString(key, "");
                if (!TextUtils.isEmpty(s)) {
                    finalCred.putString(key, s);
                }
            }
        }
        data.putMap("credential", finalCred);
        data.putString("method", method);
        // Payload stays null unless a non-empty string is given, so "" is sent as null.
        data.putString("payload", null);
        if (!TextUtils.isEmpty(payload)) {
            data.putString("payload", payload);
        }
        String id = UUID.randomUUID().toString();
        sendEvent(id, EVENT_RUN_EXCHANGE, data, responseHandler);
    }

    /**
     * Delivers a reply: success calls onSuccess with status 0, failure calls onFailure with a null
     * first argument. The handler is removed afterwards, so a second reply with the same id only
     * logs a warning. A null data value becomes "" just for the log line, which keeps the first
     * 100 characters.
     */
    public void fullfill(String id, boolean success, String data) {
        APIClientResponseHandler responseHandler = mResponseHandlers.get(id);
        if (responseHandler != null) {
            if (success) {
                responseHandler.onSuccess(0, data);
            } else {
                responseHandler.onFailure(null, data);
            }
            if (TextUtils.isEmpty(data)) {
                data = "";
            }
            LogUtils.info(LOG_TAG, id + "/callback: " + success + "--" + data.substring(0, Math.min(data.length(), 100)), null);
            mResponseHandlers.remove(id);
        } else {
            LogUtils.warn(LOG_TAG, "response handler is not found:" + id, null);
        }
    }

    /**
     * Same credential and payload handling as callExchangeAPI. The caller's uuid names the stream
     * and is separate from the random request id.
     */
    public void subscribeCandlestick(String exchangeCode, JSONObject credential, String uuid, String payload,
                                final APIClientResponseHandler responseHandler) {
        if (!mReady) return;
        WritableMap data = Arguments.createMap();
        data.putString("exchangeCode", exchangeCode);
        // make sure values are String
        WritableMap finalCred = Arguments.createMap();
        if (credential != null) {
            Iterator<String> keys = credential.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String s = credential.optString(key, "");
                if (!TextUtils.isEmpty(s)) {
                    finalCred.putString(key, s);
                }
            }
        }
        data.putMap("credential", finalCred);
        data.putString("uuid", uuid);
        data.putString("payload", null);
        if (!TextUtils.isEmpty(payload)) {
            data.putString("payload", payload);
        }
        String id = UUID.randomUUID().toString();
        sendEvent(id, EVENT_SUBSCRIBE_KLINE, data, responseHandler);
    }

    /**
     * Always sends a null payload; only uuid identifies the stream to stop.
     */
    public void unsubscribeCandlestick(String uuid, final APIClientResponseHandler responseHandler) {
        if (!mReady) return;
        WritableMap data = Arguments.createMap();
        data.putString("uuid", uuid);
        data.putString("payload", null);
        String id = UUID.randomUUID().toString();
        sendEvent(id, EVENT_UNSUBSCRIBE_KLINE, data, responseHandler);
    }

    /**
     * Maps a stream uuid to the chart that receives its pushed kline data.
     */
    private HashMap<String, ProductDetailCandlestickChart> mSubscription = new HashMap<>();
    /**
     * Forwards the raw update string to the registered chart; an unknown uuid is ignored.
     */
    public void updateCandlestick(String uuid, String s) {
        ProductDetailCandlestickChart candle = null;
        if (mSubscription != null) {
            candle = mSubscription.get(uuid);
        }
        if (candle != null) {
            candle.updateCandlestick(s);
        }
    }

    /**
     * A second subscribe with the same uuid replaces the earlier chart.
     */
    public void subscribe(String uuid, ProductDetailCandlestickChart candlestickChart) {
        if (mSubscription == null) {
            mSubscription = new HashMap<>();
        }
        mSubscription.put(uuid, candlestickChart);
    }

    public void unsubscribe(String uuid) {
        if (mSubscription != null) {
            mSubscription.remove(uuid);
        }
    }
}
