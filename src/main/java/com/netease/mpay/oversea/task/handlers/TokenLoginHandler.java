/*
 * Logs in again from the stored account's token through SdkTokenLoginTask and turns each outcome
 * into a dispatcher result sent to the task's login callback. On success it reloads the current
 * login info from the login store, sets the provider's platform from it, dispatches success, then
 * fires the one-shot done-listener of a TokenLoginTask. On an error during AUTO_LOGIN it restarts
 * the login flow of the account's own platform with a new task carrying the same key, type and
 * callback, then finishes this activity. Other errors and failures end as logout or cancel
 * results.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.login.GuestLogin;
import com.netease.mpay.oversea.task.SdkTokenLoginTask;
import com.netease.mpay.oversea.task.TaskLauncher;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class TokenLoginHandler extends LoginHandler {

    /**
     * Called after a successful token login once the success result is dispatched; takeCallback
     * removes it, so it fires once per task.
     */
    public interface LoginDoneListener {
        void onLoginDone();
    }

    public TokenLoginHandler(Activity activity) {
        // No specific platform or display name, since the platform comes from the stored account.
        super(activity, LoginType.UNKNOWN, null);
    }

    public static void startTokenLogin(Activity activity, LoginTasks.TokenLoginTask arg) {
        Intent intent = new Intent();
        intent.putExtra("data", arg);
        MpayActivity.launchTokenLogin(activity, intent);
    }

    @Override
    protected LoginSession createSession() {
        // A GuestLogin session is used here.
        return new GuestLogin();
    }

    @Override
    protected ApiError createError(LoginError error) {
        // The LoginError is ignored and a plain ApiError is returned.
        return new ApiError();
    }

    @Override
    protected void startTask(String loginName, String token) {
        // loginName and token are not passed on; the task works from existingAccount and the login
        // key.
        new SdkTokenLoginTask(this.activity, params.loginKey, existingAccount, params.loginType, new TaskCallback() {

            @Override
            public void onError(ApiError error) {
                // Only AUTO_LOGIN falls back to the platform's own login; any other type reports a
                // LogoutResult tagged TaskType.LOGIN.
                if( TaskType.AUTO_LOGIN == params.loginType ) {
                    dispatchLoginError(existingAccount.loginType, error);
                }
                else {
                    dispatcher.dispatchResult( new LoginResultDispatcher.LogoutResult(TaskType.LOGIN, error), params.getCallback());
                }
            }

            @Override
            public void onFailure(ApiError error) {
                dispatcher.dispatchResult( new LoginResultDispatcher.LogoutResult(TaskType.LOGIN, error), params.getCallback());
            }

            @Override
            public void onSuccess(String deviceId, ProviderInfo providerInfo, boolean isGuest) {
                // The account is re-read from the login store, replacing existingAccount, and its
                // loginType overwrites providerInfo.platform.
                existingAccount = new AccountManager(activity, params.loginKey).getLoginStore().getCurrentLoginInfo();
                providerInfo.platform = existingAccount.loginType;
                dispatcher.dispatchResult( new LoginResultDispatcher.LoginSuccessResult(TaskType.LOGIN, deviceId, providerInfo), params.getCallback());
                // The listener runs after the success result is dispatched, and only when the task
                // is a TokenLoginTask.
                if( params instanceof LoginTasks.TokenLoginTask ) {
                    LoginDoneListener listener = ((LoginTasks.TokenLoginTask)params).takeCallback();
                    if( listener != null ) {
                        listener.onLoginDone();
                    }
                }
            }

            @Override
            public void onErrorWithCode(int code, ApiError error) {
                // The error code is not inspected; any coded error becomes a CancelResult.
                dispatcher.dispatchResult( new LoginResultDispatcher.CancelResult(TaskType.LOGIN, error), params.getCallback());
            }
        }).execute();
    }

    /**
     * Maps the stored account's platform to that platform's login launcher. Each launch gets a new
     * task with the same login key, type and callback, so the result still reaches the original
     * caller, and this activity then finishes. For example, GUEST starts guest login and finishes.
     * Steam and PSN use a WebLoginTask whose accountName is the configured platform id.
     */
    private void dispatchLoginError(LoginType errorPlatform, ApiError error) {
        if( errorPlatform == LoginType.GUEST ) { // 游客
            TaskLauncher.startGuestLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.FACEBOOK ) { // Facebook
            TaskLauncher.startFacebookLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.GOOGLE ) { // Google
            TaskLauncher.startGoogleLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.TWITTER ) { // Twitter
            TaskLauncher.startTwitterLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.LINE ) { // Line
            TaskLauncher.startLineLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.LINE_GAME ) { // Line Game
            TaskLauncher.startLineGameLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.STEAM ) { // Steam
            TaskLauncher.startSteamLogin(activity, new LoginTasks.WebLoginTask(params.loginKey, params.loginType, SdkContext.getInstance().getConfig().getSteamId(), null, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.PSN) { // PSN
            TaskLauncher.startPsnLogin(activity, new LoginTasks.WebLoginTask(params.loginKey, params.loginType, SdkContext.getInstance().getConfig().getPsnId(), null, params.getCallback()));
            this.finishActivity();
        }
        else if( errorPlatform == LoginType.DMM ) { // DMM
            TaskLauncher.startDmmLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if (errorPlatform == LoginType.AMAZON) { // Amazon
            TaskLauncher.startAmazonLogin(this.activity, new LoginTasks.CallbackTask(params.loginKey, params.loginType, params.getCallback()));
            this.finishActivity();
        }
        else if( error.code == ApiError.ERR_LOGOUT ) {
            dispatcher.dispatchResult( new LoginResultDispatcher.LogoutResult(params.loginType, error), params.getCallback());
        }
        else {
            dispatcher.dispatchResult( new LoginResultDispatcher.CancelResult(params.loginType, error), params.getCallback());
        }
    }
}
