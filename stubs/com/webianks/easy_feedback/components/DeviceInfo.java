// Stand-in for EasyFeedback's DeviceInfo (com.webianks:easy-feedback, not served here): only the members
// this app calls. Facts read from the running device.
package com.webianks.easy_feedback.components;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    public enum Device {
        DEVICE_SYSTEM_VERSION,
        DEVICE_VERSION,
        DEVICE_LANGUAGE,
        DEVICE_TIME_ZONE,
        DEVICE_TOTAL_MEMORY,
        DEVICE_FREE_MEMORY,
        DEVICE_TYPE
    }

    public static String getDeviceInfo(Context context, Device device) {
        switch (device) {
            case DEVICE_SYSTEM_VERSION:
                return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
            case DEVICE_VERSION:
                return String.valueOf(Build.VERSION.SDK_INT);
            case DEVICE_LANGUAGE:
                return Locale.getDefault().toLanguageTag();
            case DEVICE_TIME_ZONE:
                return TimeZone.getDefault().getID();
            case DEVICE_TOTAL_MEMORY:
                return memoryInfo(context).totalMem / (1024 * 1024) + " MB";
            case DEVICE_FREE_MEMORY:
                return memoryInfo(context).availMem / (1024 * 1024) + " MB";
            case DEVICE_TYPE:
                int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
            default:
                return "";
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The kind of network in use: WiFi, Mobile, Ethernet, Other or None. */
    public static String getDataType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return "None";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WiFi";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "Mobile";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "Ethernet";
        }
        return "Other";
    }
}
