package com.netease.mpay.oversea.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id this device is known by (the ci and uuid parameters): the system's ANDROID_ID, or a
 * random id kept in the SDK's preferences where there is none.
 */
public class DeviceIdProvider {
    /**
     * Synchronized, so two first calls on a device without ANDROID_ID cannot each create and store
     * a different uuid.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("netease_mpay_oversea_device", Context.MODE_PRIVATE);
        id = prefs.getString("uuid", null);
        // Created once and reused after that, until the SDK's preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
