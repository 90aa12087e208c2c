/*
 * Signs in through any external provider given by loginType. It sends the session's device id,
 * user name, token, open id, task type and extra data in a LineLoginRequest for every provider.
 * The reply is merged with the stored login into a new LoginInfo of the given type with the task
 * type set. That login is saved through the session's account store, and the provider info is
 * returned with its platform set to that type.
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
import com.netease.mpay.oversea.task.modules.request.LineLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class ThirdPartyLoginTask extends LoginTask {
    private String userName;
    private String accessToken;
    private String openId;
    private String extraData;
    private LoginType loginType;

    public ThirdPartyLoginTask(Activity activity, String gameId, String userName, LoginType loginType, String accessToken, String openId, TaskType taskType, String extraData, boolean backgroundExec, TaskCallback listener) {
        // The access token becomes the bound user id, and the bind flag needs both token and open
        // id to be non-empty. backgroundExec is passed as the force flag, so a value of true makes
        // LoginTask show a loading dialog.
        super(activity, gameId, accessToken, !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId), taskType, backgroundExec, listener);
        this.userName = userName;
        this.accessToken = accessToken;
        this.openId = openId;
        this.extraData = extraData;
        this.loginType = loginType;
    }

    @Override
    protected ProviderInfo performLogin(TaskContext context) throws ApiCallException {
        // The same request type is used whatever loginType is, and loginType travels inside the
        // request.
        LineLoginRequest request = new LineLoginRequest(context.account.deviceId, userName, accessToken, openId, loginType, taskType, extraData);
        ProviderInfo lineResp = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(request);
        AccountManager amr = new AccountManager(mActivity, mGameId);
        // The stored login is read so from() can carry its values into the new record before the
        // save replaces it.
        LoginInfo currentLogin = amr.getLoginStore().getLoginInfo();
        LoginInfo newLogin = new LoginInfo.Builder(lineResp.name, lineResp.secret, lineResp.clientId, lineResp.appId, loginType, lineResp.notice, lineResp.platforms).from(currentLogin).setTaskType(taskType).build();
        context.accountStore.getLoginStore().saveLogin(newLogin);
        // The returned platform is the loginType passed to the constructor, as stored in the saved
        // login.
        lineResp.platform = newLogin.loginType;
        return lineResp;
    }
}
