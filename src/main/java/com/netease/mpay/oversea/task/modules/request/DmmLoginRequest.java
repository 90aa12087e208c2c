/*
 * Builds the POST body for a DMM login. It always sends the device id and session token, and adds
 * binding, scene and origin fields only when present.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

public class DmmLoginRequest extends LoginRequest {
    public DmmLoginRequest(String deviceId, String dmmSessid, String bindUserId, String bindUserToken, TaskType taskType, String platformDeviceId) {
        super("/api/users/login/v2/dmm");
        this.deviceId = deviceId;
        this.dmmToken = dmmSessid;
        this.bindUserId = bindUserId;
        this.bindUserToken = bindUserToken;
        this.sceneProvider = taskType;
        originUserId = platformDeviceId;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        // The session id passed to the constructor is sent under the key dmm_token.
        datas.add(new BasicNameValuePair("dmm_token", dmmToken));
        // Both the bind id and the bind token must be non-empty for either one to be sent.
        if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
            datas.add(new BasicNameValuePair("bind_user_id", bindUserId));
            datas.add(new BasicNameValuePair("bind_user_token", bindUserToken));
        }
        // The scene comes from the task type's value, and it is left out when the task type is
        // null or its value is empty.
        String provider = sceneProvider != null ? sceneProvider.getValue() : null;
        if(!TextUtils.isEmpty(provider)) {
            datas.add(new BasicNameValuePair("scene", provider));
        }
        // The origin user id is the platform device id from the constructor, and it is left out
        // when empty.
        if(!TextUtils.isEmpty(originUserId)) {
            datas.add(new BasicNameValuePair("origin_user_id", originUserId));
        }
        return datas;
    }

    String deviceId;
    String dmmToken;
    String bindUserId;
    String bindUserToken;
    TaskType sceneProvider;
    String originUserId;
}
