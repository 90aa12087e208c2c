// Stand-in for the Facebook SDK's LoginManager: opens the login page (LoginActivity) for the read
// permissions asked, makes the returned user's token the current one and reports to the callback
// registered with the CallbackManager that receives the page's result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginResultHandler(new FacebookCallback<Intent>() {
            @Override
            public void onSuccess(Intent data) {
                AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"), System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The behavior is ignored here, unlike the Facebook SDK, which uses it for later logins.
     */
    public void setLoginBehavior(LoginBehavior behavior) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
