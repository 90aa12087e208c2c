/*
 * Logs in through AmazonLoginRequest using an access token, refresh token and signature. It merges
 * the returned ProviderInfo with the previously stored login info and saves the result as an
 * AMAZON login. The same ProviderInfo is returned with its platform set from the saved record.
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
import com.netease.mpay.oversea.task.modules.request.AmazonLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class AmazonLoginTask extends LoginTask {

    private String accessToken;
    /**
     * Sent as the request's last argument, separately from the account device id taken from the
     * task context.
     */
    private String deviceId;
    private String refreshToken;
    private String signature;
    public AmazonLoginTask(Activity activity, String gameId, String accessToken, String refreshToken, String signature,
                           TaskType taskType, String deviceId, TaskCallback callback) {
        // The flag passed up is true only when both refreshToken and signature are non-empty. For
        // example, refreshToken "r" with an empty signature gives false.
        super(activity, gameId, refreshToken, !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(signature), taskType, false, callback);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.signature = signature;
        this.deviceId = deviceId;
    }

    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        ProviderInfo fetched = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new AmazonLoginRequest(context.account.deviceId, accessToken,
                refreshToken,
                signature,
                taskType, deviceId));
        // Read through a new AccountManager before saving, so from(oldInfo) can carry stored
        // fields the server response does not supply.
        LoginInfo oldInfo = new AccountManager(mActivity, mGameId).getLoginStore().getLoginInfo();
        // Login type is fixed to AMAZON whatever the server returns; setTaskType records which
        // task produced the login.
        LoginInfo info = new LoginInfo.Builder(fetched.name, fetched.secret, fetched.clientId, fetched.appId,
                LoginType.AMAZON, fetched.notice, fetched.platforms).from(oldInfo).setTaskType(taskType).build();
        context.accountStore.getLoginStore().saveLogin(info);
        // Copied from the built info so the caller sees the type that was actually saved.
        fetched.platform = info.loginType;
        return fetched;
    }
}
