// Stand-in for the LINE SDK's LineLoginApi (sign-in SDK, not rebuilt here). The login page is an
// activity result: data with the extra "user" signs that user in to the channel (the session
// LineApiClient then reads), no data or no user is a cancel, an "error" extra is an error.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClientBuilder;

import java.util.UUID;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent("com.linecorp.linesdk.LOGIN");
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data != null && data.hasExtra("error")) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null);
        }
        if (data == null || data.getStringExtra("user") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        LineProfile profile = new LineProfile(data.getStringExtra("user"));
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString());
        LineApiClientBuilder.signIn(data.getStringExtra("channel_id"), profile, token);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(token));
    }
}
