/*
 * Static log wrapper over android.util.Log in which only debug output depends on a global switch;
 * warnings and errors always print.
 */
package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

/**
 * 日志, debug日志只在开启调试时输出
 */
public class NgLog {

    /**
     * Off until setDebug(true) is called.
     */
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
