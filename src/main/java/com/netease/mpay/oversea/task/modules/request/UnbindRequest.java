/*
 * Sends a POST that unbinds an account of the given type from a user and parses the reply into a
 * ChannelInfo. getDatas supplies the four form fields, and the superclass calls parseContent on
 * the response content. That call delegates to parseUnbind, which reads the user's account, bound
 * ids and bound types from the reply.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.ChannelInfo;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnbindRequest extends BaseApiRequest {
	private String deviceId;
	private String userId;
	private String token;
	private int type;

	public UnbindRequest(String deviceId, String userId, String token, int type) {
		super(FetchUrl.POST, "/api/users/unbind");
		this.userId = userId;
		this.token = token;
		this.type = type;
		this.deviceId = deviceId;
	}

	protected ChannelInfo parseUnbind(Context ctx, JSONObject jContent) throws JSONException {
		JSONObject jUser = getJSONObject(jContent, "user");
		// A missing bound_account_types array yields an empty list; each present entry is read as
		// an int and mapped through LoginType.fromValue, keeping the server's order.
		JSONArray jBoundAccountTypes = optJSONArray(jUser, "bound_account_types");
		ArrayList<LoginType> loginTypeList = new ArrayList<LoginType>();
		if (null != jBoundAccountTypes) {
			for (int i = 0; i < jBoundAccountTypes.length(); i++) {
				int type = jBoundAccountTypes.getInt(i);
				LoginType channelLoginType = LoginType.fromValue(type);
				loginTypeList.add(channelLoginType);
			}
		}
		JSONObject jBoundAccountIds = optJSONObject(jUser, "bound_account_ids");
		// The bound ids object is passed on re-serialized as a JSON string, or null when absent.
		String jBoundAccountIdsStr = null;
		if (jBoundAccountIds != null) {
			jBoundAccountIdsStr = jBoundAccountIds.toString();
		}
		return new ChannelInfo(optString(jUser, "account"), jBoundAccountIdsStr, loginTypeList);
	}

	@Override
	protected ArrayList<NameValuePair> getDatas(Context ctx) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("device_id", deviceId));
		pairs.add(new BasicNameValuePair("token", token));
		pairs.add(new BasicNameValuePair("user_id", userId));
		// The type is sent as a decimal string.
		pairs.add(new BasicNameValuePair("type", type + ""));
		return pairs;
	}

	@Override
	protected Object parseContent(Context ctx, JSONObject jContent) throws JSONException {
		return parseUnbind(ctx, jContent);
	}
}
