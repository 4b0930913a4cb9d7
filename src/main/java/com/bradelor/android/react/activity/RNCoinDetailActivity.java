/*
 * Hosts the ProductDetail React Native screen for one coin, identified by productCode in the
 * launch extras. onCreate, or the startReactApplication override, passes the extras to
 * showCoinDetailView. That method checks that no other React module is current, claims the module
 * slot in the shared ReactInstanceManagerUtils, and mounts the module with props from
 * parseProductDetailBundle. Resume, pause and destroy are forwarded to the shared instance
 * manager, and onDestroy unmounts the view and frees the module slot only if this activity claimed
 * it. Missing input or an unavailable instance manager makes the activity finish.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.CMAnalytics;
import com.bradelor.android.utils.ExchangeUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RNCoinDetailActivity extends RNBaseActivity {

    private static final String MODULE_NAME = "ProductDetail";

    private static final String KEY_PRODUCT_CODE = "productCode";
    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_EXCHANGE_NAME = "exchangeName";
    private static final String KEY_EXCHANGE_NAMES = "exchangeNames";
    private static final String KEY_PAGE_NAME = "pageName";
    private static final String KEY_IS_CANDLE_STICK_CHART = "isCandlestickChart";
    private static final String KEY_SUPPORT_TRADE = "supportTrade";

    /**
     * Time of the last pause or of creation; onResume compares against it to skip the appear event
     * after a very short absence.
     */
    private long mPausedTimeMillis;
    private String mProductCode;
    private ReactRootView mReactRootView;
    /**
     * Set only after this instance claims the current module, so onDestroy clears the shared slot
     * only when this instance set it.
     */
    private boolean mClearFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_react_coin_detail);

        mClearFlag = false;
        // Starting the clock at creation means a resume within 250 ms of onCreate emits no appear
        // event.
        mPausedTimeMillis = System.currentTimeMillis();
        // Mounts immediately only when mOverlayPermission holds; otherwise the same path runs
        // through the startReactApplication override.
        if(mOverlayPermission) {
            showCoinDetailView(mExtras);
        }
    }

    @Override
    protected void startReactApplication(Bundle config) {
        showCoinDetailView(config);
    }

    private void showCoinDetailView(Bundle extras) {
        // A non-empty current module means another React screen already holds the shared instance,
        // so this activity finishes instead of mounting.
        if (extras == null || !TextUtils.isEmpty(ReactInstanceManagerUtils.getInstance().getCurrentModule())) {
            finish();
            return;
        }
        final String productCode = extras.getString(KEY_PRODUCT_CODE);
        if (productCode == null) {
            finish();
        } else {
            CoinData coinData = new CoinData(productCode);
            mReactRootView = (ReactRootView) findViewById(R.id.react_root);
            ReactInstanceManager instanceManager = ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
            if (instanceManager != null && mReactRootView != null) {
                // Flag and module name are set before mounting so that onDestroy can release the
                // slot.
                mClearFlag = true;
                ReactInstanceManagerUtils.getInstance().setCurrentModule(MODULE_NAME);
                mProductCode = coinData.productCode;
                mReactRootView.startReactApplication(instanceManager, MODULE_NAME, parseProductDetailBundle(coinData));
                CMAnalytics.getInstance().setCurrentScreen(this, MODULE_NAME, getClass().getName());
            } else {
                finish();
            }
        }
    }

    private Bundle parseProductDetailBundle(CoinData coinData) {
        try {
            Crashlytics.setString("moduleName", MODULE_NAME);
            Crashlytics.setString("productCode", coinData.productCode);
        } catch (Exception e) {
            // ignore
        }
        // Called before any of the coinData fields below are read.
        coinData.calcCoinMeta();
        Bundle props = new Bundle();
        props.putString(KEY_PRODUCT_CODE, coinData.productCode);
        // A null or empty coin name is sent as an empty string rather than null.
        props.putString(KEY_PRODUCT_NAME, TextUtils.isEmpty(coinData.coinName) ? "" : coinData.coinName);
        props.putString(KEY_EXCHANGE_NAME, coinData.exchangeName);
        props.putBundle(KEY_EXCHANGE_NAMES, getExchangeNamesBundle());
        // The candlestick chart is enabled when at least one kline interval exists for this coin.
        props.putBoolean(KEY_IS_CANDLE_STICK_CHART, ExchangeUtils.getInstance().klinesIntervals(coinData).size() > 0);
        props.putBoolean(KEY_SUPPORT_TRADE, supportTrade(coinData.exchangeCode));
        props.putString(KEY_PAGE_NAME, MODULE_NAME);
        return props;
    }

    /**
     * Copies each exchange code and name pair into a flat Bundle of strings; a null or empty map
     * yields an empty Bundle, never null.
     */
    private Bundle getExchangeNamesBundle() {
        Bundle props = new Bundle();
        HashMap<String, String> exchangeCodesMap = CoinResource.getInstance().getExchangeCodes();
        if (exchangeCodesMap != null && !exchangeCodesMap.isEmpty()) {
            Set<String> keySet = exchangeCodesMap.keySet();
            for (String key: keySet) {
                props.putString(key, exchangeCodesMap.get(key));
            }
        }
        return props;
    }

    /**
     * True only when some exchange entry's code equals exchangeCode and its supportTrade string
     * reads as true under Boolean.valueOf ("true" in any case). A null or empty code, or any other
     * text, gives false. The list is copied before iterating.
     */
    private boolean supportTrade(String exchangeCode) {
        if (!TextUtils.isEmpty(exchangeCode)) {
            List<HashMap<String, String>> exchanges = new ArrayList<HashMap<String, String>>(ExchangeUtils.getInstance().getExchanges());
            for (HashMap<String, String> item: exchanges) {
                if (item != null) {
                    String code = item.get("code");
                    boolean supportTrade = Boolean.valueOf(item.get("supportTrade"));
                    if (supportTrade && exchangeCode.equals(code)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReactInstanceManagerUtils.getInstance().onHostResume(this);
        // Emits WatchlistViewDidAppearEvent only after at least 250 ms away. For example, paused
        // at t=1000 and resumed at t=1200 emits nothing, while resumed at t=1300 emits.
        if (System.currentTimeMillis() - mPausedTimeMillis >= 250L) {
            DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
            if (eventEmitter != null) {
                Log.i("EVENT_EMITTER", "emit('WatchlistViewDidAppearEvent')");
                eventEmitter.emit("WatchlistViewDidAppearEvent", Arguments.createMap());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ReactInstanceManagerUtils.getInstance().onHostPause(this);
        mPausedTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default back transition with the pop animations.
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    /**
     * Unmounts the view, frees the module slot if this instance claimed it, then tells the
     * instance manager this host is gone, all before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mClearFlag) {
            ReactInstanceManagerUtils.getInstance().setCurrentModule("");
        }
        ReactInstanceManagerUtils reactInstance = ReactInstanceManagerUtils.getInstance();
        ReactInstanceManager instanceManager = reactInstance.getInstanceManager(null);
        if (instanceManager != null) {
            instanceManager.onHostDestroy(this);
        }
        super.onDestroy();
    }

    /**
     * Null until showCoinDetailView has mounted the screen.
     */
    public String getProductCode() {
        return mProductCode;
    }
}
