package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.ActivityHandler;

/**
 * Guest and token logins have no channel to sign in to: the session goes straight on to the
 * server login.
 */
public class GuestLogin implements LoginSession {
    @Override
    public void login(Activity activity, ActivityHandler host, boolean reuse, LoginCallback callback) {
        // Succeeds at once with a null user and token. It needs neither activity nor host, and
        // LoginHelper passes a null host.
        callback.onSuccess(null, null);
    }

    @Override
    public void logout() {
    }
}
