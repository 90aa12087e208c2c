/*
 * Sends one social-login request and returns the server's ProviderInfo unchanged, saving nothing
 * locally.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.SocialLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

/**
 * Sends the access token and origin user id through the social request shape, keyed by the task
 * type's value.
 */
public class RefreshTokenTask extends LoginTask {

    private String accessToken;
    private String originUserId;

    public RefreshTokenTask(Activity activity, String gameId, String accessToken, String originUserId, TaskType taskType, TaskCallback callback) {
        // No token is passed up and the flag is false, even though an access token is given.
        super(activity, gameId, null, false, taskType, false, callback);
        this.accessToken = accessToken;
        this.originUserId = originUserId;
    }

    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // taskType is dereferenced here, so it must be non-null. The two middle slots are null and
        // originUserId goes last.
        return new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new SocialLoginRequest(context.account.deviceId, taskType.getValue(),
                accessToken,
                null,
                null,
                originUserId));
    }
}
