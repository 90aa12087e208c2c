/*
 * Logs in a user id and token through DmmLoginRequest and returns the server's ProviderInfo as is,
 * without saving anything locally.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.DmmLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class ChannelLoginTask extends LoginTask {

    private String userId;
    private String token;

    public ChannelLoginTask(Activity activity, String gameId, String userId, TaskType taskType, String token,
                           TaskCallback callback) {
        // Passes no token up and sets the flag to false.
        super(activity, gameId, null, false, taskType, false, callback);
        this.userId = userId;
        this.token = token;
    }


    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // Argument order: device id, userId, two nulls, task type, then token in the last slot.
        return new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new DmmLoginRequest(context.account.deviceId, userId,
                null,
                null,
                taskType,
                token));
    }
}
