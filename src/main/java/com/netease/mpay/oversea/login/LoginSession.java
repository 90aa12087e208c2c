package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.ActivityHandler;

/**
 * A channel's own sign-in: it reports the channel's user and token, or an error, to the callback.
 * The host page hands itself over so the session can receive its activity results.
 */
public interface LoginSession {
    /**
     * @param reuse sign in silently with what the channel already holds, when it can
     */
    void login(Activity activity, ActivityHandler host, boolean reuse, LoginCallback callback);

    /**
     * Signs out of the channel. GuestLogin does nothing here.
     */
    void logout();
}
