/* Replacement for the crash reporter (com.netease.androidcrashhandler). Once started it catches
 * the app's uncaught Java exceptions: it names the crash, runs the callback, sends the default
 * report with the stack trace as "<crash id>.crash" at once, then hands the crash on. Engine and
 * resource versions go into every report as params. */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private String crashIdentity = "";
    private Thread.UncaughtExceptionHandler next;
    private boolean started = false;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    /** The id of the crash being reported, "" before any crash. */
    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void setEngineVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("engine_version", version);
    }

    public void setResVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    public synchronized void startCrashHandle(Context context) {
        if (!started) {
            next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            started = true;
            Log.i(TAG, "started for " + context.getPackageName());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        crashIdentity = UUID.randomUUID().toString();
        if (callBack != null) {
            callBack.crashCallBack();
        }
        MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        entity.setParam("error_type", "CRASH");
        entity.setFile(trace.toString(), crashIdentity + ".crash", "text/plain");
        networkUtils.send(entity);
        if (next != null) {
            next.uncaughtException(thread, error);
        } else {
            error.printStackTrace();
        }
    }
}
