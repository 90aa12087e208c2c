/*
 * Performs a guest sign-in with the session's device id and an optional guest id. It saves the
 * server's reply as a fresh GUEST login and returns the provider info with its platform set to
 * GUEST. No user id is bound, and the bind flag is false. A loading dialog is shown only when
 * forceCallback is true.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.GuestLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class GuestLoginTask extends LoginTask {

    private String guestId;

    public GuestLoginTask(Activity activity, String gameId, String guestId, TaskType taskType, boolean forceCallback, TaskCallback listener) {
        super(activity, gameId, null, false, taskType, forceCallback, listener);
        this.guestId = guestId;
    }

    @Override
    protected ProviderInfo performLogin(TaskContext context) throws ApiCallException {
        // Sends taskType.getValue(), which is null for task types without a string form, such as
        // PAYMENT.
        GuestLoginRequest request = new GuestLoginRequest(context.account.deviceId, taskType.getValue(), guestId);
        ProviderInfo guestResp = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(request);
        // Unlike the Google and third-party tasks, this login is not merged with the stored one
        // through from() and carries no task type.
        LoginInfo loginInfo = new LoginInfo.Builder(guestResp.name, guestResp.secret, guestResp.clientId, guestResp.appId, LoginType.GUEST, guestResp.notice, guestResp.platforms)
                .build();
        context.accountStore.getLoginStore().saveLogin(loginInfo);
        guestResp.platform = loginInfo.loginType;
        return guestResp;
    }
}
