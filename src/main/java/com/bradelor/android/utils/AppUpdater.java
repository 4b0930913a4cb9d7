package com.bradelor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.github.zafarkhaja.semver.Version;

/**
 * Install/upgrade state of the running app version, kept in the default preferences.
 */
public class AppUpdater {

    private static final String KEY_VERSION_CODE = "APP_UPDATER_VERSION_CODE";
    private static final String KEY_VERSION_NAME = "APP_UPDATER_VERSION_NAME";

    private static AppUpdater instance = new AppUpdater();
    private String mAppVersionState;
    private String mPreviousVersionName;

    public static AppUpdater getInstance() {
        return instance;
    }

    /**
     * The next getAppVersionState works the state out again, once per launch.
     */
    public void resetAppVersionState() {
        mAppVersionState = null;
    }

    /**
     * "installed" on the first run, "upgraded" when the version code rose since the last run, else
     * "launched". The running version is then stored as the last one.
     */
    public String getAppVersionState(Context context) {
        if (mAppVersionState == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            PackageInfo packageInfo = getPackageInfo(context);
            mPreviousVersionName = preferences.getString(KEY_VERSION_NAME, "");
            if (!preferences.contains(KEY_VERSION_CODE)) {
                mAppVersionState = "installed";
            } else if (packageInfo.versionCode > preferences.getInt(KEY_VERSION_CODE, 0)) {
                mAppVersionState = "upgraded";
            } else {
                mAppVersionState = "launched";
            }
            preferences.edit().putInt(KEY_VERSION_CODE, packageInfo.versionCode)
                    .putString(KEY_VERSION_NAME, packageInfo.versionName).apply();
        }
        return mAppVersionState;
    }

    /**
     * True when this launch crossed minVersion: the last version was below it and the running one
     * is at or above it. A version name that is not "x[.y[.z]]" of integers throws
     * NumberFormatException.
     */
    public boolean shouldShowSplashPremium(Context context, String minVersion) {
        getAppVersionState(context);
        Version min = parseVersion(minVersion);
        return parseVersion(getPackageInfo(context).versionName).greaterThanOrEqualTo(min)
                && parseVersion(mPreviousVersionName).lessThan(min);
    }

    private static Version parseVersion(String versionName) {
        String[] parts = String.valueOf(versionName).split("\\.");
        return Version.forIntegers(Integer.parseInt(parts[0]),
                parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
                parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }
}
