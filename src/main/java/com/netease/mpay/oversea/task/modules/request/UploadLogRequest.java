/*
 * Describes the POST that uploads the queued receipts for the user. The receipts string goes as
 * one parameter, and the answer's content object comes back as text.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the queued receipts, a JSON array, for the user.
 */
public class UploadLogRequest extends BaseApiRequest {
    String deviceId;
    String userId;
    String token;
    String receipts;

    public UploadLogRequest(String deviceId, String userId, String token, String receipts) {
        super(FetchUrl.POST, "/api/users/receipts");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.receipts = receipts;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context ctx) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("user_id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        // Sent as given; nothing here parses or checks the receipts text.
        pairs.add(new BasicNameValuePair("receipts", receipts));
        return pairs;
    }

    @Override
    protected Object parseContent(Context ctx, JSONObject jContent) throws JSONException {
        // toString re-serialises the parsed object without whitespace, so the text can differ from
        // the raw answer's bytes while holding the same values.
        return new StringResponse(jContent.toString());
    }
}
