/*
 * Builds an onboarding preview that draws one sample coin in the three watchlist row styles and
 * lets the user pick one as the stored display style. On construction it reads theme colors and
 * settings into mBindParams, draws the rows at once, then requests the coin's price and draws them
 * again when the request succeeds or fails. Each draw rebinds all three rows and reattaches a
 * shared click listener. A click updates mSettingVolume, repaints the selection, writes the choice
 * into the shared settings map and logs an analytics event.
 */
package com.bradelor.android.react.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.WatchlistPriceManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.WatchlistPriceUtils;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNWatchlistGuideView extends RNBaseView {

    private int mSettingVolume;
    /**
     * Binding arguments handed to WatchlistPriceManager: indexes 2 and 3 hold the rise and fall
     * colors, 4 and 5 the triangle resource ids, 6 the stored DISPLAY_COIN_VOLUME and 7 the
     * PREFER_CONVERTED_CURRENCY setting.
     */
    private int[] mBindParams;
    private CoinData mCoinData;
    /**
     * Settings map from CoinResource; setSettingVolume writes into it and passes it back to be
     * saved.
     */
    private HashMap<String, Integer> mOthersSetting;

    public RNWatchlistGuideView(Context context) {
        super(context);
    }

    RNWatchlistGuideView(ThemedReactContext reactContext) {
        this((Context) reactContext);
        inflate(reactContext, R.layout.layout_react_guide_watchlist, this);
        initWatchlistData();
    }

    private void initWatchlistData() {
        CoinResource coinResource = CoinResource.getInstance();
        mOthersSetting = coinResource.getOthersSetting();
        mBindParams = new int[]{
                0, 0, coinResource.getRiseColor(), coinResource.getFallColor(),
                coinResource.getTriangleRiseResId(), coinResource.getTriangleFallResId(),
                coinResource.getOthersSettingByKey("DISPLAY_COIN_VOLUME"),
                coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY")
        };
        // Starts the selection at the stored style value, which uses the same 0, 1 and 2 codes as
        // the style views.
        mSettingVolume = mBindParams[6];
        mCoinData = new CoinData("BTC_USDT_BNCE");
        mCoinData.exchangeName = "Binance";
        // The display fields are filled only when the CoinData constructor left the icon empty.
        if (TextUtils.isEmpty(mCoinData.coinIcon)) {
            mCoinData.coinIcon = APIClient.getBaseUrl() + "/files/upload/icons/icon_bitcoin.png";
            mCoinData.coinName = "ビットコイン";
            mCoinData.coinSymbol = "BTC";
        }
        // Drawing before the request means the rows show content even if the price never arrives.
        showWatchlistGuide();
        fetchCoinPrice();
    }

    private void fetchCoinPrice() {
        try {
            // The request body is {"product_codes": [the coin's product code]}.
            JSONObject rootObject = new JSONObject();
            JSONArray productCodes = new JSONArray();
            productCodes.put(mCoinData.productCode);
            rootObject.put("product_codes", productCodes);
            APIClient.postSignatureRequest("/api/coin-prices", null, rootObject.toString(), "application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseStr) {
                    try {
                        JSONObject responseJson = new JSONObject(responseStr);
                        // A response with no data, with success false, or that fails to parse
                        // leaves the rows as they were first drawn.
                        if (!responseJson.has("data")) {
                            return;
                        }
                        boolean success = responseJson.optBoolean("success", false);
                        if (success) {
                            List<CoinData> coinDataList = new ArrayList<>();
                            coinDataList.add(mCoinData);
                            // Prices are parsed from the raw response into mCoinData, then row
                            // figures are computed in the user's setting currency, and only after
                            // both steps are the rows redrawn.
                            CoinResource.getInstance().fetchCoinPrices(coinDataList, responseStr);
                            String settingCurrency = CoinResource.getInstance().getSettingCurrency();
                            WatchlistPriceUtils.calcCoinRowDetail(RNWatchlistGuideView.this.getContext(), coinDataList, settingCurrency);
                            showWatchlistGuide();
                        }
                    } catch (JSONException ignore) {

                    }
                }

                @Override
                public void onFailure(Throwable error, String responseStr) {
                    super.onFailure(error, responseStr);
                    showWatchlistGuide();
                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            // If the request body cannot be built, the rows are still redrawn from the current
            // data.
            showWatchlistGuide();
        }
    }

    private void showWatchlistGuide() {
        final RelativeLayout rowSimple = findViewById(R.id.row_simple);
        final View styleSimple = findViewById(R.id.style_simple);
        final RelativeLayout rowBasic = findViewById(R.id.row_basic);
        final View styleBasic = findViewById(R.id.style_basic);
        final RelativeLayout rowAdvance = findViewById(R.id.row_advance);
        final View styleAdvance = findViewById(R.id.style_advance);

        // View.setForeground exists only from API 23, so older devices keep the rows' layout
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rowSimple.setForeground(null);
            rowBasic.setForeground(null);
            rowAdvance.setForeground(null);
        }

        // The fourth argument selects row style 0, 1 or 2, matching the values mSettingVolume
        // holds for simple, basic and advanced.
        WatchlistPriceManager.getInstance().bindPriceDetail(rowSimple, mCoinData, mBindParams, 0, 0, true);
        WatchlistPriceManager.getInstance().bindPriceDetail(rowBasic, mCoinData, mBindParams, 1, 0, true);
        WatchlistPriceManager.getInstance().bindPriceDetail(rowAdvance, mCoinData, mBindParams, 2, 0, true);

        // Applied after binding, so the transparent background is the last one set on each row.
        rowSimple.setBackgroundColor(Color.TRANSPARENT);
        rowBasic.setBackgroundColor(Color.TRANSPARENT);
        rowAdvance.setBackgroundColor(Color.TRANSPARENT);

        setSettingVolume(styleSimple, styleBasic, styleAdvance);
        // One listener serves all three style views and tells them apart by id. styleValue
        // defaults to basic, and the analytics event is logged on every click, even when the style
        // is unchanged.
        View.OnClickListener styleClickListener = view -> {
            String styleValue = "basic";
            if (view.getId() == styleSimple.getId()) {
                mSettingVolume = 0;
                styleValue = "simple";
                setSettingVolume(styleSimple, styleBasic, styleAdvance);
            } else if (view.getId() == styleBasic.getId()) {
                mSettingVolume = 1;
                styleValue = "basic";
                setSettingVolume(styleSimple, styleBasic, styleAdvance);
            } else if (view.getId() == styleAdvance.getId()) {
                mSettingVolume = 2;
                styleValue = "advanced";
                setSettingVolume(styleSimple, styleBasic, styleAdvance);
            }
            Bundle logParams = new Bundle();
            logParams.putString("pricelist_style", styleValue);
            FirebaseUtils.getInstance().logEvent("onboard_pricelist_style_select", logParams);
        };

        // setOnClickListener replaces any earlier listener, so repeated redraws do not stack
        // handlers.
        styleSimple.setOnClickListener(styleClickListener);
        styleBasic.setOnClickListener(styleClickListener);
        styleAdvance.setOnClickListener(styleClickListener);

        super.requestLayout();
    }

    /**
     * Resets all three views to the normal background, then marks the one matching mSettingVolume;
     * a value outside 0–2 leaves none selected. Because showWatchlistGuide also calls this, any
     * redraw can save the setting, not only a click.
     */
    private void setSettingVolume(View styleSimple, View styleBasic, View styleAdvance) {
        styleSimple.setBackgroundResource(R.drawable.bg_landing_watchlist_normal);
        styleBasic.setBackgroundResource(R.drawable.bg_landing_watchlist_normal);
        styleAdvance.setBackgroundResource(R.drawable.bg_landing_watchlist_normal);

        if (mSettingVolume == 0) {
            styleSimple.setBackgroundResource(R.drawable.bg_landing_watchlist_selected);
        } else if (mSettingVolume == 1) {
            styleBasic.setBackgroundResource(R.drawable.bg_landing_watchlist_selected);
        } else if (mSettingVolume == 2) {
            styleAdvance.setBackgroundResource(R.drawable.bg_landing_watchlist_selected);
        }

        // persist the chosen style when it differs from the stored one
        if (mOthersSetting != null) {
            CoinResource coinResource = CoinResource.getInstance();
            // A missing key counts as 0. For example, with 1 stored, tapping advanced gives 2,
            // which differs, so the map gets 2 plus CHART_ON_WATCH_LIST 0 and is saved. Tapping
            // advanced again finds 2 already in the same map and saves nothing.
            final int storedVolume = mOthersSetting.containsKey("DISPLAY_COIN_VOLUME") ? mOthersSetting.get("DISPLAY_COIN_VOLUME") : 0;
            final int selectedVolume = mSettingVolume;
            if (storedVolume != selectedVolume) {
                mOthersSetting.put("DISPLAY_COIN_VOLUME", mSettingVolume);
                if (mSettingVolume == 2) {
                    mOthersSetting.put("CHART_ON_WATCH_LIST", 0);
                }
                coinResource.setOthersSetting(mOthersSetting);
            }
        }
    }
}
