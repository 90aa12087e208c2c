/*
 * Plugs the AMAZON login type into the shared LoginHandler flow: the base class gets an
 * AmazonLoginHelper session, and once it yields a token, startTask sends that token to the server
 * through one of two tasks. A first attempt runs AmazonLoginTask and passes a bind name and bind
 * token only when params is a BindUserTask. A retry, signalled by the inherited retrying flag,
 * runs TokenLoginTask instead, and createError then also fills a retry-specific reason. Both tasks
 * report to the shared resultHandler, and cancelling the loading dialog leads to onLoginCancelled.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.AmazonLoginHelper;
import com.netease.mpay.oversea.task.AmazonLoginTask;
import com.netease.mpay.oversea.task.TokenLoginTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class AmazonLoginHandler extends LoginHandler {
    public AmazonLoginHandler(Activity activity) {
        super(activity, LoginType.AMAZON, activity.getString(R.string.netease_mpay_oversea__amazon));
    }

    /**
     * Puts the task into the intent under the "data" extra and lets MpayActivity start the login
     * screen with it.
     */
    public static void startAmazonLogin(Activity activity, LoginTasks.CallbackTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayActivity.launchAmazonLogin(activity, intent);
    }

    @Override
    protected com.netease.mpay.oversea.login.LoginSession createSession() {
        return new AmazonLoginHelper();
    }

    @Override
    protected ApiError createError(com.netease.mpay.oversea.login.LoginError error) {
        ApiError apiError;
        // The message is the connect-error text followed by the session's error detail, built
        // against params.loginKey; the FAQ link comes from getFaqUrl with a null first argument
        // and 8.
        apiError = new ApiError(new ErrorMessageBuilder(params.loginKey)
                .addText(activity, R.string.netease_mpay_oversea__login_amazon_connect_err)
                .addText(activity, error.detail)
                .build().getMessage());
        apiError.faqUrl = getFaqUrl(null, 8);
        // On a retry the same detail is also attached as reason, behind the retry wording, so both
        // message and reason are set.
        if (retrying) {
            apiError.reason = new ErrorMessageBuilder(params.loginKey)
                    .addText(activity, R.string.netease_mpay_oversea__login_amazon_connect_retry)
                    .addText(activity, error.detail)
                    .build().getMessage();
        }
        return apiError;
    }

    @Override
    protected void startTask(String account, String token) {
        // These stay null, so a task that is not a BindUserTask sends null bind fields to
        // AmazonLoginTask.
        String bindLoginName = null;
        String bindToken = null;
        // A retry only checks the token again through TokenLoginTask, and sends no bind name or
        // bind token.
        if (retrying) {
            new TokenLoginTask(
                    activity,
                    params.loginKey,
                    token,
                    params.loginType,
                    existingAccount != null ? existingAccount.userId : null,
                    resultHandler)
                    .execute();
        } else {
            new AmazonLoginTask(
                    activity,
                    params.loginKey,
                    token,
                    (params instanceof LoginTasks.BindUserTask
                            ? ((LoginTasks.BindUserTask) params).loginName : bindLoginName),
                    (params instanceof LoginTasks.BindUserTask
                            ? ((LoginTasks.BindUserTask) params).bindToken : bindToken),
                    params.loginType,
                    existingAccount != null ? existingAccount.userId : null,
                    resultHandler)
                    .execute();
        }
    }

    @Override
    protected void showLoading() {
        // The dialog is created on the first call and reused afterwards; its cancel listener
        // routes a user cancel to onLoginCancelled.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(
                    activity,
                    true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onLoginCancelled();
                        }
                    });
        }
        progressDialog.showProgress();
    }
}
