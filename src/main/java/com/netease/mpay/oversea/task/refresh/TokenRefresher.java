/*
 * Re-authenticates a stored account on a background thread. `LoginHelper.relogin` obtains a uid
 * and token from the account's provider. When the account has `autoLogin` set, `refreshByType`
 * starts the `REFRESH` login task for its login type, provided that channel is enabled in the SDK
 * config. Guest accounts re-login with their stored user id alone. Every outcome is only logged,
 * so nothing is reported back to the caller of `refresh()`.
 */
package com.netease.mpay.oversea.task.refresh;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LoginCallback;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginHelper;
import com.netease.mpay.oversea.task.AmazonLoginTask;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.GoogleLoginTask;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.ThirdPartyLoginTask;
import com.netease.mpay.oversea.task.TwitterAuthTask;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.tools.Logging;

public class TokenRefresher {
    protected Activity activity;
    protected String gameId;
    /**
     * Must be non-null with a login type set, because `refresh` and `refreshByType` read its
     * fields directly.
     */
    protected LoginInfo account;

    public TokenRefresher(Activity activity, String gameId, LoginInfo account) {
        this.activity = activity;
        this.gameId = gameId;
        this.account = account;
    }

    @Nullable
    private void refreshByType(String uid, String token, TaskCallback refreshCallback) {
        // The first branch whose type matches and whose channel is enabled wins. For example, a
        // `FACEBOOK` account with the Facebook channel disabled matches no branch, so no task
        // starts and `refreshCallback` is never called.
        if (account.loginType.equals(LoginType.GOOGLE)
                && SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.GOOGLE)) {
            // Google receives only the token; `uid` is not passed.
            GoogleLoginTask task = new GoogleLoginTask(activity, gameId, token,
                    account.userId, null, null, TaskType.REFRESH, refreshCallback);
            task.execute();
        } else if (account.loginType.equals(LoginType.FACEBOOK)
                && SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.FACEBOOK)) {
            // Facebook is the only branch that passes both `uid` and token, with the stored user
            // id as the original account.
            FacebookLoginTask task = new FacebookLoginTask(activity, gameId, uid, token,
                    null, null, TaskType.REFRESH, account.userId, refreshCallback);
            task.execute();
        } else if (account.loginType.equals(LoginType.TWITTER)
                && SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.TWITTER)) {
            // The token goes in as the access token and the user id as the origin user; there is
            // no bind user.
            TwitterAuthTask task = new TwitterAuthTask(activity, gameId, token, account.userId,
                    null, null, TaskType.REFRESH, refreshCallback);
            task.execute();
        } else if (account.loginType.equals(LoginType.LINE)
                && SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.LINE)) {
            // `LINE` and `LINE_GAME` use the same task class and differ only in the login type
            // passed.
            ThirdPartyLoginTask task = new ThirdPartyLoginTask(activity, gameId, token, LoginType.LINE,
                    null, null, TaskType.REFRESH, account.userId, false, refreshCallback);
            task.execute();
        } else if (account.loginType.equals(LoginType.LINE_GAME)
                && SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.LINE_GAME)) {
            ThirdPartyLoginTask task = new ThirdPartyLoginTask(activity, gameId, token, LoginType.LINE_GAME,
                    null, null, TaskType.REFRESH, account.userId, false, refreshCallback);
            task.execute();
        } else if (account.loginType.equals(LoginType.AMAZON)
                && SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.AMAZON)) {
            // Amazon receives the token and the stored user id.
            AmazonLoginTask task = new AmazonLoginTask(activity, gameId, token, null,
                    null, TaskType.REFRESH, account.userId, refreshCallback);
            task.execute();
        } else if (account.loginType.equals(LoginType.GUEST)
                && account != null && !TextUtils.isEmpty(account.userId)) {
            // This branch has no channel-enabled check and ignores `uid` and token. It needs a
            // non-empty stored user id.
            GuestLoginTask task = new GuestLoginTask(activity, gameId, account.userId,
                    TaskType.REFRESH, false, refreshCallback);
            task.execute();
        }
    }

    //只依靠account参数重新登陆
    public void refresh() {
        // `relogin` is called from a new thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHelper.relogin(activity, account, new LoginCallback() {
                    @Override
                    public void onSuccess(String uid, String originalToken) {
                        // With `autoLogin` off, a successful relogin leads to no further step.
                        if (account.autoLogin) {
                            // The callback only logs: role errors, logout errors, coded failures
                            // and success each write one log line.
                            refreshByType(uid, originalToken, new TaskCallback() {
                                @Override
                                public void onFailure(ApiError error) {
                                    Logging.log("refresh failed, onRoleError. code:" + error.code);
                                }

                                @Override
                                public void onError(ApiError error) {
                                    Logging.log("refresh failed, onLogout. code:" + error.code);
                                }
                                @Override
                                public void onSuccess(String deviceId, ProviderInfo result, boolean isGuest) {
                                    Logging.log("refresh success, uid:" + result.name);
                                }

                                @Override
                                public void onErrorWithCode(int code, ApiError error) {
                                    Logging.log("refresh failed, code:" + code);
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailure(LoginError error) {
                        // Logs the account's login type name; the `LoginError` details are not
                        // logged.
                        Logging.log("refresh failed:" + account.loginType.name());
                    }
                });
            }
        }).start();
    }
}
