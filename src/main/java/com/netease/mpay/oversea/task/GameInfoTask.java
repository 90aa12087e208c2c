/*
 * Loads the game's channel configuration for a session and keeps it for reuse. The constructor
 * takes a response the caller may already hold and uses it to choose how much UI to show. A
 * background run is made quiet. A foreground run shows a loading dialog only when the stored
 * device id or the given response is absent. When the task runs, the server is called only if no
 * response was supplied, and icons are preloaded on every run.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.GameConfigRequest;
import com.netease.mpay.oversea.task.modules.response.ChannelResponse;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class GameInfoTask extends SessionTask<ChannelResponse> {

    /**
     * Starts as the caller's copy, which may be null, and is replaced by the fetched response
     * after the first successful fetch.
     */
    private ChannelResponse serverInfo;

    public GameInfoTask(Activity activity, String gameId, boolean backgroundExec, ChannelResponse serverInfo, ServerApiCallback<ChannelResponse> listener) {
        super(activity, gameId, null, listener);

        // Must be assigned before isAccountCacheMissing runs, because that check reads this field.
        this.serverInfo = serverInfo;

        // A background run is silenced and returns early, so it never shows a dialog, even when
        // the caches are empty.
        if (backgroundExec) {
            setQuiet();
            return;
        }
        //Show progress bar when initialize session.
        if (isAccountCacheMissing()) {
            super.setProgress(LoadingDialog.create(activity, false));
        }
    }

    /**
     * Returns true when there is no usable stored device id or no server info was passed in. For
     * example, a stored device id with a null serverInfo still returns true.
     */
    private boolean isAccountCacheMissing() {
        AccountManager tempAccountManager = new AccountManager(mActivity, mGameId);
        DeviceInfo tempAccount = tempAccountManager.getDeviceStore().getDeviceInfo();
        boolean accountCacheExists = tempAccount != null && !TextUtils.isEmpty(tempAccount.deviceId);
        boolean serverInfoCacheExists = serverInfo != null;
        return !accountCacheExists || !serverInfoCacheExists;
    }

    protected ChannelResponse fetchServerInfo(AccountSession session) throws ApiCallException {
        // The network call happens only when the field is null, so a response passed to the
        // constructor is used without a request.
        if (serverInfo == null) {
            ServerApi<ChannelResponse> gameInfoApi = new ServerApi<ChannelResponse>(mActivity, mGameId);
            serverInfo = gameInfoApi.fetch(new GameConfigRequest(mActivity));
        }
        // Runs even for a cached response, so icons are preloaded each time the task executes.
        serverInfo.preloadIcons(mActivity, mGameId);
        return serverInfo;
    }

    @Override
    protected ChannelResponse runTask(AccountSession session) throws ApiCallException {
        return fetchServerInfo(session);
    }

}
