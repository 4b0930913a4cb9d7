/*
 * Shows the splash screen and decides whether to open RootActivity or simply close. If the coin
 * resource holds more than five exchanges and the router reports its root as loaded, the activity
 * finishes at once, optionally passing the push extras on. Otherwise it starts the exchange-rate,
 * coin-exchange and hot-query fetches, then polls every 200 ms on a timer. mLoadingFlag is the
 * state the network callback and the timer share: 0 means waiting, 1 means exchanges are settled,
 * 2 means RootActivity was started. An "app-notification" broadcast with event
 * "campaign_first_launch" adds a "wallet" next action and restarts polling.
 */
package com.bradelor.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.AppUpdater;
import com.bradelor.android.utils.MapUtils;
import com.bradelor.android.utils.URLRouter;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationEvent(intent);
        }
    };

    private Timer mTimer;
    private String mAction;
    private Bundle mExtras;
    private int mLoadingFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        URLRouter.getInstance().refreshRouterMap();
        // The fast path needs more than five cached exchanges and a loaded router root; with five
        // or fewer, the full loading path runs.
        boolean isRouterLoaded = CoinResource.getInstance().getExchangeSize() > 5 && URLRouter.getInstance() != null
                && URLRouter.getInstance().isRootLoaded();

        // The receiver is registered before either return below, so the unregister in onDestroy
        // always has a matching registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("app-notification"));

        Intent intent = getIntent();
        // Extras are dropped when the task is reopened from recents, so a push payload from the
        // first launch is not handled again.
        mExtras = intent != null && !wasLaunchedFromRecents(intent) ? intent.getExtras() : null;

        if (isRouterLoaded) {
            finishActivity();
            return;
        }

        modifyUIBar(ContextCompat.getColor(getBaseContext(), R.color.coin_jinja_primary_color));
        updateSetting();
        mLoadingFlag = 0;
        AppUpdater.getInstance().resetAppVersionState();
        gotoRootActivity();
    }

    private boolean wasLaunchedFromRecents(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    private void finishActivity() {
        // A missing extra or a missing "enableTimeMillis" gives 0, and the current time is never
        // below 0, so the payload is forwarded; a future timestamp makes the activity close
        // without forwarding anything.
        long enableTime = mExtras != null ? mExtras.getLong("enableTimeMillis", 0) : 0;
        if (System.currentTimeMillis() < enableTime) {
            finish();
            return;
        }

        if (mExtras != null) {
            // Every extra is converted to a string map and broadcast as "open_push_data" for
            // whichever screen is already running.
            Map<String, String> extras = MapUtils.convertExtras(mExtras);
            NotificationManager.sendNotification(getBaseContext(), "open_push_data", extras);
        }

        finish();
    }

    /**
     * 更改 navigation bar 的顏色
     *
     * @param color navigation bar 的顏色
     */
    private void modifyUIBar(int color) {
        Window w = getWindow();
        if (w != null) {
            // Any exception from the window calls is ignored, so a failure only leaves the default
            // bar colour and the splash still continues.
            try {
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setNavigationBarColor(color);
            }catch (Exception e){
            }
        }


    }

    @Override
    protected void onPause() {
        URLRouter urlRouter = URLRouter.getInstance();
        if (urlRouter != null) {
            // Clearing the flag means the next onCreate takes the fast path only after the root
            // marks itself loaded again.
            URLRouter.getInstance().setRootLoaded(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        // Cancelling here stops a pending tick from starting RootActivity after this activity is
        // gone.
        cancelTimer();
        super.onDestroy();
    }

    private void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        // Polling restarts so the action is included in the launch intent; if RootActivity was
        // already started (flag 2), the next tick only finishes.
        if ("campaign_first_launch".equals(event)) {
            mAction = "wallet";
            gotoRootActivity();
        }
    }

    private void gotoRootActivity() {
        // Any earlier timer is cancelled first, so only one poller ticks at a time.
        cancelTimer();
        mTimer = new Timer(false);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the timer thread, but the flag checks and startActivity are done on
                // the UI thread.
                runOnUiThread(() -> {
                    if (mLoadingFlag == 1) {
                        CoinResource.getInstance().initCurrencySymbols();

                        Intent intent = new Intent(SplashActivity.this, RootActivity.class);
                        if (mExtras != null) {
                            // Only String-valued extras are copied, so a long such as
                            // "enableTimeMillis" does not reach RootActivity.
                            for (String key : mExtras.keySet()) {
                                Object value = mExtras.get(key);
                                if (value instanceof String)
                                    intent.putExtra(key, (String) value);
                            }
                        }

                        if (!TextUtils.isEmpty(mAction)) {
                            intent.putExtra("next_action", mAction);
                        }

                        startActivity(intent);
                        mLoadingFlag = 2;
                    }

                    // In the same tick that launches RootActivity, the flag is already 2, so the
                    // timer stops and the splash finishes right away.
                    if (mLoadingFlag == 2) {
                        cancelTimer();
                        finish();
                    }
                });
            }
        }, 200, 200);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void updateSetting() {
        CoinResource.getInstance().fetchExRate(false);

        APIClient.signatureRequest("/api/coin-exchanges_v2", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                CoinResource.getInstance().setCoinExchanges(response);
                // Both success and failure set the flag to 1, so a failed exchange request still
                // lets the splash go on to RootActivity.
                mLoadingFlag = 1;
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                mLoadingFlag = 1;
            }
        });

        CoinResource.getInstance().fetchHotQueries();
    }
}
