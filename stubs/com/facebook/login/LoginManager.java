// Stand-in for the Facebook SDK's LoginManager (sign-in SDK, not rebuilt here). The login "page"
// is an activity result under LOGIN_REQUEST_CODE: RESULT_OK with the extra "user" signs that user
// in with the asked permissions, RESULT_CANCELED cancels, an "error" extra fails.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Collection<String> pendingPermissions;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("user") == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra("user"),
                            pendingPermissions, new Date(System.currentTimeMillis() + 3600 * 1000L));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        intent.putExtra("behavior", loginBehavior.name());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
