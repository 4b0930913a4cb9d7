/*
 * Serves watchlist data and actions to JavaScript. getMetadata answers from local CoinData where a
 * coin name is already known and fetches the rest from /api/coin-meta in one signed request.
 * isAdded and isAlertSet reply through callbacks. toggleAdded either opens a watchlist picker when
 * there are several watchlists or updates the selected watchlist directly. Both toggle paths end
 * in watchlistItemChangedEvent, which emits WatchlistItemChangedEvent through a lazily cached
 * emitter and clears market alerts when a coin is removed.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradelor.android.R;
import com.bradelor.android.activity.watchlist.CoinSearchActivity;
import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.dialog.AddCoinToWatchlistDialog;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = RCTWatchlistModule.TAG)
public class RCTWatchlistModule extends BaseRCTModule {

    static final String TAG = "WatchlistManager";

    /**
     * Fetched on the first change event and reused after that; while the lookup returns null, the
     * next event tries again.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter mRCTDeviceEventEmitter;

    public RCTWatchlistModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getMetadata(final ReadableArray codes, final Promise promise) {
        // This one map collects local hits first and fetched entries later, and the same map is
        // what gets resolved.
        final WritableNativeMap result = new WritableNativeMap();
        final JSONArray codesJSON = new JSONArray();
        final List<CoinData> coinList = new ArrayList<>();
        if (codes != null) {
            final int size = codes.size();
            for (int i = 0; i < size; i++) {
                try {
                    final String code = codes.getString(i);
                    if (!TextUtils.isEmpty(code)) {
                        final CoinData coinData = new CoinData(code);
                        // A CoinData with a name counts as complete, and the rest are queued. For
                        // example, codes ["A","B"] where only A has a name give {A: meta} locally
                        // and a request body of {"product_codes":["B"]}.
                        if (!TextUtils.isEmpty(coinData.coinName)) {
                            result.putMap(code, coinData.toMetaData());
                        } else {
                            codesJSON.put(code);
                            coinList.add(coinData);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        }
        // With nothing to fetch the local result is resolved at once, which gives an empty map for
        // a null or empty codes array.
        if (codesJSON.length() == 0) {
            promise.resolve(result);
            return;
        }
        try {
            final JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("product_codes", codesJSON);
            APIClient.postSignatureRequest(
                "/api/coin-meta",
                null,
                bodyJSON.toString(),
                "application/json",
                new APIClientResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        try {
                            final JSONObject response_ = new JSONObject(response);
                            if (response_.optBoolean("success", false) && response_.has("data")) {
                                // CoinResource receives the raw response and the queued CoinData
                                // list before each queued entry's metadata is read into the
                                // result.
                                CoinResource.getInstance().setCoinMetaForWatchlist(response, coinList);
                                for (final CoinData coinData : coinList) {
                                    result.putMap(coinData.productCode, coinData.toMetaData());
                                }
                                promise.resolve(result);
                                return;
                            }
                        } catch (JSONException ignored) {

                        }
                        // A response without success true and a data field, or one that cannot be
                        // parsed, resolves an empty map and drops the local hits as well.
                        promise.resolve(new WritableNativeMap());
                    }
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Network failure also resolves an empty map, so this method never rejects
                        // its promise.
                        promise.resolve(new WritableNativeMap());
                    }
                }
            );
        } catch (UnsupportedEncodingException | JSONException e) {
            // An error while building the request body likewise resolves an empty map.
            promise.resolve(new WritableNativeMap());
        }
    }

    @ReactMethod
    public void isAdded(String code, Callback callback) {
        if (TextUtils.isEmpty(code)) {
            callback.invoke(false);
        } else {
            // True when the code appears in at least one watchlist, and false for an empty code.
            callback.invoke(WatchlistResource.getInstance().addedWatchlistIds(code).size() > 0);
        }
    }

    @ReactMethod
    public void toggleAdded(String code, boolean isAdded) {
        final ReactApplicationContext context = getReactApplicationContext();
        // isAdded is the current state sent by JavaScript, and the method applies the opposite.
        // With several watchlists, isAdded is ignored and the dialog's choice decides.
        if (hasMultipleWatchlist(context)) {
            showDialog(context, code);
        } else {
            // With a single watchlist, the change applies to the currently selected watchlist id.
            final int watchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
            final Bundle bundle = new Bundle();
            bundle.putString("source_view", "product_detail");
            bundle.putString("product_code", code);
            if (!isAdded) {
                WatchlistResource.getInstance().addLocalCoinData(watchlistId, code);
                // Watching and unwatching log different analytics events with the same source_view
                // and product_code bundle.
                FirebaseUtils.getInstance().logEvent("product_watch", bundle);
            } else {
                WatchlistResource.getInstance().removeLocalCoinData(watchlistId, code);
                FirebaseUtils.getInstance().logEvent("product_unwatch", bundle);
            }
            // Emits the new state, which is the inverse of isAdded.
            watchlistItemChangedEvent(context, code, !isAdded);
        }
    }

    @ReactMethod
    public void isAlertSet(String code, Callback callback) {
        if (TextUtils.isEmpty(code)) {
            callback.invoke(false);
        } else {
            AlertsResource.getInstance().marketAlertsExists(code, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    // The callback receives true only when the handler reports a positive status
                    // code.
                    callback.invoke(statusCode > 0);
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    callback.invoke(false);
                }
            });
        }
    }

    @ReactMethod
    public void add(ReadableArray codes, int reactTag) {
        // A null or empty array returns without updating anything or sending the init_watchlists
        // notification.
        if (codes == null || codes.size() == 0) {
            return;
        }
        List<CoinData> coinList = new ArrayList<>();
        int size = codes.size();
        for (int i = 0; i < size; i++) {
            try {
                // Codes that cannot be read are skipped, so the stored list may be shorter than
                // the input.
                coinList.add(new CoinData(codes.getString(i)));
            } catch (Exception ignored) {

            }
        }
        WatchlistResource.getInstance().setFavoriteCoinData(coinList);
        NotificationManager.sendNotification(getReactApplicationContext(), "init_watchlists");
    }

    @ReactMethod
    public void dismissPresentedViewController(int rootTag) {

    }

    @ReactMethod
    public void openSearch(int reactTag) {
        // The activity is looked up with null, and nothing opens when no React activity exists.
        Activity reactActivity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
        if (reactActivity != null) {
            Intent intent = new Intent(reactActivity, CoinSearchActivity.class);
            // The search screen starts in a new task and uses the present animation for both its
            // enter and exit.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactActivity.startActivity(
                    intent,
                    ActivityOptions.makeCustomAnimation(
                            reactActivity,
                            R.anim.present,
                            R.anim.present
                    ).toBundle()
            );
        }
    }

    @ReactMethod
    public void openTrade(String code) {

    }

    private void showDialog(ReactApplicationContext context, String code) {
        // The dialog's callback passes the user's added or removed choice to
        // watchlistItemChangedEvent, so both toggle paths emit the same event.
        Activity reactActivity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(getCurrentActivity());
        if (reactActivity != null) {
            AddCoinToWatchlistDialog mAddCoinToWatchlistDialog = new AddCoinToWatchlistDialog(
                reactActivity,
                added -> watchlistItemChangedEvent(context, code, added)
            );
            FirebaseUtils.getInstance().logEvent("product_toggle_watch", "source_view", "product_detail");
            FirebaseUtils.getInstance().setCurrentScreen(reactActivity, "watchlistSelectToAdd", "Activity");
            mAddCoinToWatchlistDialog.showWatchlistAddDialog(code);
        }
    }

    private void watchlistItemChangedEvent(ReactApplicationContext context, String code, boolean result) {
        WritableMap params = Arguments.createMap();
        params.putString("productCode", code);
        params.putBoolean("isAdded", result);
        if (mRCTDeviceEventEmitter == null) {
            mRCTDeviceEventEmitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(context);
        }
        if (mRCTDeviceEventEmitter != null) {
            LogUtils.debug("bridge_emit", "emit('WatchlistItemChangedEvent')", null);
            mRCTDeviceEventEmitter.emit("WatchlistItemChangedEvent", params);
        }
        // Removal also clears the code's market alerts, on both the dialog path and the direct
        // path.
        if (!result) {
            AlertsResource.getInstance().clearMarketAlerts(code);
        }
    }

    private boolean hasMultipleWatchlist(Context context) {
        List<HashMap<String, Object>> watchlists = WatchlistResource.getInstance().getWatchlists(context);
        // A null list or a single watchlist both mean the direct toggle path is used.
        return watchlists != null && watchlists.size() > 1;
    }

}
