/*
 * Shows the coin lists of one exchange, named in the "exchange" extra, by switching the app-wide
 * exchange for as long as the screen is open. onCreate records the current exchange and selected
 * product, turns the name into a code through CoinResource's code map, and requests that
 * exchange's coin metadata. If the list is built, it switches exchanges and shows the watchlist
 * tab; on any failure it backs out. onBackPressed restores the recorded exchange and product
 * before finishing, and onSaveInstanceState carries them across recreation.
 */
package com.bradelor.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.view.TabViewController;

import java.util.HashMap;

public class ExchangeActivity extends BaseActivity  {

    private TabViewController mTabView;
    private String mPrevExchange;
    private String mPrevProductCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUIBarUtils.hideActionBar(this);

        mTabView = findViewById(R.id.exchange_codes_layout);

        Bundle extras = (getIntent() == null) ? null : getIntent().getExtras();
        // A missing or empty name finishes the screen at once, before any request is made or
        // exchange switched.
        String exchangeName = (extras != null && extras.containsKey("exchange")) ? extras.getString("exchange") : "";
        if(TextUtils.isEmpty(exchangeName)) {
            finish();
            return;
        }

        // Saved before anything switches exchange, so onBackPressed can restore them. A recreated
        // screen takes them from its saved state, because the exchange is already switched then.
        mPrevExchange = savedInstanceState != null ? savedInstanceState.getString("prevExchange") : WatchlistResource.getInstance().getCurrentExchange();
        mPrevProductCode = savedInstanceState != null ? savedInstanceState.getString("prevProductCode") : WatchlistResource.getInstance().getSelectedProduct();

        // Opening a coin logs an analytics event and hands the product code and list to the React
        // Native detail screen.
        mTabView.setCoinDetailClickedListener((productCode, list) -> {
            FirebaseUtils.getInstance().logEvent("product_detail_open", "source_view", "exchange");
            ReactNativeUtils.showProductDetail(this, productCode, list);
        });

        HashMap<String, String> codesMap = CoinResource.getInstance().getExchangeCodes();
        // With the map {"x1": "Alpha"}, the name "Alpha" gives "x1". A name that is not in the map
        // gives "", which still goes into the request path.
        String exchangeCode = calcExchangeCode(codesMap, exchangeName);

        APIClient.signatureRequest(String.format("/api/coin-meta/exchange/%s", exchangeCode), null,  new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // The response is parsed before the switch to the UI thread. A false result means
                // the list could not be built, and the screen then backs out.
                boolean succeeded = CoinResource.getInstance().calcCoinListByMetaExchange(exchangeCode, responseBody, true);
                runOnUiThread(() -> {
                    // A reply that arrives after the screen has closed switches nothing.
                    if(isFinishing() || isDestroyed()) return;
                    if(succeeded) {
                        CoinResource.getInstance().switchExchanges(exchangeName);
                        mTabView.showListByTab("watchlist", ExchangeActivity.this);
                    } else {
                        onBackPressed();
                    }
                });
            }
            @Override
            public void onFailure(Throwable e, String errorMessage) {
                // A failed request undoes nothing here: the exchange has not been switched yet,
                // and onBackPressed restores the recorded values.
                super.onFailure(e, errorMessage);
                runOnUiThread(() -> onBackPressed());
            }
        });
    }

    /**
     * A reverse lookup that returns the first key whose value equals the name. If several keys
     * share that value, the one returned depends on HashMap iteration order.
     */
    private String calcExchangeCode(HashMap<String, String> codesMap, String exchangeName) {
        if(exchangeName == null) return "";

        for (String code: codesMap.keySet()) {
            String curValue = codesMap.get(code);
            if(exchangeName.equals(curValue)) {
                return code;
            }
        }
        return "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("prevExchange", mPrevExchange);
        outState.putString("prevProductCode", mPrevProductCode);
    }

    @Override
    protected void onDestroy() {
        // Also stops the tab view's timer when the screen closes without a back press.
        if(mTabView != null) {
            mTabView.cancelTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The tab view is stopped before the app-wide exchange is switched back.
        if(mTabView != null) {
            mTabView.cancelTimer();
            mTabView.onDestroy();
        }

        // An empty recorded value leaves the current selection as it is.
        if(!TextUtils.isEmpty(mPrevProductCode)) {
            WatchlistResource.getInstance().setSelectedProduct(mPrevProductCode);
        }
        if(!TextUtils.isEmpty(mPrevExchange)) {
            CoinResource.getInstance().switchExchanges(mPrevExchange);
        }
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_exchange_codes;
    }

    @Override
    protected String getScreenName() {
        return "exchange";
    }

}
