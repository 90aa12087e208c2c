/*
 * Logs in with Twitter. The TwitterLoginHelper session supplies a token, and startTask sends it to
 * the server: a token refresh when retrying, otherwise an auth call that can also carry bind data.
 * createError turns a session error into an ApiError with retry-aware text and a FAQ link. Back
 * press cancels the login.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.login.TwitterLoginHelper;
import com.netease.mpay.oversea.task.RefreshTokenTask;
import com.netease.mpay.oversea.task.TwitterAuthTask;
import com.netease.mpay.oversea.task.modules.ApiError;

public class TwitterLoginHandler extends LoginHandler {

    public TwitterLoginHandler(Activity activity) {
        super(activity, LoginType.TWITTER, activity.getString(R.string.netease_mpay_oversea__twitter));
    }

    public static void startTwitterLogin(Activity activity, LoginTasks.CallbackTask arg) {
        Intent intent = new Intent();
        intent.putExtra("data", arg);
        MpayActivity.launchTwitterLogin(activity, intent);
    }

    @Override
    protected LoginSession createSession() {
        return new TwitterLoginHelper();
    }

    /**
     * The message joins the connect text, or the retry text when retrying is true, with the
     * LoginError's detail text.
     */
    @Override
    protected ApiError createError(LoginError loginError) {
        int errorTextId = R.string.netease_mpay_oversea__login_twitter_connect_err;
        if( retrying ) {
            errorTextId = R.string.netease_mpay_oversea__login_twitter_connect_retry;
        }

        StringBuilder error = new StringBuilder(new ErrorMessageBuilder(params.loginKey)
                .addText(activity, errorTextId)
                .addText(activity, loginError.detail)
                .build().getMessage());

        ApiError apiError = new ApiError(error.toString());
        // The FAQ link comes from getFaqUrl with the same arguments on every error.
        apiError.faqUrl = getFaqUrl(null, 5);

        return apiError;
    }

    @Override
    protected void startTask(String loginName, String accessToken) {
        // Retrying sends the token to RefreshTokenTask; otherwise TwitterAuthTask runs. Both pass
        // the existing user id or null, and both report to resultHandler.
        if (retrying) {
            new RefreshTokenTask(this.activity, params.loginKey, accessToken, existingAccount == null ? null : existingAccount.userId, resultHandler.getTask(), this.resultHandler).execute();
        } else {
            // Login name and bind token are sent only when the task is a BindUserTask, otherwise
            // null.
            new TwitterAuthTask(this.activity, params.loginKey, accessToken, existingAccount == null ? null : existingAccount.userId,
                    (params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask)params).loginName : null),
                    (params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask)params).bindToken : null),
                    resultHandler.getTask(), this.resultHandler).execute();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Dispatches a cancel with no error object and returns true so the back press counts as
        // handled.
        dispatcher.dispatchResult( new LoginResultDispatcher.CancelResult(params.loginType), params.getCallback());
        return true;
    }
}
