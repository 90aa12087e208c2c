/*
 * Builds the parameters of a guest login sent to the guest login path. device_id is always sent,
 * while scene and guest_id are sent only when present.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

/**
 * Login request for the guest endpoint; without a guest id the server makes a new guest.
 */
public class GuestLoginRequest extends LoginRequest {
    String deviceId;
    String scene;
    String guestId;

    public GuestLoginRequest(String deviceId, String scene, String guestId) {
        super("/api/users/login/v2/guest");
        this.deviceId = deviceId;
        this.scene = scene;
        this.guestId = guestId;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        // TextUtils.isEmpty is true for both null and "", so a missing or blank scene or guest id
        // is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(scene)) {
            datas.add(new BasicNameValuePair("scene", scene));
        }
        if (!TextUtils.isEmpty(guestId)) {
            datas.add(new BasicNameValuePair("guest_id", guestId));
        }
        return datas;
    }
}
