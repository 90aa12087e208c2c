package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.SdkTokenRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

/**
 * Exchanges a stored login's name and secret for fresh credentials while keeping its login type.
 */
public class ProcessOrderTask extends LoginTask {

    private final LoginInfo order;

    public ProcessOrderTask(Activity activity, String gameId, @NonNull LoginInfo order, TaskType taskType, TaskCallback callback) {
        // The flag is always false here, unlike the token-based Amazon and Facebook tasks.
        super(activity, gameId, order.userId, false, taskType, false, callback);
        this.order = order;
    }

    @Override
    protected ProviderInfo performLogin(TaskContext context) throws ApiCallException {

        ProviderInfo fetched = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new SdkTokenRequest(context.account.deviceId, order.token, order.userId, order.loginType) );
        LoginInfo info = new LoginInfo.Builder(fetched.name, fetched.secret, fetched.clientId, fetched.appId, order.loginType, fetched.notice, fetched.platforms).from(order).build();

        // Set after build so the saved info carries the order's extra.
        info.extra = order.extra;
        context.accountStore.getLoginStore().saveLogin(info);

        fetched.platform = info.loginType;

        return fetched;
    }
}
