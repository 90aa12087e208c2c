/*
 * Signs a user in through the Twitter Android SDK and reports the outcome through LoginNotifier.
 * Each login first configures the SDK with the consumer key and secret from LanguageUtil. It then
 * either takes the SDK's active session or starts the authorize flow on a lazily created
 * TwitterAuthClient. In the authorize case, the activity result is routed back through the
 * ActivityHandler lifecycle listener into the client, whose callback calls handleSession.
 * handleSession turns a session into a user id string plus a JSON object of OAuth Echo headers and
 * reports success. A null session or empty headers reports LOGIN_FAILED instead.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;
import com.netease.mpay.oversea.task.handlers.TwitterLoginHandler;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

public class TwitterLoginHelper implements LoginSession {

    /**
     * Volatile so the double-checked creation in getAuthClient hands a fully built client to any
     * thread that reads it without the lock.
     */
    volatile TwitterAuthClient authClient;

    @Override
    public void logout() {
    }

    /**
     * Replaced on each login that does not reuse the stored session; it is the callback handed to
     * authorize.
     */
    private Callback<TwitterSession> authCallback;

    /**
     * Both login overloads call this first, so the SDK is configured before TwitterCore is queried
     * or authorize runs. SDK debug output follows Config.debugMode.
     */
    public void initTwitter(Activity activity) {
        String key = LanguageUtil.getTwitterConsumerKey(activity);
        String secret = LanguageUtil.getTwitterConsumerSecret(activity);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);

        Twitter.initialize(new TwitterConfig.Builder(activity)
                .twitterAuthConfig(authConfig).debug(Config.debugMode).build());
    }

    /**
     * Returns null for a null session. Otherwise it signs a verify-credentials OAuth Echo request
     * with the app config and the session token, and flattens the resulting header map into one
     * JSON object. For example, a map {A=1, B=2} becomes {"A":"1","B":"2"}.
     */
    private String buildAuthHeaders(TwitterSession session) {
        if (session == null) {
            return null;
        }

        final TwitterAuthToken authToken = session.getAuthToken();
        // Read from TwitterCore, so initTwitter must already have run.
        final TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        final OAuthSigning oAuthSigning = new OAuthSigning(authConfig, authToken);
        final Map<String,String> authHeaders = oAuthSigning.getOAuthEchoHeadersForVerifyCredentials();
        JsonObject header = new JsonObject();
        for (Map.Entry<String,String> entry : authHeaders.entrySet()) {
            header.addProperty(entry.getKey(), entry.getValue());
        }
        return header.toString();
    }

    /**
     * The outer check skips locking once the client exists. The inner check, under the lock on the
     * TwitterLoginHandler class object, stops two threads from each creating a client.
     */
    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (TwitterLoginHandler.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    /**
     * Never shows the authorize screen. With no stored session, the callback receives
     * LOGIN_FAILED.
     */
    public void login(Activity activity, @Nullable LoginCallback loginCallback) {
        initTwitter(activity);
        loginWithActiveSession(loginCallback);
    }

    @Override
    public void login(Activity activity, ActivityHandler activityHandler, boolean reuseAuth, final LoginCallback callback) {
        initTwitter(activity);
        // Reusing auth skips installing the lifecycle listener and building authCallback.
        if (reuseAuth) {
            loginWithActiveSession(callback);
            return;
        }

        authCallback = new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                // Every SDK failure becomes the same generic LOGIN_FAILED; the exception itself is
                // not passed on.
                notifyResult(new LoginError(LoginError.ErrorType.LOGIN_FAILED), callback);
            }

            @Override
            public void success(Result<TwitterSession> result) {
                handleSession(result.data, callback);
            }
        };
        // Installed before authorize starts, because the SDK's result only reaches the client
        // through the onActivityResult forwarded here.
        activityHandler.setLifecycleListener(new ActivityCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results with other request codes are left alone, so other flows on the same
                // activity are not consumed.
                if (requestCode == getAuthClient().getRequestCode()) {
                    getAuthClient().onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onDestroy() {
            }
        });

        // Returns at once; the outcome arrives later through authCallback.
        getAuthClient().authorize(activity, authCallback);
    }

    private void loginWithActiveSession(@Nullable LoginCallback loginCallback) {
        // Null when no user is signed in; handleSession then reports failure.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        handleSession(session, loginCallback);
    }

    private void handleSession(TwitterSession session, LoginCallback loginCallback) {
        if (session != null) {
            String authHeaders = buildAuthHeaders(session);
            // The numeric id is formatted in decimal, e.g. 12345 becomes "12345".
            String userId = Long.toString(session.getUserId());

            // Empty headers are treated as a failed login even though a session exists.
            if (!TextUtils.isEmpty(authHeaders)) {
                LoginNotifier.notifySuccess(userId, authHeaders, loginCallback
                );
                return;
            }
        }
        notifyResult(new LoginError(LoginError.ErrorType.LOGIN_FAILED), loginCallback);
    }

    private void notifyResult(final LoginError error, final @Nullable LoginCallback loginCallback) {
        LoginNotifier.notifyFailure(error, loginCallback
        );
    }

}
