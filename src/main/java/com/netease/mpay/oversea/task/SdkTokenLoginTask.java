/*
 * Logs in again with the token, user id and login type of an already stored login through
 * SdkTokenRequest. It rebuilds the login info from the server's fields over the stored record and
 * saves it. The stored login type is kept rather than any type from the response.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.SdkTokenRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class SdkTokenLoginTask extends LoginTask {

    /**
     * Dereferenced in the constructor, so it must be non-null.
     */
    private final LoginInfo storedLogin;

    public SdkTokenLoginTask(Activity activity, String gameId, @NonNull LoginInfo storedLogin, TaskType taskType, TaskCallback callback) {
        // The stored user id goes into the slot other tasks fill with a token, and the flag is
        // false.
        super(activity, gameId, storedLogin.userId, false, taskType, false, callback);
        this.storedLogin = storedLogin;
    }

    @Override
    protected ProviderInfo performLogin(TaskContext context) throws ApiCallException {

        ProviderInfo fetched = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new SdkTokenRequest(context.account.deviceId, storedLogin.token, storedLogin.userId, storedLogin.loginType) );
        // from(storedLogin) uses the record passed in, not a fresh read from the store.
        LoginInfo info = new LoginInfo.Builder(fetched.name, fetched.secret, fetched.clientId, fetched.appId, storedLogin.loginType, fetched.notice, fetched.platforms).from(storedLogin).build();

        // Set after build so the saved info carries the stored login's extra.
        info.extra = storedLogin.extra;
        context.accountStore.getLoginStore().saveLogin(info);

        // Reflects the stored login type, since the built info was given storedLogin.loginType.
        fetched.platform = info.loginType;

        return fetched;
    }
}
