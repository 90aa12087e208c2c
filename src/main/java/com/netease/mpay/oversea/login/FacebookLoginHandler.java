/*
 * Signs in with the Facebook SDK and reports the current access token's user id and token to a
 * LoginCallback. Both paths end in handleAccessToken, which reads
 * AccessToken.getCurrentAccessToken instead of the LoginResult. The interactive path keeps one
 * CallbackManager per handler, forwards activity results to it through the task handler's
 * lifecycle listener, and logs out of the previous session before asking for read permissions.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;
import com.netease.mpay.oversea.task.handlers.SocialPermissions;

import javax.annotation.Nullable;

/**
 * Facebook login. With reuse true it reuses the current access token without any UI. Otherwise it
 * runs an interactive login.
 */
public class FacebookLoginHandler implements LoginSession {

    /**
     * Created on the first interactive login and kept for later ones; onActivityResult forwards
     * results only once it exists.
     */
    private CallbackManager callbackManager;
    /**
     * Set only by interactive logins; the reuse path passes its callback straight to
     * handleAccessToken.
     */
    private LoginCallback loginCallback;
    @Override
    public void logout() {
    }

    @Override
    public void login(Activity activity, ActivityHandler loginTaskHandler, boolean reuse, final LoginCallback callback) {
        if (reuse) {
            checkLogin(activity, callback);
        } else {
            // The SDK callback is registered only once per handler; it reports to the callback of
            // the latest login.
            loginCallback = callback;
            if (callbackManager == null) {
                FacebookSdk.sdkInitialize(activity);
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The LoginResult is ignored; handleAccessToken reads the token back from
                        // the current access token.
                        handleAccessToken(loginCallback);
                    }

                    @Override
                    public void onCancel() {
                        onLoginError(new LoginError(LoginError.ErrorType.LOGIN_CANCEL), loginCallback);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED), loginCallback);
                    }
                });
            }
            // Installed again on every interactive login, replacing any earlier listener; only
            // activity results are used.
            loginTaskHandler.setLifecycleListener(new ActivityCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onDestroy() {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (callbackManager != null) {
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            });
            // Logging out first clears the current access token, so handleAccessToken sees only a
            // token set by this login.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithReadPermissions(activity, SocialPermissions.getFacebookScopes());
        }
    }

    public void checkLogin(Activity activity, @Nullable final LoginCallback callback){
        FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                handleAccessToken(callback);
            }
        });
    }

    private void onLoginError(LoginError error, @Nullable LoginCallback callback) {
        LoginNotifier.notifyFailure(error, callback);
    }

    /**
     * Reports success only when a current token exists, is not expired and has a non-empty user id
     * and token; e.g. an expired token or an empty user id both give LOGIN_FAILED. With a null
     * callback nothing happens.
     */
    private void handleAccessToken(LoginCallback callback) {
        if (callback != null) {
            boolean loginned = false;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                loginned = true;
            }
            // loginned is tested first, so accessToken is never dereferenced when it is null.
            if(loginned && !TextUtils.isEmpty(accessToken.getUserId()) && !TextUtils.isEmpty(accessToken.getToken())) {
                LoginNotifier.notifySuccess(accessToken.getUserId(), accessToken.getToken(), callback);
            } else {
                onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED), callback);
            }
        }
    }
}
