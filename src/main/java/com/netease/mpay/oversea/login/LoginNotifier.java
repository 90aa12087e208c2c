package com.netease.mpay.oversea.login;

import javax.annotation.Nullable;

/**
 * Hands a channel's sign-in outcome to a callback that may be missing.
 */
public class LoginNotifier {
    /**
     * With a null callback the outcome is dropped.
     */
    public static void notifySuccess(String user, String token, @Nullable LoginCallback callback) {
        if (callback != null) {
            callback.onSuccess(user, token);
        }
    }

    public static void notifyFailure(LoginError error, @Nullable LoginCallback callback) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
