/*
 * Lazily builds one process-wide instance and caches the package's versionName and application
 * label. getInstance is synchronized, so concurrent first calls create it only once.
 */
package com.netease.mpay.oversea.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's name and version, read once from the package manager.
 */
public class AppInfo {
    private static AppInfo instance;

    private String appName;
    private String appVersion;

    private AppInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            ApplicationInfo app = context.getApplicationInfo();
            appName = String.valueOf(pm.getApplicationLabel(app));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the package name stands in for the label and appVersion
            // stays null.
            appName = context.getPackageName();
        }
    }

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            // The first context decides the values; later calls ignore their context argument.
            instance = new AppInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
