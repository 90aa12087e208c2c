// Stand-in for the Facebook SDK's CallbackManager: takes the login page's activity result and
// hands it to the callback registered for it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private FacebookCallback<Intent> loginResultHandler;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginResultHandler(FacebookCallback<Intent> handler) {
        loginResultHandler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != com.facebook.login.LoginManager.REQUEST_CODE || loginResultHandler == null) {
            return false;
        }
        if (resultCode != android.app.Activity.RESULT_OK) {
            loginResultHandler.onCancel();
        } else if (data == null || data.hasExtra("error")) {
            loginResultHandler.onError(new FacebookException(data == null ? null : data.getStringExtra("error")));
        } else {
            loginResultHandler.onSuccess(data);
        }
        return true;
    }
}
