// Stand-in for Twitter Kit's TwitterAuthClient: opens the authorisation page (AuthorizeActivity)
// and, from its activity result, makes the returned user's session the active one and reports it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 1400;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second call replaces the pending callback; Twitter Kit instead fails a call made while
        // one is in progress.
        this.callback = callback;
        Intent intent = new Intent(activity, AuthorizeActivity.class);
        intent.putExtra("consumer_key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("token"),
                    data.getStringExtra("secret")), data.getLongExtra("user_id", 0));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            pending.success(new Result<TwitterSession>(session));
        } else {
            pending.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED
                    ? "Authorization failed, request was canceled." : "Authorization failed."));
        }
    }
}
