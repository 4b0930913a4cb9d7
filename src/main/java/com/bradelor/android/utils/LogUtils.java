/*
 * Static helpers that pass the tag, message and optional throwable straight to android.util.Log at
 * the debug, info, warn and error levels.
 */
package com.bradelor.android.utils;

import android.util.Log;

/**
 * Logging over android.util.Log. The throwable may be null.
 */
public class LogUtils {

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
