/*
 * Fetches a user's info with a GET carrying device id, user id and token, and turns the reply into
 * a ChannelMapResponse. The superclass calls parseContent on the response content, which delegates
 * to parseUserInfo. That method walks the bound_accounts object, whose keys are numeric login type
 * values, and records each type's nickname and ids in the map.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.ChannelMapResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseApiRequest {
	String deviceId;
	String userId;
	String token;

	public UserInfoRequest(String deviceId, String userId, String token) {
		super(FetchUrl.GET, "/api/games/user/info");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
	}

	protected ChannelMapResponse parseUserInfo(Context ctx, JSONObject jContent) throws JSONException {
		JSONObject jUser = jContent.optJSONObject("user");
		JSONObject jBoundAccounts = null;
		if (jUser != null) {
			jBoundAccounts = jUser.optJSONObject("bound_accounts");
		}
		// Collects the ids of every bound account type seen so far
		JSONObject jAccountIds = new JSONObject();
		ChannelMapResponse map = new ChannelMapResponse();
		// A missing user or bound_accounts object returns an empty map.
		if (jBoundAccounts != null) {
			Iterator<String> keysIter = jBoundAccounts.keys();
			while (keysIter.hasNext()) {
				String typeStr = keysIter.next();
				JSONObject jAccount = jBoundAccounts.optJSONObject(typeStr);
				String nickname = null;
				if (jAccount != null) {
					nickname = jAccount.optString("nickname");
				}
				JSONArray jIds = jAccount.optJSONArray("ids");
				if (jIds != null) {
					jAccountIds.put(typeStr, jIds);
				}

				// Each key must parse as an integer, or Integer.valueOf throws
				// NumberFormatException. The ids string passed is the accumulated object at that
				// point, so with keys 1 then 2 the second call gets the arrays of both types.
				map.setChannel(LoginType.fromValue(Integer.valueOf(typeStr)), jAccountIds.toString(),
						new ChannelMapResponse.ChannelValue(nickname));
			}
		}
		return map;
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
		return parseUserInfo(ctx, jContent);
	}
}
