/*
 * Logs in through FacebookLoginRequest with user id, email, access token, phone and an extra
 * value. It merges the returned ProviderInfo with the stored login info, attaches a profile built
 * from the user id and email, and saves it as a FACEBOOK login. The returned ProviderInfo's
 * platform is set from the saved record.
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
import com.netease.mpay.oversea.task.modules.request.FacebookLoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public class FacebookLoginTask extends LoginTask {

    private String userId;
    private String email;
    private String accessToken;
    private String phone;
    private String extra;

    public FacebookLoginTask(Activity activity, String gameId, String userId, String email, String accessToken, String phone,
                             TaskType taskType, String extra, TaskCallback callback) {
        // accessToken is passed up, and the flag is true only when both accessToken and phone are
        // non-empty; a missing phone makes it false.
        super(activity, gameId, accessToken, !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(phone), taskType, false, callback);
        this.userId = userId;
        this.email = email;
        this.accessToken = accessToken;
        this.phone = phone;
        this.extra  = extra;
    }


    @Override
    protected ProviderInfo performLogin(LoginTask.TaskContext context) throws ApiCallException {
        // extra fills the last slot, the one ExtendedLoginTask uses for its sign.
        ProviderInfo fetched = new ServerApi<ProviderInfo>(mActivity, mGameId).fetch(new FacebookLoginRequest(context.account.deviceId, userId,
                email,
                accessToken,
                phone,
                taskType,
                extra));
        // Stored info is read first so from() can carry its fields into the new record.
        LoginInfo oldInfo = new AccountManager(mActivity, mGameId).getLoginStore().getLoginInfo();
        // setProfile runs after from(oldInfo), so the new user id and email take the place of any
        // profile carried from the stored info.
        LoginInfo info = new LoginInfo.Builder(fetched.name, fetched.secret, fetched.clientId, fetched.appId,
                LoginType.FACEBOOK, fetched.notice, fetched.platforms).from(oldInfo).setProfile(new LoginInfo.UserProfile(userId, email))
                .setTaskType(taskType).build();
        // Saved through the context's account store before returning, so a later read of stored
        // info sees this login.
        context.accountStore.getLoginStore().saveLogin(info);
        fetched.platform = info.loginType;
        return fetched;
    }
}
