/*
 * Exposes a React Native module that shares app and device details with JavaScript and carries out
 * settings actions for it. getConstants builds a map of locale, device, environment and update
 * state. updateSettings writes the chosen quote currency and theme back into the shared
 * CoinResource singleton. The update methods check for a new JavaScript bundle and download it
 * through ReactNativeSource, settling each Promise through a one-slot array that is cleared after
 * use. The notification methods check, request or open the settings for notification permission on
 * the current React activity.
 */
package com.bradelor.android.react.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.react.utils.RNUpdateHandler;
import com.bradelor.android.react.utils.RNUserSource;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.AppUpdater;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under MODULE_NAME, the same value getName returns, so JavaScript looks this module up
 * as ReactSettings.
 */
@ReactModule(name = RCTSettingsModule.MODULE_NAME)
public class RCTSettingsModule extends ReactContextBaseJavaModule {

    /**
     * Also used as the log tag in getConstants.
     */
    static final String MODULE_NAME = "ReactSettings";

    public RCTSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> data = new HashMap<>();

        // Index 0 becomes language and index 1 becomes region, so the returned array must hold at
        // least two entries.
        String[] localDetail = StringUtils.getLocalDetail();

        data.put("systemThemeAvailable", CoinResource.getInstance().systemThemeAvailable());
        data.put("environment", ReactNativeSource.getInstance().getAppConfiguration());
        data.put("language", localDetail[0]);
        data.put("deviceId", StringUtils.deviceUID(getReactApplicationContext()));
        data.put("appVersionState", AppUpdater.getInstance().getAppVersionState(getReactApplicationContext()));
        data.put("region", localDetail[1]);
        // Both China flags are fixed to false here whatever the locale or region.
        data.put("chinaVersion", false);
        data.put("useChinaDomain", false);
        data.put("isPhone", getReactApplicationContext().getResources().getBoolean(R.bool.isPhone));
        data.put("numberFormat", StringUtils.numberFormat());

        // The whole map, including deviceId, is written to the debug log as JSON.
        LogUtils.debug(MODULE_NAME, "constants: " + new JSONObject(data).toString(), null);

