package com.netease.mpay.oversea;

/**
 * Answers of the login-style calls of MpayOverseaApi.
 */
public interface MpayLoginCallback {
    void onLoginSuccess(User user);

    /**
     * A failed call gives its error code and a message text.
     */
    void onFailure(int code, String msg);

    void onUserLogout();

    void onDialogFinish(User user);
}
