/*
 * Runs a channel's sign-in without showing a login page, choosing the channel's class by login
 * type. The game's credential fetch, its validity check and the relogin of a stored account all go
 * through silentLogin and turn its callback into their own result codes, while LINE game accounts
 * take their own path. When no silent sign-in exists for the type, each public method calls the
 * callback itself, so the caller still gets an answer.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;

/**
 * Silent channel sign-ins, without a page: the game's credential checks and the token refresh.
 */
public class LoginHelper {

    /**
     * Signs in to the channel without a page, with what the channel already holds; false when the
     * channel has no such sign-in.
     */
    private static boolean silentLogin(Activity activity, LoginType type, LoginCallback callback) {
        // Guest sign-in answers at once with a null user and token, through GuestLogin.
        if (LoginType.GUEST == type) {
            new GuestLogin().login(activity, null, true, callback);
        } else if (LoginType.GOOGLE == type) {
            // The config chooses between the Play Games client and the plain Google sign-in, both
            // in refresh mode.
            if (SdkContext.getInstance().getConfig().isGoogleGamesMode()) {
                new GoogleLogin(TaskType.REFRESH).loginAndConnect(activity, callback);
            } else {
                new GoogleLoginHandler(TaskType.REFRESH).connect(activity, callback);
            }
        } else if (LoginType.FACEBOOK == type) {
            new FacebookLoginHandler().checkLogin(activity, callback);
        } else if (LoginType.TWITTER == type) {
            new TwitterLoginHelper().login(activity, callback);
        } else if (LoginType.LINE == type) {
            new LineLogin().loginSilently(activity, callback);
        } else if (LoginType.LINE_GAME == type) {
            new LineGameLogin().loginWithResult(activity, callback);
        } else {
            // Any other type, null included, gives false and leaves the callback uncalled, so the
            // caller must report the failure.
            return false;
        }
        return true;
    }

    public static boolean getThirdPartyCredentials(Activity activity, String appId, int type, final SyncApiAuthCallback callback) {
        LoginType loginType = LoginType.fromValue(type);
        if (LoginType.LINE_GAME == loginType) {
            // the LINE user must be one of the channel accounts bound to the stored user
            LoginInfo account = new AccountManager(activity, appId).getLoginStore().getLoginInfo();
            new LineGameLogin().syncAuth(activity, account == null ? null : account.boundAccountIds, callback);
            return true;
        }
        // Guest is refused before silentLogin runs, since it has no channel credential to hand
        // over. The refusal and a failed sign-in both give code 204. The return value is true when
        // a sign-in was started, not when it succeeded.
        if (LoginType.GUEST == loginType || !silentLogin(activity, loginType, new LoginCallback() {
            @Override
            public void onSuccess(String user, String token) {
                callback.onSuccess(user, token);
            }

            @Override
            public void onFailure(LoginError error) {
                callback.onFailure(204);
            }
        })) {
            callback.onFailure(204);
            return false;
        }
        return true;
    }

    /**
     * Gives 300 with true when the channel signs in silently and 303 with false otherwise; for
     * LINE game the check is left to LineGameLogin, and the method returns true at once.
     */
    public static boolean isThirdPartyAuthValid(Activity activity, String appId, int type, final CheckApiAuthCallback callback) {
        LoginType loginType = LoginType.fromValue(type);
        if (LoginType.LINE_GAME == loginType) {
            new LineGameLogin().checkAuthValid(activity, callback);
            return true;
        }
        if (LoginType.GUEST == loginType || !silentLogin(activity, loginType, new LoginCallback() {
            @Override
            public void onSuccess(String user, String token) {
                callback.isAuthValid(300, true);
            }

            @Override
            public void onFailure(LoginError error) {
                callback.isAuthValid(303, false);
            }
        })) {
            callback.isAuthValid(303, false);
            return false;
        }
        return true;
    }

    /**
     * Signs in again to the account's channel, silently.
     */
    public static void relogin(Activity activity, LoginInfo account, LoginCallback callback) {
        // A null account and a type with no silent sign-in both fail with LOGIN_FAILED and code 0.
        if (account == null || !silentLogin(activity, account.loginType, callback)) {
            callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
        }
    }
}
