/*
 * Sends an open id, nickname and sign through FacebookLoginRequest and returns the server's
 * ProviderInfo without saving anything locally.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.FacebookLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class ExtendedLoginTask extends LoginTask {

    private String openId;
    private String nickname;
    private String sign;

    public ExtendedLoginTask(Activity activity, String gameId, String openId, String nickname, TaskType taskType, String sign, TaskCallback callback) {
        // Passes no token up and sets the flag to false.
        super(activity, gameId, null, false, taskType, false, callback);
        this.openId = openId;
        this.nickname = nickname;
        this.sign  = sign;
    }


    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // openId and nickname fill the slots FacebookLoginTask uses for user id and email. The two
        // slots FacebookLoginTask uses for token and phone are null, and sign goes last.
        return new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new FacebookLoginRequest(context.account.deviceId, openId,
                nickname,
                null,
                null,
                taskType,
                sign));
    }
}
