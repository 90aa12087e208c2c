/*
 * Sends a user id and token through AmazonLoginRequest and returns the server's ProviderInfo
 * without saving anything locally.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.AmazonLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class TokenLoginTask extends LoginTask {

    private String userId;
    private String token;

    public TokenLoginTask(Activity activity, String gameId, String userId, TaskType taskType, String token, TaskCallback callback) {
        // token is passed up, and the flag is false.
        super(activity, gameId, token, false, taskType, false, callback);
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // userId takes the slot AmazonLoginTask fills with its access token. The two middle slots
        // are null, and token goes last, where AmazonLoginTask sends its device id.
        return new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new AmazonLoginRequest(context.account.deviceId, userId,
                null,
                null,
                taskType,
                token));

    }
}
