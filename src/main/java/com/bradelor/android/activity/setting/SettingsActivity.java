/*
 * Hosts one of two settings lists, picked by boolean extras on the launching intent. onCreate
 * reads "debug" and "candlestick", sets mTitle and lets DebugSettingsView or
 * CandlestickSettingsView fill the settings_recycler_view. With "debug" true it wins over
 * "candlestick"; with neither it closes at once through onBackPressed. initActionBar then shows
 * mTitle in themed colours.
 */
package com.bradelor.android.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.view.CandlestickSettingsView;
import com.bradelor.android.view.DebugSettingsView;

/**
 * 設定畫面
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Set in onCreate before initActionBar reads it; stays null when neither extra is true.
     */
    private String mTitle;

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_setting_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUIBarUtils.hideActionBar(this);
        hideProgressBar();

        // Both stay false when there is no intent or no extras bundle.
        boolean debug = false;
        boolean candlestick = false;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                debug = bundle.getBoolean("debug", false);
                candlestick = bundle.getBoolean("candlestick", false);
            }
        }

        // 進入設定畫面
        if (debug) {
            mTitle = getString(R.string.coinjinja_my_setting_settings);

            DebugSettingsView settingsView = new DebugSettingsView();
            settingsView.initSettings(this, getBaseContext(), findViewById(R.id.settings_recycler_view));

        } else if (candlestick) {

            mTitle = getString(R.string.coinjinja_my_setting_chart_params);

            CandlestickSettingsView settingsView = new CandlestickSettingsView();
            settingsView.initSettings(this, getBaseContext(), findViewById(R.id.settings_recycler_view));

        } else {
            // Closes immediately because there is no settings list to show.
            onBackPressed();
        }

        // Runs in every branch, including right after onBackPressed has started finishing.
        initActionBar();
    }

    private void initActionBar() {
        View actionBar = findViewById(R.id.actionbar_edit);
        if (actionBar != null) {

            // Colours come from theme attributes, so the bar follows the current theme.
            int color = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_cyan);

            // 標題
            TextView titleView = actionBar.findViewById(R.id.title);
            titleView.setText(mTitle);
            titleView.setTextColor(color);

            // 標題背景
            actionBar.setBackgroundColor(ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2));
        }
    }

    private void showProgressBar() {
        View progressBarLayout = findViewById(R.id.progress_bar_layout);
        if (progressBarLayout != null) {
            runOnUiThread(() -> {
                progressBarLayout.setVisibility(View.VISIBLE);
                progressBarLayout.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            });
        }
    }

    private void hideProgressBar() {
        View progressBarLayout = findViewById(R.id.progress_bar_layout);
        if (progressBarLayout != null) {
            // runOnUiThread lets this be called from any thread; on the UI thread it runs at once.
            runOnUiThread(() -> {
                progressBarLayout.setVisibility(View.GONE);
                progressBarLayout.findViewById(R.id.indicator).setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void onBackPressed() {
        // finish is used instead of the default back handling so the pop_in and pop exit animation
        // can be applied to this close.
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    protected String getScreenName() {
        return "settings";
    }
}
