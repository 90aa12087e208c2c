/*
 * Sends messages at debug level and stack traces at warn level to the Android log, under the
 * "mpay_oversea" tag unless another tag is given. The flag is read on each call.
 */
package com.netease.mpay.oversea.tools;

import android.util.Log;

import com.netease.mpay.oversea.common.Config;

/**
 * SDK log output, on only while Config.logEnabled is set.
 */
public class Logging {
    private static final String TAG = "mpay_oversea";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, Object msg) {
        if (Config.logEnabled) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logStackTrace(Throwable t) {
        if (Config.logEnabled) {
            Log.w(TAG, Log.getStackTraceString(t));
        }
    }
}
