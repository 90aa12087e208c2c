/*
 * Signs in through Google by sending the session's device id together with the caller's account
 * id, token, open id and extra data. The server's provider reply is merged into a new LoginInfo.
 * Fields not in the reply are taken from the stored login, and the task type is set on it. The
 * result is saved through the session's account store, and the provider info is returned with its
 * platform set to the saved login type.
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
import com.netease.mpay.oversea.task.modules.request.GoogleLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class GoogleLoginTask extends LoginTask {

    private String accountId;
    private String accessToken;
    private String openId;
    private String extraData;


    public GoogleLoginTask(Activity activity, String gameId, String accountId, String extraData, String accessToken, String openId, TaskType taskType, TaskCallback listener) {
        // The access token is passed as the bound user id, which SessionTask compares with the
        // stored login's userId on a not-logged-in error. The bind flag is true only when both
        // token and open id are non-empty. Because the force flag is false, LoginTask never
        // creates a dialog for this task.
        super(activity, gameId, accessToken, !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId), taskType, false, listener);
        this.accountId = accountId;
        this.accessToken = accessToken;
        this.openId = openId;
        this.extraData = extraData;
    }

    @Override
    protected ProviderInfo performLogin(TaskContext context) throws ApiCallException {
        // context.account is already resolved by TaskContext, which throws a login-expired error
        // if no device id is stored.
        GoogleLoginRequest request = new GoogleLoginRequest(context.account.deviceId, taskType, accountId, accessToken, openId, extraData);
        ProviderInfo googleResp = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(request);
        AccountManager currentManager = new AccountManager(mActivity, mGameId);
        // The current stored login is read so that from() can carry its values into the new
        // record.
        LoginInfo currentLogin = currentManager.getLoginStore().getLoginInfo();
        LoginInfo newLogin = new LoginInfo.Builder(googleResp.name, googleResp.secret, googleResp.clientId, googleResp.appId, LoginType.GOOGLE, googleResp.notice, googleResp.platforms).from(currentLogin).setTaskType(taskType).build();
        context.accountStore.getLoginStore().saveLogin(newLogin);
        // The returned platform is taken from the saved login, so callers see GOOGLE.
        googleResp.platform = newLogin.loginType;
        return googleResp;
    }

}
