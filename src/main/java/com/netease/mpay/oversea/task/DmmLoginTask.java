/*
 * Logs in through DmmLoginRequest using an access token, refresh token and signature. It merges
 * the returned ProviderInfo with the stored login info and saves the result as a DMM login. The
 * returned ProviderInfo carries the saved login type as its platform.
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
import com.netease.mpay.oversea.task.modules.request.DmmLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class DmmLoginTask extends LoginTask {
    private String accessToken;
    /**
     * Sent as the request's last argument, alongside the account device id from the task context.
     */
    private String deviceId;
    private String refreshToken;
    private String signature;
    public DmmLoginTask(Activity activity, String gameId, String accessToken, String refreshToken, String signature,
                           TaskType taskType, String deviceId, TaskCallback callback) {
        // The flag passed up is true only when both refreshToken and signature are non-empty. An
        // empty signature makes it false even if a refresh token is present.
        super(activity, gameId, refreshToken, !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(signature), taskType, false, callback);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.signature = signature;
        this.deviceId = deviceId;
    }

    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // The device id is read from context.account, which the base task must have filled in
        // before calling performLogin.
        ProviderInfo fetched = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new DmmLoginRequest(context.account.deviceId, accessToken,
                refreshToken,
                signature,
                taskType, deviceId));
        // Stored info is read before saving, so fields it holds survive through from().
        LoginInfo oldInfo = new AccountManager(mActivity, mGameId).getLoginStore().getLoginInfo();
        // Login type is fixed to DMM regardless of the server response; setTaskType records the
        // task that produced it.
        LoginInfo info = new LoginInfo.Builder(fetched.name, fetched.secret, fetched.clientId, fetched.appId,
                LoginType.DMM, fetched.notice, fetched.platforms).from(oldInfo).setTaskType(taskType).build();
        // Saved through the context's account store, not through the AccountManager used for the
        // read above.
        context.accountStore.getLoginStore().saveLogin(info);
        // Copied from the built info so callers see the saved login type.
        fetched.platform = info.loginType;
        return fetched;
    }
}
