/*
 * `performLogin` sends a `SocialLoginRequest` built from the context's device id, the task type
 * value, the access token, the bind pair and the origin user id. It merges the reply with the
 * previous current login and saves the result as the new login. The reply's `platform` is then set
 * to the saved login's type before it is returned.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.SocialLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

/**
 * Signs in with a Twitter access token, then stores the returned login as the current TWITTER
 * account.
 */
public class TwitterAuthTask extends LoginTask {
    private String accessToken;
    private String bindUserId;
    private String bindUserToken;
    private String originUserId;

    public TwitterAuthTask(Activity activity, String gameId, String accessToken, String originUserId,
                           String bindUserId, String bindUserToken, TaskType taskType, TaskCallback callback) {
        // The fourth argument is true only when both bind values are non-empty.
        super(activity, gameId, bindUserId, !TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken), taskType, false, callback);
        this.accessToken = accessToken;
        this.bindUserId = bindUserId;
        this.bindUserToken = bindUserToken;
        this.originUserId = originUserId;
    }

    @Override
    protected ProviderInfo performLogin(TaskContext param) throws ApiCallException {
        ServerApi<ProviderInfo> api = new ServerApi<>(mActivity, mGameId);
        // The request kind is `taskType.getValue()`; the bind id and token may be null, as in a
        // refresh.
        ProviderInfo result = api.fetch(new SocialLoginRequest(param.account.deviceId,
                taskType.getValue(), accessToken, bindUserId, bindUserToken, originUserId));


        // The previous login is read through a new `AccountManager`, while the save below goes
        // through the task context's store.
        AccountManager manager = new AccountManager(mActivity, mGameId);
        LoginInfo prevInfo = manager.getLoginStore().getCurrentLoginInfo();
        LoginInfo loginInfo = new LoginInfo.Builder(result.name, result.secret, result.clientId, result.appId,
                LoginType.TWITTER, result.notice, result.platforms).from(prevInfo).setTaskType(taskType).build();
        param.accountStore.getLoginStore().saveLogin(loginInfo);
        // Read back from the built login, so the caller sees the type the builder finally settled
        // on.
        result.platform = loginInfo.loginType;
        return result;
    }
}
