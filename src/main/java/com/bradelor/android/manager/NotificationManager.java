/*
 * Static helpers for three jobs: in-process broadcasts, push registration with the server, and
 * system notifications. Broadcasts use the action app-notification and carry an event extra naming
 * what happened, drawn from the constants declared here. Token registration and preference updates
 * both post a runnable to the main looper. Each sends a JSON body built by initConfig to the same
 * /api/push-config endpoint and only logs the result. sendPushNotification wraps an intent to
 * SplashActivity, carrying the push data, in a PendingIntent and shows it on a high-importance
 * channel.
 */
package com.bradelor.android.manager;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradelor.android.R;
import com.bradelor.android.activity.SplashActivity;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {
    /**
     * Values placed under the EVENT_NAME extra of broadcasts whose action is ACTION_NAME.
     */
    public static final String EVENT_TOAST_ACTIVATE_MESSAGE = "toast_activate_message";
    public static final String EVENT_TOAST_DEACTIVATE_MESSAGE = "toast_deactivate_message";
    public static final String EVENT_TOAST_CLOSE_ALL = "toast_close_all";
    public static final String EVENT_TOAST_SHOW_MESSAGE = "toast_show_message";
    public static final String EVENT_PUSH_MESSAGE = "push_message";
    public static final String EVENT_OPEN_PUSH_DATA = "open_push_data";
    public static final String EVENT_OPEN_URL = "open_url";
    public static final String EVENT_CHAT_ROOM_MESSAGE = "chat_room_message";
    public static final String EVENT_FETCH_COIN_META = "fetch_coin_meta";
    public static final String EVENT_ALERT_SAVED = "alert_saved";
    public static final String EVENT_ACTION = "action";
    public static final String EVENT_NAME = "event";
    public static final String ACTION_NAME = "app-notification";
    public static final String EVENT_INIT_WATCHLISTS = "init_watchlists";
    public static final String EVENT_UPDATE_WATCHLISTS = "update_watchlists";
    public static final String EVENT_WATCHLIST_SYNC = "watchlist_sync";
    public static final String EVENT_CLOSE_WEB_VIEW = "close_web_view";
    public static final String EVENT_RN_TOKEN_MODIFIED = "rn_token_modified";
    public static final String EVENT_EXCHANGE_RATE_MODIFIED = "exchange_rate_modified";
    public static final String EVENT_SET_DEBUG_USER_GROUP = "set_debug_user_group";
    public static final String EVENT_MY_SETTING_MODIFIED = "my_setting_modified";
    public static final String EVENT_CLOSE_ACTIVITY = "close_activity";
    public static final String EVENT_ALERTS_MIGRATE_LOGIN = "alert_migrate_login";
    public static final String EVENT_DARK_MODE_MODIFIED = "dark_mode_modified";
    public static final String EVENT_CLOSE_TO_ROOT = "close_to_root";
    public static final String EVENT_SHOW_SHARE_BADGE_DIALOG = "show_share_badge_dialog";
    public static final String EVENT_SHOW_ANDROID_RATE = "show_android_rate";
    public static final String EVENT_CAMPAIGN_FIRST_LAUNCH = "campaign_first_launch";
    public static final String EVENT_REACT_JS_READY = "js_ready";
    public static final String EVENT_REACT_PRESENT = "react_present";
    public static final String EVENT_REACT_PUSH = "react_push";
    public static final String EVENT_REACT_POP_ALL = "react_pop_all";
    public static final String EVENT_REACT_POP_TO_ROOT = "react_pop_to_root";
    public static final String EVENT_REACT_POP_TO_PAGE = "react_pop_to_page";
    public static final String EVENT_REACT_TITLE = "react_title";
    public static final String EVENT_REACT_SWITCH_SEGMENT_INDEX = "react_switch_segment_index";
    public static final String EVENT_REACT_SETTING_UPDATED = "react_setting_updated";
    public static final String EVENT_REACT_SHOW_EXPLORE = "react_show_explore";
    public static final String EVENT_REACT_SHOW_PORTFOLIO = "react_show_portfolio";
    public static final String EVENT_REACT_SWITCH_TAG = "react_switch_tag";
    public static final String EVENT_REACT_UPDATE_AD_BANNER = "update_ad_banner";
    public static final String EVENT_REACT_CHART_PARAMS_UPDATED = "chart_params_updated";
    /**
     * Keys and action values expected inside push data maps and copied as intent extras.
     */
    public static final String NATIVE_KEY_ACTION = "next_action";
    public static final String PUSH_KEY_ACTION = "action";
    public static final String PUSH_KEY_ALERT_TYPE = "alertType";
    public static final String PUSH_KEY_PRODUCT_CODE = "productCode";
    public static final String PUSH_KEY_URL = "url";
    public static final String PUSH_KEY_NEWSFLASH_ID = "newsflashID";
    public static final String PUSH_ACTION_OPEN_URL = "openurl";
    public static final String PUSH_ACTION_OPEN_DETAIL = "opendetail";
    public static final String PUSH_ACTION_OPEN_BADGE_LIST = "openbadgelist";
    public static final String PUSH_ACTION_OPEN_NEWS_TAB = "opennewstab";
    public static final String PUSH_ACTION_OPEN_WIDGET_INSTRUCTION = "openwidgetinstruction";
    public static final String PUSH_ACTION_SHARE_NEWSFLASH = "sharenewsflash";
    public static final String PUSH_ACTION_OPEN_PREMIUM_ALERT = "openPremiumAlert";

    /**
     * The builder and the channel must share this id, since on Android 8.0 and later a
     * notification whose channel does not exist is not shown.
     */
    private static final String NOTIFY_CHANNEL_TITLE = "CoinView";
    private static final String NOTIFY_CHANNEL_ID = "coin_market_notify_channel";

    /**
     * Sends a bare event with no extra data.
     */
    public static void sendNotification(Context context, String event) {
        sendNotification(context, event, null);
    }

    /**
     * Data entries are copied as string extras first and the event name last, so a data key equal
     * to EVENT_NAME is overwritten by the event. The broadcast stays inside this process.
     */
    public static void sendNotification(Context context, String event, Map<String, String> data) {
        Intent intent = new Intent(ACTION_NAME);
        // You can also include some extra data.
        if (data != null) {
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }
        intent.putExtra(EVENT_NAME, event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Packs the component, a Bundle payload and an optional tag. A negative reactTag leaves out
     * the extra, so receivers can tell a missing tag from a tag of 0 or more.
     */
    public static void sendNotification(final Context context, String event, String component, Bundle data, int reactTag) {
        final Intent intent = new Intent(ACTION_NAME);

        // Data attached to intent are passed to notify javascript listener.
        intent.putExtra(NotificationManager.EVENT_NAME, event);
        intent.putExtra("component", component);
        intent.putExtra("data", data);
        if (reactTag >= 0) {
            intent.putExtra("reactTag", reactTag);
        }

        // Broadcast the completion
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The token counts as changed only if it is non-empty and differs from the stored one, and a
     * language change alone also triggers a send. Each change appends a piece with a leading
     * comma, and substring(2) drops the first separator, so both changes log "token, language". If
     * only the language changed and fcmToken is empty, sendRegistrationToServer stops at its
     * empty-token check.
     */
    public static void sendFcmTokenToServer(Context context, String fcmToken) {
        boolean isLanguageChanged = StringUtils.preferredLanguageChanged(context);
        String oldToken = StringUtils.fcmToken(context, "");
        boolean isFcmTokenChanged = !TextUtils.isEmpty(fcmToken) && !fcmToken.equals(oldToken);

        String refresh = "";

        if (isFcmTokenChanged) {
            refresh += ", token";
        }

        if (isLanguageChanged) {
            refresh += ", language";
        }

        if (TextUtils.isEmpty(refresh)) {
            LogUtils.debug("registration", "skip registrationToServer", null);
            return;
        }

        LogUtils.debug("registration", "refresh " + refresh.substring(2), null);

        sendRegistrationToServer(context, fcmToken, null);
    }

    /**
     * Needs at least one non-empty token. The request is posted to the main looper, so this
     * returns before anything is sent.
     */
    public static void sendRegistrationToServer(final Context context, final String fcmToken, final String xmToken) {
        if (TextUtils.isEmpty(fcmToken) && TextUtils.isEmpty(xmToken)) {
            LogUtils.debug("registration", "token is empty", null);
            return;
        }

        LogUtils.debug("registration", "send registrationToServer", null);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 注册接口
                try {
                    // initConfig runs inside the runnable, so the device id and language are read
                    // when the post executes, not when this method was called.
                    APIClient.postSignatureRequest("/api/push-config", null, initConfig(context, fcmToken, xmToken).toString(), "application/json",new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String responseString) {
                            LogUtils.info("coin-push", responseString, null);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String errorResponse) {
                            // The base handler runs first. The throwable's message is then logged,
                            // falling back to the server's error text when there is no throwable.
                            super.onFailure(throwable, errorResponse);
                            LogUtils.error("coin-push", throwable != null ? throwable.getLocalizedMessage() : errorResponse,throwable);
                        }
                    });
                } catch (JSONException | UnsupportedEncodingException e) {
                    // Errors from building or sending the request are logged and swallowed, so the
                    // caller gets no signal.
                    LogUtils.error("coin-push", e.getLocalizedMessage(),e);
                }
            }
        });
    }

    /**
     * Each flag is true only for the exact string "1"; null, "0" or "true" all send false. The
     * tokens come from stored values that default to empty, and the request is sent even when both
     * are empty.
     */
    public static void postPushConfig(final Context context, String dailyPush, String alertPush, String airdropqPush) {
        final String acceptDailyPush=dailyPush;
        final String acceptAlertPush=alertPush;
        final String acceptAirdropqPush=airdropqPush;
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject config = initConfig(context, StringUtils.fcmToken(context, ""), StringUtils.xmToken(context, ""));
                    config.put("accept_daily_push", "1".equals(acceptDailyPush));
                    config.put("accept_alert_push", "1".equals(acceptAlertPush));
                    config.put("accept_airdropq_push", "1".equals(acceptAirdropqPush));
                    APIClient.postSignatureRequest("/api/push-config", null, config.toString(), "application/json",new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String responseString) {
                            LogUtils.info("coin-push", responseString, null);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String errorResponse) {
                            super.onFailure(throwable, errorResponse);
                            LogUtils.error("coin-push", throwable != null ? throwable.getLocalizedMessage() : errorResponse,throwable);
                        }
                    });
                } catch (JSONException | UnsupportedEncodingException e) {
                    LogUtils.error("coin-push", e.getLocalizedMessage(),e);
                }
            }
        });
    }

    /**
     * Null or empty tokens become empty strings so both token keys are always present. Callers may
     * add fields to the returned object before sending.
     */
    private static JSONObject initConfig(Context context, String fcmToken, String xmToken) throws JSONException {
        JSONObject config = new JSONObject();
        config.put("device_id", StringUtils.deviceUID(context));
        config.put("preferredLanguage", StringUtils.preferredLanguage());
        config.put("fcm_token", TextUtils.isEmpty(fcmToken) ? "" : fcmToken);
        config.put("xm_token", TextUtils.isEmpty(xmToken) ? "" : xmToken);
        return config;
    }

    /**
     * data must be non-null, because its url entry and keys are read directly. When the url is
     * non-empty it becomes the notification tag, and the system identifies notifications by tag
     * plus id.
     */
    public static void sendPushNotification(Context context, String title, String body, Map<String, String> data) {
        Intent intent = new Intent(context, SplashActivity.class);
        final String notificationTag = data.get(PUSH_KEY_URL);
        // 清除目标activity之上的activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 将 data 放入 intent
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        // 设置启动页的时间戳
        intent.putExtra("enableTimeMillis", System.currentTimeMillis() + 500);

        // The same random number is both the PendingIntent request code and the notification id.
        // Each notification therefore gets its own PendingIntent instead of sharing one whose
        // extras would be replaced.
        final int notificationId = getRequestCode();

        final int notifyIconColor = ContextCompat.getColor(context, R.color.coin_jinja_notification_hint);
        // FLAG_CANCEL_CURRENT drops an existing PendingIntent with the same request code.
        // FLAG_IMMUTABLE is added from API 23, where it exists; newer Android versions require a
        // mutability flag.
        final int flagReplaceCurrent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent mainIntent = PendingIntent.getActivity(
                context, notificationId, intent, flagReplaceCurrent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title);
        // Priority and defaults take effect before Android 8.0; from 8.0 on, the channel
        // importance applies. Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFY_CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(bigTextStyle)
                .setContentIntent(mainIntent)
                .setFullScreenIntent(mainIntent, true)
                .setContentText(body)
                .setContentTitle(title)
                .setColor(notifyIconColor)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system service nothing is posted.
        if(null == mNotificationManager) return;
        // Android 8.0 以上必须设置一个 Notification Channel Id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every call; creating an existing channel id again keeps the importance
            // and user settings already stored for it.
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID, NOTIFY_CHANNEL_TITLE, android.app.NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }
        if (!TextUtils.isEmpty(notificationTag)) {
            mNotificationManager.notify(notificationTag, notificationId, mBuilder.build());
        } else {
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
    }

    private static int getRequestCode() {
        Random rand = new Random();
        // nextInt(900000) yields 0 to 899999, so ids range from 100 to 900099. The ids are random,
        // so two pushes can draw the same one, and the later notification then replaces the
        // earlier if the tag matches.
        return rand.nextInt(900000) + 100;
    }
}
