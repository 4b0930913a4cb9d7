/*
 * Schedules and cancels a broadcast to WatchlistWidgetProvider that repeats every minute and
 * carries a fixed auto-update action. startAlarm and stopAlarm each build an equal PendingIntent
 * through pendingIntent, and that equality is how cancel finds the alarm set earlier.
 */
package com.bradelor.android.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradelor.android.provider.WatchlistWidgetProvider;
import com.bradelor.android.utils.LogUtils;

/**
 * 以1分钟为间隔定时通知Widget更新
 */
public class AppWidgetAlarmManager {
    private static final String LOG_TAG = "coin-widget";

    /**
     * 启动定时
     * 使用RTC类型alarm
     */
    public void startAlarm(Context context) {
        PendingIntent pi = pendingIntent(context);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long time = System.currentTimeMillis();
        long everyInterval = 60000; // 1min
        // RTC alarms do not wake the device. The first one fires one interval after now, then
        // every 60000 ms. Setting the alarm again with an equal PendingIntent replaces the earlier
        // schedule.
        am.setRepeating(AlarmManager.RTC, time + everyInterval, everyInterval, pi);
        LogUtils.info(LOG_TAG, "start alarm(" + time + ")!", null);
    }

    /**
     * 关闭定时
     */
    public void stopAlarm(Context context) {
        PendingIntent pi = pendingIntent(context);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        try {
            // A cancel failure is logged and ignored, so stopAlarm always ends normally.
            am.cancel(pi);
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
        }
        LogUtils.info(LOG_TAG, "stop alarm!", null);
    }

    private PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, WatchlistWidgetProvider.class);
        intent.setAction("com.bradelor.android_appwidget.ACTION_AUTO_UPDATE");

        int logFlags;
        // FLAG_IMMUTABLE is only defined from API 23 (M), so older versions get
        // FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            logFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        return PendingIntent.getBroadcast(context, 0, intent, logFlags);
    }
}
