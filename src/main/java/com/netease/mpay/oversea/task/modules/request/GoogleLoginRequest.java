/*
 * Builds the form fields for a Google sign-in request against a fixed login endpoint. The
 * superclass takes the path and later calls getDatas to collect the fields. The device id and auth
 * code are always sent, while the scene, original user id and binding pair are added only when
 * present.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

public class GoogleLoginRequest extends LoginRequest {
	String deviceId;
	String authCode;
	String bindUserId;
	String bindUserToken;
	String originUserId;
	TaskType sceneProvider;

	public GoogleLoginRequest(String deviceId, TaskType sceneProvider, String authCode, String bindUserId,
			String bindUserToken, String originUserId) {
		super("/api/users/login/v2/google");
		this.deviceId = deviceId;
		this.sceneProvider = sceneProvider;
		this.authCode = authCode;
		this.bindUserId = bindUserId;
		this.bindUserToken = bindUserToken;
		this.originUserId = originUserId;
	}

	@Override
	protected ArrayList<NameValuePair> getDatas(Context ctx) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("device_id", deviceId));
		pairs.add(new BasicNameValuePair("auth_code", authCode));
		// The scene comes from the provider's value; a null provider or an empty value leaves the
		// field out.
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
		// The bind fields travel together: if either the id or the token is empty, neither is
		// sent.
		if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
			pairs.add(new BasicNameValuePair("bind_user_id", bindUserId));
			pairs.add(new BasicNameValuePair("bind_user_token", bindUserToken));
		}
		return pairs;
	}
}
