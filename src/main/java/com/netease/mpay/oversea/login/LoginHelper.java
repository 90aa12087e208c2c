package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;

/**
 * Silent channel sign-ins, without a page: the game's credential checks and the token refresh.
 */
public class LoginHelper {

    /**
     * The session that signs in to the channel without a page, or null when the channel has none.
     */
    private static LoginSession silentSession(LoginType type) {
        if (LoginType.GUEST == type) {
            return new GuestLogin();
        }
        return null;
    }

    public static boolean getThirdPartyCredentials(Activity activity, String appId, int type, final SyncApiAuthCallback callback) {
        LoginSession session = silentSession(LoginType.fromValue(type));
        if (session == null || LoginType.GUEST == LoginType.fromValue(type)) {
            callback.onFailure(204);
            return false;
        }
        session.login(activity, null, true, new LoginCallback() {
            @Override
            public void onSuccess(String user, String token) {
                callback.onSuccess(user, token);
            }

            @Override
            public void onError(LoginError error) {
                callback.onFailure(204);
            }
        });
        return true;
    }

    public static boolean isThirdPartyAuthValid(Activity activity, String appId, int type, final CheckApiAuthCallback callback) {
        LoginSession session = silentSession(LoginType.fromValue(type));
        if (session == null || LoginType.GUEST == LoginType.fromValue(type)) {
            callback.isAuthValid(303, false);
            return false;
        }
        session.login(activity, null, true, new LoginCallback() {
            @Override
            public void onSuccess(String user, String token) {
                callback.isAuthValid(300, true);
            }

            @Override
            public void onError(LoginError error) {
                callback.isAuthValid(303, false);
            }
        });
        return true;
    }

    /**
     * Signs in again to the account's channel, silently.
     */
    public static void relogin(Activity activity, LoginInfo account, LoginCallback callback) {
        LoginSession session = account == null ? null : silentSession(account.loginType);
        if (session == null) {
            callback.onError(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
            return;
        }
        session.login(activity, null, true, callback);
    }
}
