/*
 * Shows one live price row for a single product code inside React Native. Setting the product code
 * creates a fresh CoinData and starts a timer that posts a signed price request for that code
 * about every two seconds. Successful responses are keyed by product code, merged into the
 * CoinData and bound into the inflated row. Detaching from the window cancels the timer, so
 * polling stops until a product code is set again.
 */
package com.bradelor.android.react.view;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.WatchlistPriceManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.WatchlistPriceUtils;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNCoinPriceBasicView extends RNBaseView {
  String LOG_TAG = "PRODUCT_DETAIL_CHART";
  String mProductCode;
  ThemedReactContext mReactContext;
  /**
   * The timer and its task are replaced together on each refresh and cleared together by
   * cancelTimer; the task checks that both are still non-null before it sends a request.
   */
  Timer mTimer;
  TimerTask mTimerTask;
  private CoinData mCoinData;
  private RelativeLayout mRow;
  /**
   * Colors, icon ids and settings are read once here, so theme or setting changes made after
   * inflation do not reach this array.
   */
  private int[] mBindParams;

  public RNCoinPriceBasicView(Context context) {
    super(context);
  }

  RNCoinPriceBasicView(final ThemedReactContext context) {
    this((Context) context);
    init(context);
  }

  private void init(@NonNull ThemedReactContext context) {
    mReactContext = context;
    inflate(context, R.layout.item_watchlist_row_basic, this);
    mRow = findViewById(R.id.market_ico_row);
    CoinResource coinResource = CoinResource.getInstance();
    mBindParams = new int[] {0, 0,
        coinResource.getRiseColor(), coinResource.getFallColor(), coinResource.getTriangleRiseResId(), coinResource.getTriangleFallResId(), 1,
        coinResource.getOthersSettingByKey("PREFER_CONVERTED_CURRENCY"), coinResource.getOthersSettingByKey("DARK_MODE")};
  }

  /**
   * Can be called any number of times: fields that are already null are skipped.
   */
  private void cancelTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    if (mTimerTask != null) {
      mTimerTask.cancel();
      mTimerTask = null;
    }
  }

  private void refreshLatestInfo() {
    cancelTimer();
    // A new Timer is built on each refresh because a cancelled Timer cannot schedule again; false
    // makes its thread non-daemon.
    mTimer = new Timer(false);
    mTimerTask = new TimerTask() {
      @Override
      public void run() {
        Activity activity = null;

        if (mReactContext != null) {
          activity = mReactContext.getCurrentActivity();
        }

        // These checks let a tick that is already running after cancelTimer skip its request, and
        // a tick with no current activity is skipped rather than failing.
        if ((mTimer != null) && (mTimerTask != null) && (activity != null)) {
          activity.runOnUiThread(() -> {
            try {
              JSONObject params = new JSONObject();
              JSONArray productCodes = new JSONArray();
              productCodes.put(mProductCode);
              params.put("product_codes", productCodes);

              APIClient.postSignatureRequest("/api/coin-prices", null, params.toString(), "application/json",
                  new APIClientResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                      try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a body that has data and success true updates the row; a JSON error
                        // in the body is swallowed, so the last shown prices stay in place.
                        if (jsonObject.has("data")) {
                          final boolean success = jsonObject.optBoolean("success", false);

                          if (success) {
                            final JSONArray data = jsonObject.getJSONArray("data");

                            final HashMap<String, JSONObject> tickerInfoMap = new HashMap<>();

                            int count = data.length();
                            for (int i = 0; i < count; i++) {
                              final JSONObject info = data.getJSONObject(i);
                              // A later entry with the same product_code replaces an earlier one
                              // in the map.
                              tickerInfoMap.put(info.optString("product_code"), info);
                            }
                            refreshCoinDetail(tickerInfoMap);
                          }
                        }
                      } catch (JSONException ignored) {
                      }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                      super.onFailure(throwable, errorResponse);
                      LogUtils.error(LOG_TAG, throwable != null ? throwable.getLocalizedMessage() : errorResponse, throwable);
                    }
                  });
            } catch (UnsupportedEncodingException | JSONException e) {
              LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            }
          });
        }
      }
    };
    // The first run comes after 100 ms and later runs about 2000 ms apart, for example at 0.1 s,
    // 2.1 s and 4.1 s.
    mTimer.schedule(mTimerTask, 100, 2000);
  }

  /**
   * Returns early if the row was never found. Otherwise it fills mCoinData from the ticker map,
   * runs the row calculation over a one-item list and binds the result into the row. It then
   * requests layout, because the bound values may change the row's size.
   */
  final void refreshCoinDetail(HashMap<String, JSONObject> tickerInfoMap) {
    if (mRow == null) return;
    CoinResource.getInstance().calcCoinDetail(mCoinData, tickerInfoMap);
    List<CoinData> arr = new ArrayList<>();
    arr.add(mCoinData);
    WatchlistPriceUtils.calcCoinRowDetail(mReactContext, arr);
    WatchlistPriceManager watchlistPriceManager = WatchlistPriceManager.getInstance();

    // mBindParams[8] holds the dark mode setting
    watchlistPriceManager.bindPriceDetail(mRow, mCoinData, mBindParams, 1, mBindParams[8], false);

    requestLayout();
  }

  /**
   * The parameter named price holds the product code. Each call replaces the CoinData and restarts
   * polling; refreshLatestInfo cancels any earlier timer first.
   */
  public void setProductCode(@NonNull String price) {
    mProductCode = price;
    mCoinData = new CoinData(price);

    refreshLatestInfo();
  }

  @Override
  public void onDetachedFromWindow() {
    // Cancelling before the super call stops further ticks once the view leaves the window.
    cancelTimer();
    super.onDetachedFromWindow();
  }

}
