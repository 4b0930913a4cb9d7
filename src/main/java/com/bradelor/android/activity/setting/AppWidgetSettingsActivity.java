/*
 * Shows a widget background colour picker with four swatches, remembers the choice in the default
 * SharedPreferences, and on confirm tells WatchlistWidgetProvider by broadcast to redraw. onCreate
 * wires the close, cancel and OK buttons to saveSetting, and initSetting loads the stored choice
 * into mSetting and hooks the swatches. Each swatch tap updates mSetting and calls refreshSetting
 * to redraw the highlights. The mSaving flag, once set by saveSetting, blocks further swatch
 * changes and any second save, and closeSetting then returns the result and finishes.
 */
package com.bradelor.android.activity.setting;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bradelor.android.R;
import com.bradelor.android.provider.WatchlistWidgetProvider;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.SystemUIBarUtils;

/**
 * 桌面小部件設置 Activity
 */
public class AppWidgetSettingsActivity extends AppCompatActivity {

    /**
     * Default preferences, read in initSetting and written in saveSetting under
     * "APP_WIDGET_SETTING_COLOR".
     */
    private SharedPreferences mPreferences;
    /**
     * Selected swatch, 1 to 4 for a highlighted choice.
     */
    private int mSetting;
    /**
     * Set to true at the first close, cancel or OK and never cleared, since the activity finishes
     * right after.
     */
    private boolean mSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 26 only, super.onCreate sees a targetSdkVersion of O, and the real value is put
        // back straight after so later code reads it unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ApplicationInfo applicationInfo = getApplicationInfo();
            int targetSdkVersion = applicationInfo.targetSdkVersion;
            applicationInfo.targetSdkVersion = Build.VERSION_CODES.O;
            super.onCreate(savedInstanceState);
            applicationInfo.targetSdkVersion = targetSdkVersion;
        } else {
            super.onCreate(savedInstanceState);
        }

        SystemUIBarUtils.hideActionBar(this);
        // A failure while colouring the system bars is swallowed so the dialog still builds.
        try {
            Window window = getWindow();
            if (window != null) {
                SystemUIBarUtils.setUIBarColor(window, 0, 0, 0);
            }
        } catch (Exception e) {
        }

        this.mSaving = false;
        this.setContentView(R.layout.dialog_app_widget_setting);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.close_layout).setOnClickListener(v -> {
            saveSetting(false);
        });

        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            saveSetting(false);
        });

        findViewById(R.id.ok_button).setOnClickListener(v -> {
            saveSetting(true);
        });

        // setOnClickListener makes the view clickable even with a null listener, so taps inside
        // the panel are consumed and do nothing.
        findViewById(R.id.settings_layout).setOnClickListener(null);

        initSetting();
    }

    private void initSetting() {
        // Falls back to swatch 2 when nothing has been saved yet.
        mSetting = mPreferences.getInt("APP_WIDGET_SETTING_COLOR", 2);
        refreshSetting();
        final View.OnClickListener clickListener = v -> {
            // Once saving has started, taps no longer change the selection.
            if (mSaving) {
                return;
            }

            if (v.getId() == R.id.setting_color_1) {
                mSetting = 1;
                refreshSetting();
            } else if (v.getId() == R.id.setting_color_2) {
                mSetting = 2;
                refreshSetting();
            }

            if (v.getId() == R.id.setting_color_3) {
                mSetting = 3;
                refreshSetting();
            }

            if (v.getId() == R.id.setting_color_4) {
                mSetting = 4;
                refreshSetting();
            }
        };

        findViewById(R.id.setting_color_1).setOnClickListener(clickListener);
        findViewById(R.id.setting_color_2).setOnClickListener(clickListener);
        findViewById(R.id.setting_color_3).setOnClickListener(clickListener);
        findViewById(R.id.setting_color_4).setOnClickListener(clickListener);
    }

    /**
     * Exactly one swatch gets its "on" drawable when mSetting is 1 to 4; for example mSetting 3
     * gives swatch 3 the on drawable and swatches 1, 2 and 4 the off one. Any other value leaves
     * all four off.
     */
    private void refreshSetting() {
        findViewById(R.id.setting_color_1).setBackgroundResource(
                (mSetting == 1) ? R.drawable.widget_bg_color_1_on : R.drawable.widget_bg_color_1_off);
        findViewById(R.id.setting_color_2).setBackgroundResource(
                (mSetting == 2) ? R.drawable.widget_bg_color_2_on : R.drawable.widget_bg_color_2_off);
        findViewById(R.id.setting_color_3).setBackgroundResource(
                (mSetting == 3) ? R.drawable.widget_bg_color_3_on : R.drawable.widget_bg_color_3_off);
        findViewById(R.id.setting_color_4).setBackgroundResource(
                (mSetting == 4) ? R.drawable.widget_bg_color_4_on : R.drawable.widget_bg_color_4_off);
    }

    /**
     * With saveFlag true the choice is stored and broadcast; with false nothing is stored. Either
     * way the activity closes, and the mSaving check makes repeated taps act only once.
     */
    private void saveSetting(boolean saveFlag) {
        if (mSaving) {
            return;
        }

        this.mSaving = true;

        if (saveFlag) {
            try {
                // SharedPreference
                mPreferences.edit().putInt("APP_WIDGET_SETTING_COLOR", mSetting).apply();

                // 通知所有 Widget
                Intent intent = new Intent(this, WatchlistWidgetProvider.class);
                // The explicit component plus this action lets the provider tell a settings change
                // apart from its other broadcasts.
                intent.setAction("com.bradelor.android_appwidget.ACTION_SETTING_UPDATE");
                sendBroadcast(intent);
            } catch (Exception e) {
                // Errors from storing or broadcasting are only logged, and the screen still
                // closes.
                LogUtils.warn("", e.getLocalizedMessage(), e);
            }
        }
        closeSetting();
    }

    /**
     * RESULT_OK is returned for cancel as well as OK, echoing the launching intent's widget id, or
     * INVALID_APPWIDGET_ID if it carried none.
     */
    private void closeSetting() {
        // As the widget's configure screen, it tells the launcher the widget is ready.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)));
        finish();
        overridePendingTransition(R.anim.present, R.anim.present);
    }
}