        return data;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void setKeepAwake(boolean active) {
        // With no attached activity the request is dropped without any error reaching JavaScript.
        Activity currentActivity = getCurrentActivity();

        if (currentActivity != null) {
            // Window flags are changed on the UI thread because React methods are invoked off it.
            currentActivity.runOnUiThread(() -> {
                if (currentActivity.getWindow() != null) {
                    if (active) {
                        currentActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        currentActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }

    }

    @ReactMethod
    public void updateSettings(ReadableMap data) {
        CoinResource resource = CoinResource.getInstance();

        //quote currency
        if (data.hasKey("quoteCurrency")) {
            String quoteCurrency = data.getString("quoteCurrency");

            List<String> currencyList = resource.getCurrencyList();
            // Cloning means slot 1 is edited on a copy, not on the array the getter handed back,
            // before the copy is saved.
            String[] watchlistSetting = resource.getWatchlistSetting().clone();

            // Only a currency found past position 0 of the list is stored. A null list, an unknown
            // code or the entry at index 0 all store an empty string: for list ["A","USD"], "USD"
            // gives index 1 and is kept, "A" gives 0 and stores "".
            if (currencyList != null && currencyList.indexOf(quoteCurrency) > 0) {
                watchlistSetting[1] = quoteCurrency;
            } else {
                watchlistSetting[1] = "";
            }

            resource.setWatchlistSetting(watchlistSetting);
        }

        //theme style
        if (data.hasKey("themeStyle")) {
            ReadableMap theme = data.getMap("themeStyle");

            if (theme != null) {
                String ORIGIN = theme.getString("origin");

                String TYPE = theme.getString("type");

                // A system origin ignores the type sent from JavaScript and derives it from the
                // device night mode instead.
                if ("system".equals(ORIGIN)) {
                    if (!CoinResource.getInstance().systemThemeAvailable()) {
                        // Returning here skips saving the theme, but a quote currency handled
                        // above has already been saved.
                        return;
                    }

                    // Only UI_MODE_NIGHT_YES maps to dark; NO and UNDEFINED both fall to light.
                    int nightModeFlags = getReactApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

                    switch (nightModeFlags) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            TYPE = "dark";
                            break;

                        default:
                            TYPE = "light";
                            break;
                    }

                }

                HashMap<String, Integer> others = resource.getOthersSetting();

                // THEME_STYLE is 1 when following the system, else 0, and DARK_MODE is 1 for dark.
                // For example, origin "system" with the device at night gives 1 and 1, and origin
                // "user" with type "light" gives 0 and 0.
                others.put("THEME_STYLE", "system".equals(ORIGIN) ? 1 : 0);
                others.put("DARK_MODE", "dark".equals(TYPE) ? 1 : 0);

                resource.setOthersSetting(others);
            }
        }

    }

    @ReactMethod
    public void hasNewRNVersion(Promise promise) {
        // The promise is held in a per-call holder and cleared once settled, so each promise is
        // resolved at most once even if the callback fires again.
        final Promise[] pending = {promise};
        String version = null;

        try {
            // The loaded version is read first and passed to checkRNUpdate so the check compares
            // against it.
            version = ReactNativeSource.getInstance().getLoadedRNVersion();

            ReactNativeSource.getInstance().checkRNUpdate(new RNUpdateHandler() {
                @Override
                public void updateResult(boolean hasUpdate) {
                    if (pending[0] != null) {
                        pending[0].resolve(hasUpdate);

                        pending[0] = null;
                    }
                }
            }, version);
        } catch (Exception e) {
            // A failure while reading the version or starting the check resolves false instead of
            // rejecting, so JavaScript sees no update. The inner catch swallows any failure in
            // logging or resolving.
            try {
                LogUtils.error("", e.getLocalizedMessage(), e);

                if (pending[0] != null) {
                    pending[0].resolve(false);

                    pending[0] = null;
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    @ReactMethod
    public void updateRN(Promise promise) {
        Activity mActivity = getCurrentActivity();

        // Without an activity there is nowhere to show the HUD or dialog, so the call resolves
        // null without downloading.
        if (mActivity == null) {
            promise.resolve(null);
            return;
        }

        // The error text is read now, while the activity is known, for the failure toast later.
        final String MESSAGE = mActivity.getString(R.string.coinjinja_update_restart_error);
        final Promise[] pending = {promise};
        final RCTProgressHUDModule RCTProgressHUDModule = getReactApplicationContext().getNativeModule(RCTProgressHUDModule.class);

        try {
            // A bundle already downloaded skips the HUD and goes straight to the restart dialog
            // after resolving.
            if (ReactNativeSource.getInstance().hasDownloaded()) {
                promise.resolve(null);

                pending[0] = null;

                DialogUtils.showRestartDialog(mActivity, true);
            } else {
                // The HUD module may be absent, so both show and dismiss are guarded.
                if (RCTProgressHUDModule != null) {
                    RCTProgressHUDModule.show();
                }

                ReactNativeSource.getInstance().downloadBundle(new RNUpdateHandler() {
                    @Override
                    public void updateResult(boolean success) {
                        // Only the first callback settles the promise. The HUD dismiss, toast and
                        // restart dialog below run on every callback.
                        if (pending[0] != null) {
                            if (success) {
                                pending[0].resolve(null);
                            } else {
                                pending[0].reject("ERROR", "error");
                            }

                            pending[0] = null;
                        }

                        if (RCTProgressHUDModule != null) {
                            RCTProgressHUDModule.dismiss();
                            // The failure toast is shown only when the HUD module exists.
                            if (!success) {
                                Toast.makeText(mActivity, MESSAGE, Toast.LENGTH_LONG).show();
                            }
                        }

                        if (success) {
                            DialogUtils.showRestartDialog(mActivity, true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure while starting the download rejects with ERROR, dismisses the HUD and
            // shows the toast, mirroring the failed-callback path.
            try {
                LogUtils.error("", e.getLocalizedMessage(), e);

                if (pending[0] != null) {
                    pending[0].reject("ERROR", "error");

                    pending[0] = null;
                }

                if (RCTProgressHUDModule != null) {
                    RCTProgressHUDModule.dismiss();
                    Toast.makeText(mActivity, MESSAGE, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    @ReactMethod
    public void hasNewNativeVersion(Promise promise) {
        // Always answers that no native update exists.
        WritableMap data = new WritableNativeMap();

        data.putBoolean("update", false);

        promise.resolve(data);
    }

    @ReactMethod
    public void getSubscribedNewsTags(Promise promise) {
        // Always resolves an empty tag list.
        WritableArray tags = new WritableNativeArray();

        promise.resolve(tags);
    }

    @ReactMethod
    public void resolveNotificationPermission(Promise promise) {
        boolean isEnabled;

        try {
            // A failure while querying is treated as notifications being disabled.
            isEnabled = NotificationManagerCompat.from(getReactApplicationContext()).areNotificationsEnabled();
        } catch (Exception e) {
            isEnabled = false;
        }

        if (isEnabled) {
            promise.resolve(null);
        } else {
            // The promise is rejected with DENIED before the app opens the permission settings
            // screen on the current React activity, if there is one.
            promise.reject("DENIED", "Not granted");

            Activity currentActivity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);

            if (currentActivity != null) {
                URLRouter.getInstance().goToPermissionSettings(currentActivity, R.string.coinjinja_permission_notification);
            }
        }
    }

    @ReactMethod
    public void shouldShowRequestPermissionNotification(Promise promise) {
        boolean result = false;
        try {
            // Below Android 13 (TIRAMISU) there is no runtime notification permission, so the
            // result stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Activity currentActivity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
                if (currentActivity != null) {
                    // True means the permission is not yet granted; no permission rationale check
                    // is made.
                    result = ActivityCompat.checkSelfPermission(
                            currentActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void requestPermissionsNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Activity currentActivity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
                if (currentActivity != null) {
                    // The request code is 123, and the grant result goes to the activity's
                    // permission callback, not to JavaScript, since this method returns nothing.
                    ActivityCompat.requestPermissions(currentActivity, new String[]{
                            Manifest.permission.POST_NOTIFICATIONS}, 123);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @ReactMethod
    public void updateUserState(String state) {
        try {
            // state must be a JSON string. Malformed input raises JSONException, which is logged
            // as a warning, and nothing is stored.
            JSONObject data = new JSONObject(state);

            // Input without a tag field changes nothing.
            if (data.has("tag")) {

                String tag = data.getString("tag");

                AlertsResource.getInstance().setUserStateTag(tag);

                LogUtils.debug("EVENT_USER", "state: " + tag, null);

                // setUserState runs before getInviteCode is read to set the analytics user id.
                RNUserSource.getInstance().setUserState(data);

                FirebaseUtils.getInstance().setUserId(RNUserSource.getInstance().getInviteCode());
            }
        } catch (JSONException e) {
            LogUtils.warn("USER_STATE", e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void generateSelectionFeedback() {
        // default do nothing
    }
}
