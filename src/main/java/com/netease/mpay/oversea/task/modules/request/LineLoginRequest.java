/*
 * Builds the form fields for a LINE sign-in request. The constructor picks the endpoint from the
 * login type and hands it to the superclass, which calls getDatas for the fields. Device id and
 * access token are always sent; the rest only when non-empty.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

public class LineLoginRequest extends LoginRequest {
	String deviceId;
	String accessToken;
	String bindUserId;
	String bindUserToken;
	String originUserId;
	TaskType sceneProvider;

	public LineLoginRequest(String deviceId, String accessToken, String bindUserId, String bindUserToken,
			LoginType loginType, TaskType sceneProvider, String originUserId) {
		// Only LoginType.LINE_GAME selects the line_v1 path; any other type, including null, falls
		// back to the plain line path.
		super(LoginType.LINE_GAME == loginType ? "/api/users/login/v2/line_v1" : "/api/users/login/v2/line");
		this.deviceId = deviceId;
		this.accessToken = accessToken;
		this.bindUserId = bindUserId;
		this.bindUserToken = bindUserToken;
		this.sceneProvider = sceneProvider;
		this.originUserId = originUserId;
	}

	@Override
	protected ArrayList<NameValuePair> getDatas(Context ctx) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("device_id", deviceId));
		pairs.add(new BasicNameValuePair("access_token", accessToken));
		// Both bind values must be non-empty for either to be sent, so a token without its id is
		// dropped.
		if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
			pairs.add(new BasicNameValuePair("bind_user_id", bindUserId));
			pairs.add(new BasicNameValuePair("bind_user_token", bindUserToken));
		}
		String scene = null;
		if (sceneProvider != null) {
			scene = sceneProvider.getValue();
		}
		if (!TextUtils.isEmpty(scene)) {
			pairs.add(new BasicNameValuePair("scene", scene));
		}
		if (!TextUtils.isEmpty(originUserId)) {
			pairs.add(new BasicNameValuePair("origin_user_id", originUserId));
		}
		return pairs;
	}
}
