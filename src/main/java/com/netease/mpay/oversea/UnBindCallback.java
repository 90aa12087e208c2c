/*
 * Three outcomes: resulting user, coded failure with message, or logout.
 */
package com.netease.mpay.oversea;

/**
 * Answers of MpayOverseaApi.unBind.
 */
public interface UnBindCallback {
    void onSuccess(User user);

    void onFailure(int code, String msg);

    void onLogout();
}
