/*
 * Fetches the user's role list through RoleListRequest. Before returning, it starts icon
 * preloading for each entry, so all of this runs on the background side of the task before the
 * callback receives the list.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.storage.cache.IconLoader;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.RoleListRequest;
import com.netease.mpay.oversea.task.modules.response.UserCenterResponse;

public class RoleListTask extends SessionTask<UserCenterResponse> {

    private String token;
    private String userId;
    /**
     * Keeps the most recent response after runTask returns.
     */
    private UserCenterResponse result;

    public RoleListTask(Activity activity, String gameId, String userId, String token, ServerApiCallback<UserCenterResponse> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected UserCenterResponse runTask(SessionTask.AccountSession session) throws ApiCallException {
        return fetchRoles(session);
    }

    protected UserCenterResponse fetchRoles(AccountSession session) throws ApiCallException {
        // The device id comes from the session's account, fetched if it is not already present.
        result = new ServerApi<UserCenterResponse>(mActivity, mGameId).fetch(new RoleListRequest(session.getOrFetchAccount().deviceId, userId, token));

        // entries must be non-null; an empty list simply preloads nothing.
        for (UserCenterResponse.EntryInfo role : result.entries) {
            IconLoader.preload(mActivity, mGameId, role.iconUrl);
        }

        return result;
    }

}
