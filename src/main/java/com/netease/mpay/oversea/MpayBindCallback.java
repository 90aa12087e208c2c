/*
 * Callback with three outcomes: bound user, coded failure, or logout.
 */
package com.netease.mpay.oversea;

/**
 * Answers of MpayOverseaApi.bind.
 */
public interface MpayBindCallback {
    void onBindSuccess(User user);

    void onFailure(int code, String msg);

    void onUserLogout();
}
