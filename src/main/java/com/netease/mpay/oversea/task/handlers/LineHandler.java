/*
 * Handles login through the LINE SDK and shares its structure with the LINE games handler. It uses
 * a LineLogin session and the same LINE error texts and FAQ link. startTask picks between a
 * platform login on retry and a third-party login otherwise. Unlike the games handler, it has no
 * onDestroy cleanup.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LineLogin;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.PlatformLoginTask;
import com.netease.mpay.oversea.task.ThirdPartyLoginTask;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;

public class LineHandler extends LoginHandler {
    public LineHandler(Activity activity) {
        // Same LINE label string as the games handler, but with LoginType.LINE.
        super(activity, LoginType.LINE, activity.getString(R.string.netease_mpay_oversea__line));
    }

    public static void launch(Activity activity, LoginTasks.CallbackTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayActivity.launchLineLogin(activity, intent);
    }

    @Override
    protected LoginSession createSession() {
        return new LineLogin();
    }

    @Override
    protected ApiError createError(LoginError error) {
        int errorMesId = R.string.netease_mpay_oversea__login_line_connect_err;
        // On retry the retry wording is used. The session error's detail is appended either way.
        if (retrying){
            errorMesId = R.string.netease_mpay_oversea__login_line_connect_retry;
        }
        String errorMessage = new ErrorMessageBuilder(params.loginKey).addText(activity, errorMesId).addText(activity, error.detail).build().getMessage();
        StringBuilder stringBuilder = new StringBuilder(errorMessage);
        ApiError apiError = new ApiError(stringBuilder.toString());
        // The error carries a FAQ link taken from the superclass.
        String faqUrl = getFaqUrl(null, 9);
        apiError.faqUrl = faqUrl;
        return apiError;
    }

    @Override
    protected void startTask(String gameAccessToken, String channelAccessToken) {
        // On retry, only the channel token and existing user id go to the platform login.
        // Otherwise the third-party login also gets bind name and token when params is a
        // BindUserTask, and a flag set for any task type other than LOGIN.
        if (retrying) {
            (new PlatformLoginTask(activity, params.loginKey, channelAccessToken,
                    loginType, params.loginType, existingAccount != null ? existingAccount.userId : null,
                    resultHandler)).execute();
        } else {
            (new ThirdPartyLoginTask(activity, params.loginKey, channelAccessToken, loginType,
                    (params instanceof LoginTasks.BindUserTask) ? ((LoginTasks.BindUserTask)params).loginName : null,
                    (params instanceof LoginTasks.BindUserTask) ? ((LoginTasks.BindUserTask)params).bindToken : null,
                    params.loginType,
                    existingAccount != null ? existingAccount.userId : null,
                    params.loginType != TaskType.LOGIN,
                    resultHandler)).execute();
        }

    }
}
