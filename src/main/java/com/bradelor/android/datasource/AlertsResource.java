/*
 * Keeps app-wide state for migrating old price alerts and for two alert preferences, backed by
 * default SharedPreferences and signed API requests. setContext must run before anything else: it
 * loads the persisted migrated flag and clears the cached alert list and user-state tag. Migration
 * needs two inputs that may arrive in either order. fetchUserPushConfiguration stores the server's
 * old price alerts and setUserStateTag stores the tag, and each then calls migrateAlertsIfNeed,
 * which acts only once both are present. The other methods wrap per-product market-alert endpoints
 * or read and write boolean settings that default to true.
 */
package com.bradelor.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.bradelor.android.MainApplication;
import com.bradelor.android.R;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsResource {

    /**
     * Created eagerly, but every field stays null or false until setContext is called.
     */
    private static AlertsResource instance = new AlertsResource();

    private static final String LOG_TAG = "price_alerts";

    private static final String KEY_ALERTS_MIGRATED = "alerts_migrated";
    private static final String KEY_ALERTS_SETTING = "alerts_setting";
    private static final String KEY_ALERTS_IN_APP = "alerts_in_app";

    /**
     * Old alerts taken from the push-config response; null until fetched, and reset by setContext.
     */
    private JSONArray mPriceAlerts;
    private SharedPreferences mPreference;
    /**
     * Only ever "anonymous", "registered" or null; null means the user state is unknown, so
     * migration waits.
     */
    private String mUserStateTag;

    /**
     * Once true, fetchUserPushConfiguration, setUserStateTag and migrateAlertsIfNeed all return
     * early; only setAlertsMigrated persists it.
     */
    private boolean mAlertsMigrated;

    private Context mContext;

    /**
     * True from setContext until setRegisteredByLogin; the migration success toast appears only
     * when it is false, that is, after a login during this run.
     */
    private boolean mRegisteredAtStarted;

    private AlertsResource() {

    }

    public static AlertsResource getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mRegisteredAtStarted = true;
        mAlertsMigrated = mPreference.getBoolean(KEY_ALERTS_MIGRATED, false);
        mUserStateTag = null;
        mPriceAlerts = null;
    }

    /**
     * Needs a response with "success": true and a "data" object. A non-empty data.price_alerts
     * triggers migration; a missing or empty list leaves nothing to migrate, so the flag is
     * persisted at once. Malformed JSON is swallowed and changes nothing.
     */
    public void fetchUserPushConfiguration() {

        if (mAlertsMigrated) {
            return;
        }
        String path = "/api/push-config/all";
        APIClient.signatureRequest(path, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success", false) && json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            mPriceAlerts = data.optJSONArray("price_alerts");
                            if (mPriceAlerts != null && mPriceAlerts.length() != 0) {
                                migrateAlertsIfNeed();
                            } else {
                                setAlertsMigrated();
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.warn(LOG_TAG, error != null ? error.getLocalizedMessage() : content, error);
            }
        });

    }

    public void fetchUserPushConfig(APIClientResponseHandler handler) {

        // Posting to the main looper starts the request on the main thread whatever thread the
        // caller is on.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            String path = "/api/push-config";
            APIClient.signatureRequest(path, null, handler);
        });
    }

    public void fetchUserMarketAlerts(APIClientResponseHandler handler) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            String path = "/api/market-alerts";
            APIClient.signatureRequest(path, null, handler);
        });
    }

    public void clearMarketAlerts(String productCode) {
        // Clearing is done by saving an empty list, which Gson serializes as "[]".
        saveMarketAlerts(productCode, new ArrayList<>(), new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.info(LOG_TAG, "cleared", null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtils.warn(LOG_TAG, error != null ? error.getLocalizedMessage() : content, error);
            }
        });
    }

    private void saveMarketAlerts(String productCode, List<Map<String, Object>> data, APIClientResponseHandler handler) {
        try {
            String path = String.format("/api/market-alerts/%s", StringUtils.encodeProductCode(productCode));
            GsonBuilder gsonBuilder = new GsonBuilder();
            // serializeNulls writes map entries whose value is null as explicit JSON nulls instead
            // of dropping the keys.
            Gson gson = gsonBuilder.serializeNulls().create();
            String json = gson.toJson(data);
            APIClient.postSignatureRequest(path, null, json, "application/json", handler);
        } catch (UnsupportedEncodingException e) {
            LogUtils.warn(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    public void fetchMarketAlerts(String productCode, APIClientResponseHandler handler) {
        String path = String.format("/api/market-alerts/%s", StringUtils.encodeProductCode(productCode));
        APIClient.signatureRequest(path, null, handler);
    }

    /**
     * Turns the response into a code passed as statusCode to the caller's onSuccess: 1 only when
     * success is true and data.exist is true, otherwise 0. Parse errors and request failures also
     * report 0, so the caller's onFailure is never called.
     */
    public void marketAlertsExists(String productCode, APIClientResponseHandler handler) {
        String path = String.format("/api/market-alerts/%s/exists", StringUtils.encodeProductCode(productCode));
        APIClient.signatureRequest(path, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data") && json.optBoolean("success", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.optBoolean("exist", false)) {
                            if (handler != null) {
                                handler.onSuccess(1, "");
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                }
                if (handler != null) {
                    handler.onSuccess(0, "");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (handler != null) {
                    handler.onSuccess(0, "");
                }
            }
        });
    }

    public void setUserStateTag(String tag) {
        if (mAlertsMigrated) {
            return;
        }

        // Any other tag is ignored and keeps whatever tag was stored before.
        if (!"anonymous".equals(tag) && !"registered".equals(tag)) {
            return;
        }
        mUserStateTag = tag;
        migrateAlertsIfNeed();
    }

    public void setRegisteredByLogin() {
        mRegisteredAtStarted = false;
    }

    /**
     * On success the migrated flag is persisted, so later fetch and tag calls stop trying to
     * migrate.
     */
    public void deleteOldAlerts() {
        try {
            String path = "/api/market-alerts/delete_old_alerts";
            APIClient.postSignatureRequest(path, null, "{}", "application/json", new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    setAlertsMigrated();
                }

                @Override
                public void onFailure(Throwable error, String msg) {
                    LogUtils.warn(LOG_TAG, "Failure : " + msg, error);
                }
            });
        } catch (UnsupportedEncodingException e) {
            LogUtils.warn(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    private void setAlertsMigrated() {
        mPreference.edit().putBoolean(KEY_ALERTS_MIGRATED, true).apply();
        mAlertsMigrated = true;
    }

    /**
     * Runs only when three conditions hold: not yet migrated, user tag known, and a non-empty
     * alert list.
     */
    private void migrateAlertsIfNeed() {
        if (mAlertsMigrated) {
            return;
        }
        if (TextUtils.isEmpty(mUserStateTag)) {
            return;
        }

        if (mPriceAlerts == null || mPriceAlerts.length() == 0) {
            return;
        }

        // Anonymous users get a notification with this key instead of a server migration; the flag
        // stays unset, so a later "registered" tag can still migrate.
        if ("anonymous".equals(mUserStateTag)) {
            NotificationManager.sendNotification(mContext, "alert_migrate_login");
        } else if ("registered".equals(mUserStateTag)) {
            try {
                String path = "/api/market-alerts/migrate";
                APIClient.postSignatureRequest(path, null, "{}", "application/json", new APIClientResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        setAlertsMigrated();
                        // The toast appears only when registration came from a login in this run,
                        // not when the user was already registered at start.
                        if (!mRegisteredAtStarted) {
                            String migrateSuccess = mContext.getString(R.string.coin_jinja_alerts_migrate_success);
                            Toast.makeText(mContext, migrateSuccess, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        LogUtils.warn(LOG_TAG, "Failure : " + msg, error);
                    }
                });
            } catch (UnsupportedEncodingException e) {

            }
            // Set in memory right after the request is queued, so repeated calls in this process
            // don't post again. Only a successful response persists it, so after a failure the
            // next setContext reloads false and the migration can run again.
            mAlertsMigrated = true;
        }
    }

    /**
     * Subscribes to or unsubscribes from the "newspush" topic according to the stored setting,
     * which defaults to true; nothing happens before setContext.
     */
    public void checkAlertsSetting(MainApplication application) {
        if (mPreference != null && application != null) {
            boolean enable = mPreference.getBoolean(KEY_ALERTS_SETTING, true);
            application.subscribeTopic(enable, "newspush");
        }
    }

    /**
     * Returns false before setContext has run, but true by default afterwards.
     */
    public boolean alertsSetting() {
        return mPreference == null ? false : mPreference.getBoolean(KEY_ALERTS_SETTING, true);
    }

    public void setAlertsSetting(boolean setting) {
        if (mPreference == null) return;
        mPreference.edit().putBoolean(KEY_ALERTS_SETTING, setting).apply();
    }

    public boolean alertsInApp() {
        return mPreference == null ? false : mPreference.getBoolean(KEY_ALERTS_IN_APP, true);
    }

    public void setAlertsInApp(boolean inApp) {
        if (mPreference == null) return;
        mPreference.edit().putBoolean(KEY_ALERTS_IN_APP, inApp).apply();
    }
}
