/*
 * Sends an unbind request for the given user id, token and login type, then rewrites the stored
 * current login with the channel name, code and platform list from the server reply. `runTask`
 * hands the session from `SessionTask` to `refreshAccount`. The constructor installs a loading
 * dialog as the task's progress view.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UnbindRequest;
import com.netease.mpay.oversea.task.modules.response.ChannelInfo;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class AccountUpdateTask extends SessionTask {
    private String userId;
    private String token;
    private LoginType type;

    public AccountUpdateTask(Activity activity, String gameId, String userId,
                                       String token, LoginType type, RetryingApiCallback<ChannelInfo> callback) {
        super(activity, gameId, userId, callback);
        super.setProgress(LoadingDialog.create(activity, false));
        this.userId = userId;
        this.token = token;
        this.type = type;
    }

    protected ChannelInfo refreshAccount(AccountSession session) throws ApiCallException {
        ServerApi<ChannelInfo> api = new ServerApi<>(mActivity, mGameId);
        // The device id comes from the session's account; the login type is sent as its
        // `getValue()` form.
        ChannelInfo result = api.fetch(new UnbindRequest(session.getAccount().deviceId,
                userId, token, type.getValue()));
        LoginInfo accountLoginInfo = session.store.getLoginStore().getCurrentLoginInfo();
        // The stored login supplies user id, token, nickname and login type, and the reply
        // supplies name, code and platforms. `from()` and `withLoginType()` then apply the stored
        // login again.
        LoginInfo loginInfo = new LoginInfo.Builder(accountLoginInfo.userId, accountLoginInfo.token, accountLoginInfo.nickname,
                result.getName(), accountLoginInfo.loginType, result.getCode(), result.getPlatforms()).from(accountLoginInfo).withLoginType(accountLoginInfo.loginType).build();
        // Saving happens only after `fetch` returns, so an `ApiCallException` leaves the stored
        // login unchanged.
        session.store.getLoginStore().saveLogin(loginInfo);
        return result;
    }

    @Override
    protected Object runTask(AccountSession session) throws ApiCallException {
        return refreshAccount(session);
    }
}
