/*
 * Callback interface with a single method taking one boolean answer.
 */
package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.shouldAutoLogin.
 */
public interface CheckAutoLoginCallback {
    void shouldAutoLogin(boolean autoLogin);
}
