package com.netease.mpay.oversea.login;

import javax.annotation.Nullable;

/**
 * Hands a channel sign-in's outcome to a callback that may be null.
 */
public class LoginNotifier {

    public static void notifySuccess(String user, String token, @Nullable LoginCallback callback) {
        if (callback != null) {
            callback.onSuccess(user, token);
        }
    }

    public static void notifyFailure(LoginError error, @Nullable LoginCallback callback) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
