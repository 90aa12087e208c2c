/*
 * Fetches the user's channel map through UserInfoRequest. The task always runs in quiet mode,
 * since the constructor calls setQuiet. When the map is empty or lacks the current platform, the
 * stored login info is rebuilt with the server's channel list and last channel, saved, and becomes
 * the new current platform. The response is returned unchanged either way.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UserInfoRequest;
import com.netease.mpay.oversea.task.modules.response.ChannelMapResponse;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public class ChannelListTask extends SessionTask<ChannelMapResponse> {

    private String userId;
    private String token;
    private LoginType platform;

    /**
     * A null lastChannel becomes LoginType.UNKNOWN. showProgress only decides whether a
     * LoadingDialog is attached.
     */
    public ChannelListTask(Activity activity, String gameId, String userId, String token, LoginType lastChannel, boolean showProgress, RetryingApiCallback<ChannelMapResponse> callback) {
        super(activity, gameId, userId, callback);
        if (showProgress)
            super.setProgress(LoadingDialog.create(activity, false));
        this.platform = lastChannel != null ? lastChannel:LoginType.UNKNOWN;  // platform is never null
        this.userId = userId;
        this.token = token;
        setQuiet();
    }

    @Override
    protected ChannelMapResponse runTask(SessionTask.AccountSession session) throws ApiCallException {
        return fetchChannels(session);
    }

    protected ChannelMapResponse fetchChannels(AccountSession session) throws ApiCallException {
        ChannelMapResponse response= new ServerApi<ChannelMapResponse>(
                mActivity, mGameId).fetch(new UserInfoRequest(session.getOrFetchAccount().deviceId, userId, token));

        // Example: channels {GUEST, FACEBOOK} with platform UNKNOWN makes containsKey false, so
        // the stored info is rewritten.
        if (response.channels.size() == 0
                || !response.channels.containsKey(platform)) {
            // oldInfo is dereferenced below, so stored login info must exist whenever this branch
            // runs.
            final LoginInfo oldInfo = new AccountManager(mActivity, mGameId).getLoginStore().getLoginInfo();
            ArrayList<LoginType> types = new ArrayList<LoginType>(response.channels.keySet());
            // An empty map yields [GUEST], so the saved channel list is never empty.
            if (types.isEmpty()) {
                types.add(LoginType.GUEST);
            }
            // Only the sixth and seventh builder arguments come from the response; every other
            // value is copied from oldInfo.
            final LoginInfo info = new LoginInfo.Builder(oldInfo.userId, oldInfo.token, oldInfo.nickname, oldInfo.account, oldInfo.loginType, response.lastChannel, types).from(oldInfo).build();
            session.store.getLoginStore().saveLogin(info);
            platform = info.loginType;      // update current channel
        }

        return response;
    }

}
