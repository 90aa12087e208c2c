/*
 * Describes the POST that uploads one role for the user. getDatas sends the ids and token as
 * separate parameters and the role attributes as one JSON text. parseContent ignores the answer's
 * fields and returns the attribute map that was sent.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.RoleResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one role of the user; the role's attributes go as one JSON object.
 */
public class RoleUploadRequest extends BaseApiRequest {
    String deviceId;
    String userId;
    String token;
    String roleId;
    HashMap<String, String> roleInfo;

    public RoleUploadRequest(String deviceId, String userId, String token, String roleId, HashMap<String, String> roleInfo) {
        super(FetchUrl.POST, "/api/games/user/role");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context ctx) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("user_id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("role_id", roleId));
        // The map is serialised as one JSON object string, so {level=10} becomes {"level":"10"},
        // and every value goes as a JSON string.
        pairs.add(new BasicNameValuePair("role_info", new JSONObject(roleInfo).toString()));
        return pairs;
    }

    @Override
    protected Object parseContent(Context ctx, JSONObject jContent) throws JSONException {
        // The same map object is handed on, so later changes to it show in the response.
        return new RoleResponse(roleInfo);
    }
}
