/*
 * Supplies the Facebook-specific session, error and server task for LoginHandler's flow, and
 * launch starts the hosting activity with the task parameters. While retrying is set, the error
 * also carries a retry reason and the user and token go to ExtendedLoginTask. Otherwise
 * FacebookLoginTask gets them together with any bind data.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.ExtendedLoginTask;
import com.netease.mpay.oversea.task.FacebookLoginTask;
import com.netease.mpay.oversea.task.modules.ApiError;

public class FacebookLoginHandler extends LoginHandler {
    public static void launch(Activity activity, LoginTasks.CallbackTask params) {
        Intent fbLogin = new Intent();
        // Stored under the same "data" key that LoginHandler.readLoginParams reads.
        fbLogin.putExtra("data", params);
        MpayActivity.launchFacebookLogin(activity, fbLogin);
    }

    public FacebookLoginHandler(Activity activity) {
        super(activity, LoginType.FACEBOOK, activity.getString(R.string.netease_mpay_oversea__facebook));
    }

    @Override
    protected LoginSession createSession() {
        return new com.netease.mpay.oversea.login.FacebookLoginHandler();
    }

    @Override
    protected ApiError createError(LoginError loginError) {
        // The message is the connect-error text followed by the session's detail. The FAQ link
        // uses channel 4 and passes a null device id, so getFaqUrl fills in the stored one.
        ApiError apiError = new ApiError(new ErrorMessageBuilder(params.loginKey)
                .addText(activity, R.string.netease_mpay_oversea__login_facebook_connect_err)
                .addText(activity, loginError.detail)
                .build()
                .getMessage());
        apiError.faqUrl = getFaqUrl(null, 4);
        // reason is filled only when retrying, with the retry text plus detail.
        // ApiLoginCallback.showRetryDialog shows reason as its dialog text.
        if (retrying) {
            apiError.reason = new ErrorMessageBuilder(params.loginKey)
                    .addText(activity, R.string.netease_mpay_oversea__login_facebook_connect_retry)
                    .addText(activity, loginError.detail)
                    .build()
                    .getMessage();
        }
        return apiError;
    }

    @Override
    protected void startTask(String user, String token) {
        if (retrying) {
            new ExtendedLoginTask(activity,
                    params.loginKey,
                    user,
                    token,
                    params.loginType,
                    null == existingAccount ? null : existingAccount.userId,
                    resultHandler)
                    .execute();
        } else {
            // Bind name and bind token come from params only when it is a BindUserTask; otherwise
            // both are null.
            new FacebookLoginTask(activity,
                    params.loginKey,
                    user,
                    token,
                    params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask) params).loginName : null,
                    params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask) params).bindToken : null,
                    params.loginType,
                    null == existingAccount ? null : existingAccount.userId,
                    resultHandler)
                    .execute();
        }
    }
}
