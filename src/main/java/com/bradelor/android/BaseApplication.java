/*
 * Sets up the process-wide services when the app starts and keeps app-level state that activities
 * read later. onCreate registers a locale receiver and activity lifecycle callbacks, initializes
 * libraries and singletons, and builds the HTTP user agent through initAPIClient. It then creates
 * the handler used for background timing. Activities report pauses and resumes through
 * onActivityPause and onActivityResume, which set and clear the flag that isEnterBackground reads.
 * startActivity is overridden so launches from this context are checked first, use a custom
 * animation and can fall back to a new task.
 */
package com.bradelor.android;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.WebSettings;

import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.datasource.PortfolioResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.CacheManager;
import com.bradelor.android.manager.ChartImageManager;
import com.bradelor.android.manager.ImageCacheManager;
import com.bradelor.android.manager.WatchlistPriceManager;
import com.bradelor.android.react.utils.RNUserSource;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.AppUpdater;
import com.bradelor.android.utils.CMAnalytics;
import com.bradelor.android.utils.FabricUtils;
import com.bradelor.android.utils.FontUtils;
import com.bradelor.android.utils.ImageUtils;
import com.bradelor.android.utils.PerformanceUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.ToastUtils;
import com.bradelor.android.utils.URLRouter;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

import org.conscrypt.ConscryptUtils;

@SuppressLint("Registered")
public class BaseApplication extends android.app.Application {
  /**
   * Gets activity lifecycle callbacks; hasEnterForeground asks it and reports false until onCreate
   * assigns it.
   */
  private ApplicationLifecycleHandler mApplicationLifecycleHandler;
  private boolean mEnterBackground;
  private AppUpdater mAppUpdater;
  private Handler mDelayedHandler;
  /**
   * The pending background runnable, or null when none is scheduled. Its presence keeps repeated
   * pauses from restarting the countdown.
   */
  private Runnable mRunnable;
  /**
   * Version code read in initAPIClient. It stays 0 when the package lookup fails, which makes
   * isBetaTest false.
   */
  private int mVersionCode;

