/*
 * A single shared instance sends market-data and trading requests to an exchange, mostly through
 * ExchangeUtils.callExchangeAPI. getKlines sends a signed request to a chart endpoint when the
 * exchange supports it and the interval is in RANGE_FOR_INTERVAL, then reshapes the candles before
 * passing them on; otherwise it falls back to the exchange's "klines" call. The product calls read
 * the exchange code and credential that initExchange stores, so initExchange should run first, or
 * null values are passed along. calcProduct cuts every product code down to its first two
 * underscore-separated parts before it is sent.
 */
package com.bradelor.android.manager;

import android.text.TextUtils;

import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.ExchangeUtils;
import com.bradelor.android.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeManager {

    /**
     * Created eagerly, so mExchangeCode and mCredential are shared by every caller, and the latest
     * initExchange call wins.
     */
    private static TradeManager instance = new TradeManager();
    private String mExchangeCode;
    private JSONObject mCredential;
    /**
     * Seconds per candle for each interval label, used both as the unit and to size the time
     * window; "7d" and "1w" are equal, "1M" counts as 30 days and "1Y" as 365.
     */
    private HashMap<String, Integer> RANGE_FOR_INTERVAL = new HashMap<String, Integer>() {{
        put("1m", 60);
        put("3m", 60 * 3);
        put("5m", 60 * 5);
        put("10m", 60 * 10);
        put("15m", 60 * 15);
        put("20m", 60 * 20);
        put("30m", 60 * 30);
        put("40m", 60 * 40);
        put("45m", 60 * 45);
        put("1h", 3600);
        put("2h", 3600 * 2);
        put("3h", 3600 * 3);
        put("4h", 3600 * 4);
        put("6h", 3600 * 6);
        put("8h", 3600 * 8);
        put("12h", 3600 * 12);
        put("1d", 86400);
        put("3d", 86400 * 3);
        put("7d", 86400 * 7);
        put("14d", 86400 * 14);

        put("1w", 86400 * 7);
        put("1M", 86400 * 30);
        put("1Y", 86400 * 365);
    }};

    public static TradeManager getInstance() {
        return instance;
    }

    public void getKlines(String exchange,
                          String productCode,
                          String interval,
                          final APIClientResponseHandler responseHandler) {
        // Both conditions must hold; an interval missing from the map, such as "2d", takes the
        // fallback path even on a supported exchange.
        if (ExchangeUtils.getInstance().supportChartV2(exchange) &&
                RANGE_FOR_INTERVAL.containsKey(interval)) {

            long range = RANGE_FOR_INTERVAL.get(interval);
            // Epoch seconds. For "1h", range is 3600, so start is currentTime minus 1,080,000
            // seconds, about 12.5 days back.
            long currentTime = (new Date()).getTime() / 1000;
            String encodeProductCode = StringUtils.encodeProductCode(productCode);
            String urlFormat = "/api/coin-chart-v2/%s";
            // Request the last 300 candles of the given unit
            APIClient.signatureRequest(
                    String.format(
                            "%s?unit=%d&start=%d&end=%d",
                            String.format(urlFormat, encodeProductCode),
                            range,
                            currentTime - range * 300,
                            currentTime
                    ),
                    null,
                    new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            try {
                                JSONObject responseObj = new JSONObject(body);
                                // A missing success flag, data or meta is reported through
                                // onSuccess with an empty body rather than onFailure, so callers
                                // must treat "" as no data.
                                if (!responseObj.optBoolean("success", false) ||
                                        !responseObj.has("data") || !responseObj.has("meta")) {
                                    if (responseHandler != null) {
                                        responseHandler.onSuccess(statusCode, "");
                                    }
                                    return;
                                }

                                JSONArray resultArray = responseObj.getJSONArray("data");
                                int length = resultArray.length();
                                JSONArray formattedResultArray = new JSONArray();
                                for (int i = 0; i < length; i++) {
                                    JSONArray dataArr = resultArray.getJSONArray(i);
                                    // optDouble gives NaN for a missing or non-numeric value, so
                                    // rows without a usable time or first value are dropped rather
                                    // than failing the whole response.
                                    if (Double.isNaN(dataArr.optDouble(0)) ||
                                            Double.isNaN(dataArr.optDouble(1))) {
                                        continue;
                                    }
                                    // Convert seconds to milliseconds
                                    dataArr.put(0, dataArr.optDouble(0, 0) * 1000);
                                    // Pad short entries to 6 fields, last one (volume) zero
                                    int fillValue = 6 - dataArr.length();
                                    // A row of length 2 gives fillValue 4: the loop appends three
                                    // copies of index 1 and then 0, giving [t*1000, p, p, p, p,
                                    // 0]. A row of length 5 only gets the 0, and rows of 6 or more
                                    // are left as they are.
                                    if (fillValue > 0) {
                                        for (int j = 0; j < fillValue - 1; j++) {
                                            dataArr.put(dataArr.optDouble(1));
                                        }
                                        dataArr.put(0);

                                    }
                                    formattedResultArray.put(dataArr);
                                }


                                if (responseHandler != null) {
                                    responseHandler.onSuccess(statusCode, formattedResultArray.toString());
                                }
                            } catch (JSONException ex) {
                                // A body that is not valid JSON is also reported as success with
                                // an empty body and the original status code.
                                if (responseHandler != null) {
                                    responseHandler.onSuccess(statusCode, "");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            // Runs the base handler's default failure handling before forwarding
                            // the error to the caller's handler.
                            super.onFailure(e, response);
                            if (responseHandler != null) {
                                responseHandler.onFailure(e, response);
                            }
                        }
                    }
            );
        } else {
            // Uses the exchange argument and no credential; klinesPayload may be "" when the
            // product code does not parse, and it is still sent.
            ExchangeUtils.getInstance().callExchangeAPI(
                    exchange,
                    null,
                    "klines",
                    klinesPayload(
                            productCode,
                            interval
                    ),
                    responseHandler
            );
        }
    }

    /**
     * The exchange and API key that the calls below use.
     */
    public void initExchange(String exchangeCode, String key, String secret) {
        // Replaces the state that every later product call uses, for all holders of the singleton.
        mExchangeCode = exchangeCode;
        mCredential = new JSONObject();
        // A JSONException here is ignored, which would leave the credential without one or both
        // keys.
        try {
            mCredential.put("key", key);
            mCredential.put("secret", secret);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Answers {balanceDigits, units, products, market_order}.
     */
    public void getConfigs(String exchangeCode, APIClientResponseHandler responseHandler) {
        // Takes its exchange from the argument, not from mExchangeCode, but still uses the
        // credential stored by initExchange.
        ExchangeUtils.getInstance().callExchangeAPI(exchangeCode, mCredential, "configs", null, responseHandler);
    }

    /**
     * Answers an array: [2] last price, [4] epoch milliseconds.
     */
    public void getTicker(String productCode, APIClientResponseHandler responseHandler) {
        // Each call builds a fresh payload because callProductAPI adds a "product" key to the
        // object it is given.
        callProductAPI("ticker", productCode, new JSONObject(), responseHandler);
    }

    /**
     * Answers {asks: [[price, amount]...], bids: [...]}.
     */
    public void getBoard(String productCode, APIClientResponseHandler responseHandler) {
        callProductAPI("board", productCode, new JSONObject(), responseHandler);
    }

    /**
     * Answers {SYMBOL: {available}}.
     */
    public void getBalance(String productCode, APIClientResponseHandler responseHandler) {
        callProductAPI("balance", productCode, new JSONObject(), responseHandler);
    }

    /**
     * Answers the open orders as an array of Order.
     */
    public void getOrders(String productCode, APIClientResponseHandler responseHandler) {
        callProductAPI("orders", productCode, new JSONObject(), responseHandler);
    }

    /**
     * side is "BUY" or "SELL", type "LIMIT" or "MARKET".
     */
    public void postOrder(String productCode, String side, double rate, double amount, String type,
                          APIClientResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        // org.json rejects a NaN or infinite rate or amount by throwing; the exception is ignored,
        // so the fields after it are left out of the payload.
        try {
            obj.put("side", side);
            obj.put("rate", rate);
            obj.put("amount", amount);
            obj.put("type", type);
        } catch (JSONException ignored) {
        }
        callProductAPI("postOrder", productCode, obj, responseHandler);
    }

    public void cancelOrder(String productCode, String orderId, APIClientResponseHandler responseHandler) {
        // A null orderId makes put remove the key rather than store a value, so the payload would
        // carry only the product.
        JSONObject obj = new JSONObject();
        try {
            obj.put("orderId", orderId);
        } catch (JSONException ignored) {
        }
        callProductAPI("cancelOrder", productCode, obj, responseHandler);
    }

    /**
     * Adds the product (as calcProduct gives it) to the payload. Failures answer {error_message}.
     */
    private void callProductAPI(String method, String productCode, JSONObject payload,
                                APIClientResponseHandler responseHandler) {
        try {
            // An unparseable code yields "", so the payload still carries a product key, with an
            // empty value.
            payload.put("product", calcProduct(productCode));
        } catch (JSONException ignored) {
        }
        // Sends to the exchange stored by initExchange, with the payload serialized to a string.
        ExchangeUtils.getInstance().callExchangeAPI(mExchangeCode, mCredential, method, payload.toString(), responseHandler);
    }

    public String klinesPayload(String code, String interval) {
        JSONObject obj = new JSONObject();
        try {
            String correctCode = calcProduct(code);
            // When the code does not parse, no interval is sent either, and the method returns "".
            if (!TextUtils.isEmpty(correctCode)) {
                obj.put("product", correctCode);
                obj.put("interval", interval);
                return obj.toString();
            }
        } catch (JSONException ex) {

        }


        return "";
    }

    public String calcProduct(String code) {
        if (!TextUtils.isEmpty(code)) {
            // split drops trailing empty pieces, so "BTC_" becomes ["BTC"] and falls through to
            // "".
            String[] tmpArray = code.split("_");

            // "BTC_JPY" and "BTC_JPY_X" both give "BTC_JPY"; a single part such as "BTC", or four
            // parts such as "A_B_C_D", gives "".
            if (tmpArray.length == 2 || tmpArray.length == 3) {
                return tmpArray[0] + "_" + tmpArray[1];
            }
        }

        return "";
    }
}
