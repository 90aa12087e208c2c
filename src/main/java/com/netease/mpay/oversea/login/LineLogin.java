/*
 * Logs in with the LINE SDK and reports the user id and access token through LoginNotifier or the
 * callback. loginSilently, and login when useOldOauth is set, read the session the SDK already
 * holds. Otherwise login installs a lifecycle listener and starts the LINE login activity with
 * request code 91, whose result is parsed in onActivityResult. Success needs a non-empty access
 * token; the user id may be null.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.common.LanguageUtil;

import javax.annotation.Nullable;

public class LineLogin implements LoginSession {

    /**
     * Failures carry no error code, so a cancellation and an error look the same to the caller.
     */
    private void notifyLoginFailed(@Nullable LoginCallback loginCallback) {
        LoginNotifier.notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED), loginCallback);
    }

    /**
     * Only the token decides success; a null user id is passed through unchanged.
     */
    private void handleLoginResult(String userId, String accessToken, LoginCallback loginCallback) {
        if (!TextUtils.isEmpty(accessToken)) {
            LoginNotifier.notifySuccess(userId, accessToken, loginCallback);
        } else {
            notifyLoginFailed(loginCallback);
        }
    }

    /**
     * Clears nothing, so a later login with useOldOauth can still pick up the token the SDK holds.
     */
    @Override
    public void logout() {
    }

    public void loginSilently(Activity activity, @Nullable LoginCallback loginCallback) {
        // Builds a client from the application context and the configured channel id. Any
        // exception while reading the profile or the token is reported as a failure rather than
        // thrown.
        LineApiClient client = new LineApiClientBuilder(
                activity.getApplicationContext(), LanguageUtil.getLineChannelId(activity)).build();
        try {
            String userId = client != null
                    && client.getProfile() != null
                    && client.getProfile().getResponseData() != null
                    ? client.getProfile().getResponseData().getUserId() : null;
            String accessToken = client != null
                    ? client.getCurrentAccessToken().getResponseData().getAccessToken() : null;
            handleLoginResult(userId, accessToken, loginCallback);
        } catch (Exception e) {
            notifyLoginFailed(loginCallback);
        }
    }

    @Override
    public void login(Activity activity, ActivityHandler handler, boolean useOldOauth, final LoginCallback loginCallback) {
        // Tries the cached session first and returns on success, or on an empty token after
        // reporting failure. Exceptions fall through to the interactive login without any report.
        if (useOldOauth) {
            LineApiClient client = new LineApiClientBuilder(
                    activity.getApplicationContext(), LanguageUtil.getLineChannelId(activity)).build();
            try {
                String userId = client.getProfile() != null
                        && client.getProfile().getResponseData() != null
                        ? client.getProfile().getResponseData().getUserId() : null;
                String accessToken = client.getCurrentAccessToken().getResponseData().getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    Logging.log("QA", "uid=" + userId);
                    if (loginCallback != null) {
                        loginCallback.onSuccess(userId, accessToken);
                    }
                    return;
                } else {
                    notifyLoginFailed(loginCallback);
                    return;
                }
            } catch (Exception e) {
            }
        }

        // The listener is set before the activity starts so that the result for code 91 is caught;
        // other request codes are ignored.
        handler.setLifecycleListener(new ActivityCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 91) {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    // Every response code other than SUCCESS, cancellation included, becomes the
                    // same failure.
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            try {
                                String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                                String userId = result != null && result.getLineProfile() != null
                                        ? result.getLineProfile().getUserId() : null;
                                LineLogin.this.handleLoginResult(userId, accessToken, loginCallback);
                            } catch (Exception e) {
                                LineLogin.this.notifyLoginFailed(loginCallback);
                            }
                            break;
                        default:
                            LineLogin.this.notifyLoginFailed(loginCallback);
                    }
                }
            }

            @Override
            public void onDestroy() {

            }

        });
        // If the intent cannot be built or started, the failure is reported, and the listener
        // installed above stays in place.
        try {
            Intent intent = LineLoginApi.getLoginIntent(activity, LanguageUtil.getLineChannelId(activity));
            activity.startActivityForResult(intent, 91);
        } catch (Exception e) {
            notifyLoginFailed(loginCallback);
        }
    }

}
