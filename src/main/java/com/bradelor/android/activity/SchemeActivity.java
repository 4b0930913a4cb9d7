/*
 * Entry point for incoming links: it reads the URI from the launching intent and finishes at once.
 * Links on one fixed redirect host are logged and discarded, and a link is ignored when the launch
 * came from the recents list. If the app's main UI is already running, the link is forwarded
 * through a local "open_url" notification; otherwise the splash screen is started and receives the
 * link as extras.
 */
package com.bradelor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.URLRouter;

import java.util.HashMap;
import java.util.Map;

public class SchemeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On devices running exactly API 26, the app's targetSdkVersion is set to 26 only while
        // the superclass onCreate runs, then restored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ApplicationInfo applicationInfo = getApplicationInfo();
            int targetSdkVersion = applicationInfo.targetSdkVersion;
            applicationInfo.targetSdkVersion = Build.VERSION_CODES.O;
            super.onCreate(savedInstanceState);
            applicationInfo.targetSdkVersion = targetSdkVersion;
        } else {
            super.onCreate(savedInstanceState);
        }

        Intent intent = getIntent();
        String url = "";

        if (intent != null) {
            String urlScheme = "";

            Uri data = intent.getData();
            if (data != null) {
                urlScheme = data.toString();
                if (!TextUtils.isEmpty(urlScheme)) {
                    // Links on this host are only logged; clearing urlScheme stops them from being
                    // routed.
                    if(urlScheme.contains("//app.onelink.example/")) {
                        LogUtils.info("AppsFlyer_6.3.2", "AppsFlyer_URL : " + urlScheme, null);
                        urlScheme = "";
                    }
                }
            }

            // A launch from the recents list reuses the old intent, so its link is not opened
            // again.
            if (!wasLaunchedFromRecents(intent)) {
                url = urlScheme;
            }
        }

        int exchangeSize = CoinResource.getInstance().getExchangeSize();
        boolean isStarted = false;
        // The app counts as running only when more than 5 exchanges are loaded and the router
        // reports its root loaded.
        if (exchangeSize > 5) {
            URLRouter router = URLRouter.getInstance();
            if (router != null && router.isRootLoaded()) {
                isStarted = true;
            }
        }

        // This activity only forwards the link; it finishes before routing so it never stays on
        // screen.
        finish();

        if (isStarted) {
            if (!TextUtils.isEmpty(url)) {
                Map<String, String> params = new HashMap<>();
                params.put("url", url);

                // Links starting with "coinmarket" (case-insensitive) are forwarded at once; all
                // others after a 250 ms delay.
                if (url.toLowerCase().startsWith("coinmarket")) {
                    sendUriData(params);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        sendUriData(params);
                    }, 250);
                }
            }
        } else {
            Intent intentActivity = new Intent(this, SplashActivity.class);
            // Without a link the splash screen starts normally with no extras.
            if (!TextUtils.isEmpty(url)) {
                intentActivity.putExtra("action", "openurl");
                intentActivity.putExtra("url", url);
            }

            startActivity(intentActivity);
        }
    }

    private boolean wasLaunchedFromRecents(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    private void sendUriData(Map<String, String> params) {
        Context context = getBaseContext();
        NotificationManager.sendNotification(context, "open_url", params);
    }
}
