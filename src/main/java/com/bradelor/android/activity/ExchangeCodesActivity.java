/*
 * Shows the coin list of one exchange, given by the "exchange" intent extra, and puts the earlier
 * exchange back on leaving. onCreate saves the current exchange and selected product, then
 * requests the exchange's coin metadata. A usable reply switches CoinResource to that exchange and
 * shows the watchlist tab, while a rejected reply or a failure goes through onBackPressed.
 * onBackPressed stops the tab view, puts back the saved product and exchange, and finishes.
 */
package com.bradelor.android.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.react.activity.RNCoinDetailActivity;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.view.TabViewController;

public class ExchangeCodesActivity extends BaseActivity {
  private TabViewController mTabView;
  /**
   * Exchange that was active before this screen switched. It is kept across recreation through
   * onSaveInstanceState.
   */
  private String mPrevExchange;
  private String mPrevProductCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActionBar() != null) {
      getActionBar().hide();
    }
    mTabView = (TabViewController) findViewById(R.id.exchange_codes_layout);
    String exchange = "";
    Bundle extras = (getIntent() == null) ? null : getIntent().getExtras();
    if ((extras != null) && extras.containsKey("exchange")) {
      exchange = extras.getString("exchange");
    }
    // A missing or empty extra closes the screen before any state is saved or any request is made.
    if (TextUtils.isEmpty(exchange)) {
      finish();
    } else {
      final String exchangeCode = exchange;
      // The current exchange and selected product are saved first, so onBackPressed can restore
      // them after this screen switches exchanges. A recreated screen takes them from its saved
      // state, because the exchange is already switched then.
      mPrevExchange = (savedInstanceState != null) ? savedInstanceState.getString("prevExchange") : WatchlistResource.getInstance().getCurrentExchange();
      mPrevProductCode = (savedInstanceState != null) ? savedInstanceState.getString("prevProductCode") : WatchlistResource.getInstance().getSelectedProduct();
      // Each coin tap opens that coin's detail screen in a new task with the push animation.
      mTabView.setCoinDetailClickedListener((productCode) -> {
        Intent intent = new Intent(ExchangeCodesActivity.this, RNCoinDetailActivity.class);
        intent.putExtra("productCode", productCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, ActivityOptions.makeCustomAnimation(ExchangeCodesActivity.this, R.anim.push, R.anim.push_out).toBundle());
      });
      final String url = String.format("/api/coin-meta/exchange/%s", exchangeCode);
      APIClient.signatureRequest(url, null, new APIClientResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String res) {
          // The reply is parsed on the callback's thread before the switch to the UI thread. A
          // false result leads back through onBackPressed instead of switching exchanges.
          boolean result = CoinResource.getInstance().calcCoinListByMetaExchange(exchangeCode, res, true);
          runOnUiThread(() -> {
            // A reply that arrives after the screen has closed switches nothing.
            if (isFinishing() || isDestroyed()) {
              return;
            }
            if (result) {
              CoinResource.getInstance().switchExchanges(exchangeCode);
              mTabView.showListByTab("watchlist", ExchangeCodesActivity.this);
            } else {
              onBackPressed();
            }
          });
        }

        @Override
        public void onFailure(Throwable error, String content) {
          super.onFailure(error, content);
          Log.e("coin-meta", (error != null) ? error.getMessage() : content);
          // A failure returns through onBackPressed on the UI thread, which puts back the saved
          // exchange.
          runOnUiThread(() -> onBackPressed());
        }
      });
    }
  }

  @Override
  protected int layoutResourceId() {
    return R.layout.activity_exchange_codes;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("prevExchange", mPrevExchange);
    outState.putString("prevProductCode", mPrevProductCode);
  }

  @Override
  protected void onDestroy() {
    // Also stops the tab timer when the screen closes without a back press.
    if (mTabView != null) {
      mTabView.cancelTimer();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (mTabView != null) {
      mTabView.cancelTimer();
      mTabView.onDestroy();
    }
    // Only non-empty saved values are restored, so an empty earlier state leaves the current
    // selection as it is. The product is set before the exchange is switched.
    if (!TextUtils.isEmpty(mPrevProductCode)) {
      WatchlistResource.getInstance().setSelectedProduct(mPrevProductCode);
    }
    if (!TextUtils.isEmpty(mPrevExchange)) {
      CoinResource.getInstance().switchExchanges(mPrevExchange);
    }
    finish();
  }
}
