/*
 * Models one trading pair for display, identified by a product code made of three
 * underscore-separated parts: symbol, currency and exchange. The constructors split the code, look
 * up the exchange name through CoinResource and fill coin metadata from the CoinResource cache.
 * When server metadata arrives, calcCoinMeta(JSONObject) fills any missing name and icon and
 * writes them back to that cache under the keys the no-argument calcCoinMeta reads. Later
 * instances for the same symbol and exchange therefore start already filled. toMetaData exports
 * the metadata as a React Native map.
 */
package com.bradelor.android.datasource;

import android.text.TextUtils;

import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.PushSettingUtils;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinData {

    public static final String DIFF_MINUS = "-";
    public static final String DIFF_PLUS = "+";
    /**
     * Price alert kinds with a value (push types 1-8); each has the string coinjinja_alert_<key>
     * and the alert JSON fields <key>_value and <key>_enabled.
     */
    public static final List<String> COIN_ALERTS = PushSettingUtils.COIN_ALERT_TYPES.subList(0, 8);

    public String productCode;
    public String symbolCode;
    public String currency;
    public String exchangeCode;
    public String exchangeName;

    public String sectionType;

    public String price;
    public String diffValue;
    public String diffPercent;
    public String plusMinus;
    public String exchangeIcon;

    public String compareDiffValue;
    public String compareDiffPercent;
    public String comparePlusMinus;
    public String comparePrice;

    public String volumeCurrency;

    public double volumeValue;
    public double convertVolumeValue;

    public double priceValue;
    public double diffPercentValue;

    public double comparePriceValue;
    public double compareDiffPercentValue;
    public double convertPriceValue;

    public String currencyText;
    public String volumeText;
    public int currencyLength;
    public String convertPrice;

    public boolean lastRow;
    public boolean invalidPair;

    public String coinName;
    public String coinIcon;
    public String coinSymbol;

    private String iconUrl;
    private String coinSlug;

    String diffAmount;

    /**
     * For example, "a_b_c" gives symbolCode a, currency b and exchangeCode c. Any other number of
     * parts leaves those fields null, skips the metadata lookup and keeps only productCode.
     */
    public CoinData(String productCode) {
        String[] productInfo = productCode.split("_");
        this.productCode = productCode;
        if (productInfo.length == 3) {
            symbolCode = productInfo[0];
            currency = productInfo[1];
            exchangeCode = productInfo[2];
            this.exchangeName = CoinResource.getInstance().getExchangeCode(exchangeCode);
            calcCoinMeta();
        }
    }

    public CoinData(String productCode, String sectionType) {
        String[] productInfo = productCode.split("_");
        this.productCode = productCode;
        if (productInfo.length == 3) {
            symbolCode = productInfo[0];
            currency = productInfo[1];
            exchangeCode = productInfo[2];
            this.exchangeName = CoinResource.getInstance().getExchangeCode(exchangeCode);
            calcCoinMeta();
        }
        this.sectionType = sectionType;
        // Only "row" sections get an exchange icon URL; other section types leave exchangeIcon
        // null.
        if ("row".equals(sectionType)) {
            this.exchangeIcon = CoinResource.getInstance().getExchangeIconUrl(exchangeCode);
        }
    }

    // tries to get coin meta info from local cache
    public void calcCoinMeta() {
        // Returns early once a name is set, so metadata that is already filled is never
        // overwritten from the cache.
        if (!TextUtils.isEmpty(this.coinName)) {
            return;
        }
        String coinCache = CoinResource.getInstance().getCachedCoinMeta(symbolCode, exchangeCode);
        if (TextUtils.isEmpty(coinCache)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(coinCache);
            this.iconUrl = getCoinMetaString(json, "coin_icon");
            // iconUrl keeps the relative path for caching and export; coinIcon adds the API base
            // URL, or is empty when there is no icon.
            this.coinIcon = TextUtils.isEmpty(this.iconUrl) ? "" : APIClient.getBaseUrl() + this.iconUrl;
            this.coinName = getCoinMetaString(json, "coin_name");
            this.coinSlug = getCoinMetaString(json, "coin_slug");
            this.coinSymbol = getCoinMetaString(json, "coin_symbol");
        } catch (JSONException e) {
            // ignore it
        }
    }

    /**
     * The exchange name is updated even when the rest is skipped. Name, icon, slug and symbol are
     * filled, and cached, only when both name and icon are still empty.
     */
    public void calcCoinMeta(JSONObject coinMetaJSONObject) {
        setExchangeName(coinMetaJSONObject);
        if (TextUtils.isEmpty(this.coinName) && TextUtils.isEmpty(this.coinIcon) && coinMetaJSONObject != null) {
            this.iconUrl = getCoinMetaString(coinMetaJSONObject, "icon");
            this.coinIcon = TextUtils.isEmpty(this.iconUrl) ? "" : APIClient.getBaseUrl() + this.iconUrl;
            this.coinName = getCoinMetaString(coinMetaJSONObject, "title");
            this.coinSlug = getCoinMetaString(coinMetaJSONObject, "slug");
            this.coinSymbol = getCoinMetaString(coinMetaJSONObject, "symbol");

            // cache the coin meta json data.
            try {
                JSONObject json = new JSONObject();
                json.put("coin_name", this.coinName);
                json.put("coin_symbol", this.coinSymbol);
                json.put("coin_icon", this.iconUrl);
                json.put("coin_slug", this.coinSlug);
                CoinResource.getInstance().setCoinMetaCache(this.symbolCode, this.exchangeCode, json.toString());
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    private void setExchangeName(JSONObject metaJsonObject) {
        if (metaJsonObject != null && metaJsonObject.has("exchange")) {
            this.exchangeName = metaJsonObject.optString("exchange", this.exchangeName);
        }
    }

    /**
     * A missing key or a JSON null (which optString turns into "null") comes back as "", and so
     * does a literal "null" string.
     */
    private String getCoinMetaString(JSONObject jsonObj, String key) {
        String ret = jsonObj.optString(key, "null");
        return "null".equals(ret) ? "" : ret;
    }

    /*
        react-native map helper
     */
    public WritableNativeMap toMetaData() {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        // Exports the relative iconUrl, not the full coinIcon URL.
        writableNativeMap.putString("icon", this.iconUrl);
        writableNativeMap.putString("title", this.coinName);
        writableNativeMap.putString("symbol", this.coinSymbol);
        writableNativeMap.putString("exchange", this.exchangeName);
        return writableNativeMap;
    }
}
