package com.netease.mpay.oversea.login;

/**
 * Outcome of a channel sign-in.
 */
public interface LoginCallback {
    /**
     * user and token may both be null, as GuestLogin reports them.
     */
    void onSuccess(String user, String token);

    void onFailure(LoginError error);
}
