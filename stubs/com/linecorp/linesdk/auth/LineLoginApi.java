// Stand-in for the LINE SDK's LineLoginApi: the login page's intent (LineLoginActivity) and the
// reading of its result. The user signed in to each channel is kept for LineApiClient.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;

public class LineLoginApi {
    private static final HashMap<String, String> signedIn = new HashMap<String, String>();

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineLoginActivity.class).putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("user_id")) {
            return new LineLoginResult(data == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.INTERNAL_ERROR, null, null);
        }
        String userId = data.getStringExtra("user_id");
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId),
                new LineCredential(new LineAccessToken(tokenOf(userId))));
    }

    public static String signedInUser(String channelId) {
        return signedIn.get(channelId);
    }

    static void signIn(String channelId, String userId) {
        signedIn.put(channelId, userId);
    }

    public static String tokenOf(String userId) {
        return "line-" + userId;
    }
}
