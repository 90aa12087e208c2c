/*
 * Builds the form fields for signing in with an existing SDK token on a fixed login endpoint:
 * device id, user id and token are always sent, and the account type is added from the login type.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

public class SdkTokenRequest extends LoginRequest {
	String deviceId;
	String token;
	String userId;
	LoginType loginType;

	public SdkTokenRequest(String deviceId, String token, String userId, LoginType loginType) {
		super("/api/users/login/v2/sdk_token");
		this.deviceId = deviceId;
		this.token = token;
		this.userId = userId;
		this.loginType = loginType;
	}

	@Override
	protected ArrayList<NameValuePair> getDatas(Context ctx) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("device_id", deviceId));
		pairs.add(new BasicNameValuePair("user_id", userId));
		pairs.add(new BasicNameValuePair("token", token));
		// LoginType.UNKNOWN omits account_type; other types send their numeric value as a decimal
		// string.
		if (loginType != LoginType.UNKNOWN) {
			pairs.add(new BasicNameValuePair("account_type", loginType.getValue() + ""));
		}
		return pairs;
	}
}
