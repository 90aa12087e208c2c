/*
 * Builds the parameters of a social login sent to the Twitter login path. device_id and
 * access_token are always sent. The bind pair, scene and origin_user_id follow in that order, each
 * only when present.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

/**
 * Login request for the Twitter endpoint; the access token is the JSON text of the signed
 * headers.
 */
public class SocialLoginRequest extends LoginRequest {
    String deviceId;
    String scene;
    String accessToken;
    String bindUserId;
    String bindUserToken;
    String originUserId;

    public SocialLoginRequest(String deviceId, String scene, String accessToken, String bindUserId,
                              String bindUserToken, String originUserId) {
        super("/api/users/login/v2/twitter");
        this.deviceId = deviceId;
        this.scene = scene;
        this.accessToken = accessToken;
        this.bindUserId = bindUserId;
        this.bindUserToken = bindUserToken;
        this.originUserId = originUserId;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<>();
        datas.add(new BasicNameValuePair("device_id", deviceId));
        datas.add(new BasicNameValuePair("access_token", accessToken));
        // The bind id and token go only as a pair: if either is null or empty, neither is sent.
        if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
            datas.add(new BasicNameValuePair("bind_user_id", bindUserId));
            datas.add(new BasicNameValuePair("bind_user_token", bindUserToken));
        }
        // TextUtils.isEmpty treats null and "" alike, so a blank scene is left out.
        if (!TextUtils.isEmpty(scene)) {
            datas.add(new BasicNameValuePair("scene", scene));
        }
        // A null or empty origin user id is likewise left out.
        if (!TextUtils.isEmpty(originUserId)) {
            datas.add(new BasicNameValuePair("origin_user_id", originUserId));
        }
        return datas;
    }
}
