/*
 * Signs a user in with Login with Amazon. It reuses a token the Amazon library already holds, or
 * else starts authorization for the profile scope and waits for the answer to come back as the
 * host page's activity result. That result goes into the library, whose listener turns it into a
 * success, a cancel or a failure on the callback through LoginNotifier.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;

import com.amazon.identity.auth.device.AuthorizationManager;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;

/**
 * Login with Amazon. The authorization page answers through the host's activity result; success
 * reports the Amazon user id and the access token.
 */
public class AmazonLoginHelper implements LoginSession {

    @Override
    public void login(Activity activity, ActivityHandler host, boolean reuse, final LoginCallback callback) {
        // With reuse, a held token ends the call at once, and no listener is set on the host.
        if (reuse && AuthorizationManager.getAccessToken() != null) {
            LoginNotifier.notifySuccess(AuthorizationManager.getUserId(), AuthorizationManager.getAccessToken(), callback);
            return;
        }
        // The listener must be in place before authorize, because the answer arrives as the host's
        // activity result; it replaces any listener the host already had.
        host.setLifecycleListener(new ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                AuthorizationManager.onActivityResult(requestCode, resultCode, data, new AuthorizationManager.AuthorizeListener() {
                    @Override
                    public void onSuccess(String userId, String accessToken) {
                        LoginNotifier.notifySuccess(userId, accessToken, callback);
                    }

                    @Override
                    public void onCancel() {
                        LoginNotifier.notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_CANCEL), callback);
                    }

                    @Override
                    public void onError(String message) {
                        // Failures carry code 0 and take the library's message as their detail.
                        LoginError error = new LoginError(LoginError.ErrorType.LOGIN_FAILED);
                        error.detail = message;
                        LoginNotifier.notifyFailure(error, callback);
                    }
                });
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
            }
        });
        AuthorizationManager.authorize(activity, new String[]{"profile"});
    }

    @Override
    public void logout() {
        AuthorizationManager.signOut();
    }
}
