/*
 * Handles login through the LINE games SDK. createSession supplies the SDK session. createError
 * turns a session failure into an ApiError with a FAQ link. startTask sends the channel token to
 * the server through one of two tasks, depending on whether this is a retry. On destroy, the
 * callbacks held by the SDK's shared callback handler are cleared.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LineGameLogin;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.PlatformLoginTask;
import com.netease.mpay.oversea.task.ThirdPartyLoginTask;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.tools.Logging;

/**
 * Line玩游戏SDK接入
 */
public class LineGameHandler extends LoginHandler {
    public LineGameHandler(Activity activity) {
        super(activity, LoginType.LINE_GAME, activity.getString(R.string.netease_mpay_oversea__line));
        // Logs the activity and handler pair so each handler instance can be matched to its
        // activity.
        Logging.log("activity:LineGameHandler:"+activity+", handler:"+this);
    }

    public static void launch(Activity activity, LoginTasks.CallbackTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayActivity.launchLineGameLogin(activity, intent);
    }

    @Override
    protected LoginSession createSession() {
        return new LineGameLogin();
    }

    @Override
    protected ApiError createError(LoginError error) {
        int errorMesId = R.string.netease_mpay_oversea__login_line_connect_err;
        // A retry swaps in the retry wording. The error detail is appended in both cases.
        if (retrying){
            errorMesId = R.string.netease_mpay_oversea__login_line_connect_retry;
        }
        // The message is the chosen text followed by the session error's detail, built for this
        // login key.
        String errorMessage = new ErrorMessageBuilder(params.loginKey).addText(activity, errorMesId).addText(activity, error.detail).build().getMessage();
        StringBuilder stringBuilder = new StringBuilder(errorMessage);
        ApiError apiError = new ApiError(stringBuilder.toString());
        // Attaches a FAQ link to the error before it is returned.
        String faqUrl = getFaqUrl(null, 9);
        apiError.faqUrl = faqUrl;
        return apiError;
    }

    @Override
    protected void startTask(String gameAccessToken, String channelAccessToken) {
        // A retry sends the channel token with the existing user id to a platform login. A first
        // attempt goes through the third-party login instead. That path also passes bind name and
        // token, but only for a BindUserTask, plus a flag that is true for any task type other
        // than LOGIN. gameAccessToken is not used here.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown. It empties the singleton callback handler's list
        // when this handler is destroyed.
        LineGameLogin.CallbackHandler.getInstance().clearCallbacks();
    }
}
