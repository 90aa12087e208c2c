/* Replacement for the crash reporter's device info: this device as Android's Build tells it. */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        return info;
    }

    /** Manufacturer, model, Android version and screen size in one line. */
    public String getDeviceInfoStr(Context context) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " " + screen.widthPixels + "x" + screen.heightPixels;
    }
}
