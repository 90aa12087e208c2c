/*
 * Describes the GET that loads the user's user-centre entries and turns the answer's "entries"
 * array into a UserCenterResponse.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.UserCenterResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user centre's entries for the user.
 */
public class RoleListRequest extends BaseApiRequest {
    String deviceId;
    String userId;
    String token;

    public RoleListRequest(String deviceId, String userId, String token) {
        super(FetchUrl.GET, "/api/games/user/center");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context ctx) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("user_id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        return pairs;
    }

    @Override
    protected Object parseContent(Context ctx, JSONObject jContent) throws JSONException {
        UserCenterResponse response = new UserCenterResponse();
        JSONArray jEntries = optJSONArray(jContent, "entries");
        // A missing or non-array "entries" gives an empty list, because optJSONArray then returns
        // null and the loop never starts. An element that is not an object makes getJSONObject
        // throw, which fails the whole parse.
        for (int i = 0; jEntries != null && i < jEntries.length(); i++) {
            JSONObject jEntry = jEntries.getJSONObject(i);
            // Missing text fields become null, and a missing "visible" defaults to 1. For example,
            // {"type":"a","visible":0} yields an entry whose name, icon and url are null and whose
            // visible is 0.
            response.entries.add(new UserCenterResponse.EntryInfo(optString(jEntry, "type"), optString(jEntry, "name"),
                    optString(jEntry, "icon"), optString(jEntry, "url"), optInt(jEntry, "visible", 1)));
        }
        return response;
    }
}
