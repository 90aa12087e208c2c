/*
 * Sends a code and tag through GoogleLoginRequest and returns the server's ProviderInfo without
 * saving it locally.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.GoogleLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class CodeLoginTask extends LoginTask {

    private String code;
    private String tag;

    public CodeLoginTask(Activity activity, String gameId, String code, TaskType taskType, String tag, TaskCallback callback) {
        // No token is passed up and the flag is false.
        super(activity, gameId, null, false, taskType, false, callback);
        this.code = code;
        this.tag = tag;
    }

    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // The code takes the third slot; the next two are null, and the tag goes last.
        return new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new GoogleLoginRequest(context.account.deviceId,
                taskType,
                code,
                null,
                null,
                tag));
    }
}
