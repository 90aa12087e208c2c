/*
 * Runs the PSN web login page. buildUrl builds the game login URL from the stored device id, the
 * existing user id and, for bind tasks only, the bind user id and token. cancelLogin clears the
 * web view and reports a connection error to the result handler.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;

public class PsnLoginHandler extends WebLoginHandler {

    public PsnLoginHandler(Activity activity) {
        super(activity, LoginType.PSN, activity.getString(R.string.netease_mpay_oversea__psn));
    }

    public static void launch(Activity activity, LoginTasks.WebLoginTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayUserCenterActivity.launchPsnLogin(activity, intent);
    }

    @Override
    protected String buildUrl(@NonNull String reason) {

        String bindUserId = null;
        String bindUserToken = null;
        String existingUserId = null;

        // The existing user id is sent whenever an account exists. Bind id and token are added
        // only for BIND_USER or API_BIND. For example, a LOGIN task with an account sends the user
        // id with both bind values null.
        if (existingAccount != null) {
            existingUserId = existingAccount.userId;
            if(TaskType.BIND_USER == params.loginType || TaskType.API_BIND == params.loginType) {
                bindUserId = existingAccount.userId;
                bindUserToken = existingAccount.token;
            }
        }

        DeviceInfo didInfo = (new AccountManager(activity, params.loginKey)).getDeviceStore().getDeviceInfo();
        // The device id comes from the stored device info, and the page is the task's PSN URL.
        return QueryRequest.GameLoginUrlRequest.buildGameLoginUrl(activity, params.loginKey ,didInfo.deviceId,
                existingUserId, bindUserId, bindUserToken, params.loginType, reason);
    }

    @Override
    protected void cancelLogin() {
        // The web view is cleared before the error is reported.
        clearWebView();

        int errorMessageId = R.string.netease_mpay_oversea__login_psn_connect_err;
        // A retry swaps in the retry wording.
        if (retrying) {
            errorMessageId = R.string.netease_mpay_oversea__login_psn_connect_retry;
        }
        String message = new ErrorMessageBuilder(params.loginKey).addText(activity, errorMessageId).build().getMessage();
        ApiError error = new ApiError(message);
        // Cancelling is reported to the result handler as an error with the default code.
        resultHandler.onErrorWithCode(ApiError.ERR_DEFAULT, error);
    }

}