  /**
   * Pushes the new locale details to APIClient when the system locale changes. A null intent maps
   * to an empty action, and any other action is ignored.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = (intent == null) ? "" : intent.getAction();
      if ((action != null) && action.equals(Intent.ACTION_LOCALE_CHANGED)) {
        String localeTag = StringUtils.getLocaleTag();
        Log.w("ACTION_LOCALE_CHANGED", localeTag);
        APIClient.updateByLocale(StringUtils.getLocalDetail());
      }
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    registerReceiver(mReceiver, filter);
    mApplicationLifecycleHandler = new ApplicationLifecycleHandler();
    registerActivityLifecycleCallbacks(mApplicationLifecycleHandler);
    ConscryptUtils.initProvider();
    FabricUtils.init(this);
    FlowManager.init(this);
    mEnterBackground = false;
    CacheManager.createInstance(this);
    ImageCacheManager.createInstance(this);
    // The device UID is computed once and passed both to initAPIClient and to the sources that
    // take it, so they all share the same identifier.
    String deviceUID = StringUtils.deviceUID(this);
    initAPIClient(deviceUID);
    Context context = getApplicationContext();
    PerformanceUtils.init(context);
    ReactNativeSource.getInstance().setContext(context, deviceUID);
    ReactNativeSource.getInstance().initVersionAndReactTags();
    ReactNativeSource.getInstance().fetchCoinmarketConfig(null);
    PortfolioResource.getInstance().setContext(context, deviceUID);
    AlertsResource.getInstance().setContext(context);
    AlertsResource.getInstance().fetchUserPushConfiguration();
    RNUserSource.getInstance().setContext(context);
    ToastUtils.getInstance().init(context);
    FontUtils.setContext(context);
    WatchlistResource.getInstance().setContext(context);
    NewsResource.getInstance().setContext(context);
    CoinResource.getInstance().setContext(context);
    CoinResource.getInstance().initColor();
    ChartImageManager.createInstance(this);
    WatchlistPriceManager.createInstance(this);
    URLRouter.getInstance().setContext(context);
    ImageUtils.initFrescoImageLoader(this);
    ImageUtils.initImageLoader(this);
    mAppUpdater = AppUpdater.getInstance();
    // Created on the thread running onCreate, so the runnable posted by onActivityPause runs on
    // that thread's looper. onActivityPause needs this handler to exist.
    mDelayedHandler = new Handler();
  }

  public AppUpdater getAppUpdater() {
    return mAppUpdater;
  }

  /**
   * Builds two user-agent parts for APIClient: the WebView default, left empty if WebSettings
   * throws, and an app-specific suffix. With package info found, the suffix continues after its
   * fixed prefix as packageName/versionName/versionCode/hash (DEVICE BRAND MODEL/RELEASE); if
   * NameNotFoundException is thrown, it stops after the package name.
   */
  private void initAPIClient(String uuid) {
    String userAgent = "";
    mVersionCode = 0;
    try {
      userAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
    } catch (Exception ignore) {
    }
    String packageName = getPackageName();
    String specialUserAgent = " CoinMarket/219 " + packageName;
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
      mVersionCode = packageInfo.versionCode;
      specialUserAgent += "/" + packageInfo.versionName;
      specialUserAgent += "/" + packageInfo.versionCode;
      specialUserAgent += "/" + getSessionHash(uuid);
      specialUserAgent += " (" + Build.DEVICE + " " + Build.BRAND + " " + Build.MODEL;
      specialUserAgent += "/" + Build.VERSION.RELEASE;
      specialUserAgent += ")";
    } catch (PackageManager.NameNotFoundException ignore) {
    }
    APIClient.setContext(getApplicationContext());
    APIClient.setUserAgent(userAgent, specialUserAgent);
  }

  /**
   * Starts the activity only when at least one activity resolves the intent; otherwise the call
   * does nothing. The first attempt can throw AndroidRuntimeException from this non-activity
   * context, and the retry then starts a new task.
   */
  @Override
  public void startActivity(Intent intent) {
    PackageManager pm = getPackageManager();
    if (pm != null) {
      List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
      if ((resInfo != null) && !resInfo.isEmpty()) {
        try {
          super.startActivity(
              intent,
              ActivityOptions.makeCustomAnimation(
                  this, R.anim.push, R.anim.push_out).toBundle()
          );
        } catch (AndroidRuntimeException aex) {
          // starting from a non-activity context requires a new task
          try {
            // setFlags replaces any flags already on the intent rather than adding to them. A
            // failure of the retry is swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            super.startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(
                    this, R.anim.push, R.anim.push_out).toBundle()
            );
          } catch (Exception ex) {
          }
        }
      }
    }
  }

  public void onUserLeaveHint() {
  }

  public void onActivityPause() {
    // Only one runnable is pending at a time, so a second pause before a resume keeps the first
    // deadline.
    if (mRunnable == null) {
      // the app counts as in background once paused for 10 seconds
      mRunnable = () -> mEnterBackground = true;
      mDelayedHandler.postDelayed(mRunnable, 10000);
    }
  }

  public void onActivityResume() {
    // Cancels a pending runnable so that a quick resume never marks the app as backgrounded.
    if (mRunnable != null) {
      try {
        mDelayedHandler.removeCallbacks(mRunnable);
      } catch (Exception ignore) {
      }
      mRunnable = null;
    }
    mEnterBackground = false;
  }

  public boolean isEnterBackground() {
    return mEnterBackground;
  }

  public boolean hasEnterForeground() {
    return (mApplicationLifecycleHandler != null) && mApplicationLifecycleHandler.hasEnterForeground();
  }

  private String getSessionHash(String deviceUID) {
    return StringUtils.md5(deviceUID).substring(0, 9);
  }

  public CMAnalytics getCMAnalytics() {
    return getAnalyticsInstance();
  }

  /**
   * Returns null here. getCMAnalytics passes on whatever this returns, so a subclass that
   * overrides it supplies the instance.
   */
  protected CMAnalytics getAnalyticsInstance() {
    return null;
  }

  /**
   * True only when the version code read in initAPIClient equals 201.
   */
  public boolean isBetaTest() {
    return mVersionCode == 201;
  }
}
