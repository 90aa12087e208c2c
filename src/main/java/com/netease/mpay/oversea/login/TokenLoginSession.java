package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.ActivityHandler;

/**
 * A token login reuses the stored SDK token: there is no channel to sign in to.
 */
public class TokenLoginSession implements LoginSession {
    @Override
    public void login(Activity activity, ActivityHandler host, boolean reuse, LoginCallback callback) {
        callback.onSuccess(null, null);
    }

    @Override
    public void logout() {
    }
}
