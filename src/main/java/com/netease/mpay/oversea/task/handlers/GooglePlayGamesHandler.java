/*
 * Reuses the whole Google handler flow, including startTask, reportError and the settings and
 * store dialogs, but swaps in a GoogleLogin session and the Play Games wording for errors.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.login.GoogleLogin;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.modules.ApiError;

public class GooglePlayGamesHandler extends GoogleHandler {
    public GooglePlayGamesHandler(Activity activity) {
        super(activity,activity.getString(R.string.netease_mpay_oversea__google_play_games));
    }

    /**
     * Only the session class differs from the parent, which uses GoogleLoginHandler.
     */
    @Override
    protected LoginSession createSession() {
        return new GoogleLogin(params.loginType);
    }

    /**
     * Same shape as the parent's createError, using the Play Games connect and retry texts. For
     * its special codes, the parent's reportError still replaces this reason with its own text.
     */
    @Override
    protected ApiError createError(LoginError error) {
        ApiError ret = new ApiError(activity.getString(R.string.netease_mpay_oversea__login_google_play_games_connect_err));
        ret.faqUrl = getFaqUrl(null, 3);
        int reasonId = R.string.netease_mpay_oversea__login_google_play_games_connect_err;
        if(retrying) {
            reasonId = R.string.netease_mpay_oversea__login_google_play_games_connect_retry;
        }
        ret.reason = new ErrorMessageBuilder(params.loginKey).addText(activity, reasonId).addCode(activity, error.code).build().getMessage();
        return ret;
    }

}
