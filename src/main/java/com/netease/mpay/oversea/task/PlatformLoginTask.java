/*
 * Sends an open id, token and an explicit LoginType through LineLoginRequest. It returns the
 * server's ProviderInfo without saving anything locally.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.LineLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class PlatformLoginTask extends LoginTask {

    /**
     * Passed to the request as is; a null here is not replaced.
     */
    private LoginType platform;
    private String openId;
    private String token;

    public PlatformLoginTask(Activity activity, String gameId, String openId, LoginType platform, TaskType taskType, String token,TaskCallback callback) {
        // No token is passed up and the flag is false.
        super(activity, gameId, null, false, taskType, false, callback);
        this.openId = openId;
        this.token = token;
        this.platform = platform;
    }

    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // Argument order: device id, openId, two nulls, platform, task type, then token.
        return new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new LineLoginRequest(context.account.deviceId, openId,
                null,
                null,
                platform,
                taskType,
                token));


    }
}
