// Stand-in for Twitter Kit's TwitterAuthClient (sign-in SDK, not rebuilt here). The authorize page
// is an activity result under its request code: RESULT_OK with the extra "user_id" (a number)
// signs that user in with new keys; anything else fails the authorization.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null || requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("user_id") == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(Long.parseLong(data.getStringExtra("user_id")),
                new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
