/*
 * Shows which sign-in channels are linked to the current account and lets the user link or unlink
 * them. launchSelectBind packs a ThirdPartyLoginTask into the "data" extra, and onCreate reads it
 * back. bindWithToken then asks the server for the account's linked channels, caches the reply in
 * SdkContext and has showBindChannels fill the grid. Tapping an entry does one of two things: it
 * starts that channel's login handler in bind mode, whose outcome comes back through
 * onActivityResult and triggers a fresh query, or it confirms and sends an unlink request that
 * patches the cache and the grid in place. bindChanged records whether anything changed and goes
 * out with every close result.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.AccountUpdateTask;
import com.netease.mpay.oversea.task.ChannelListTask;
import com.netease.mpay.oversea.task.RetryingApiCallback;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ChannelInfo;
import com.netease.mpay.oversea.task.modules.response.ChannelMapResponse;
import com.netease.mpay.oversea.task.modules.response.ChannelResponse;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;
import com.netease.mpay.oversea.widget.TitleBarView;
import com.netease.mpay.oversea.widget.WidgetHelper;

import java.util.ArrayList;

// 绑定入口页。
public class SelectBindHandler extends ActivityHandler {

    /**
     * TaskType given to every retrying callback, logout result and web login task started from
     * this page, so all of them report the same source.
     */
    private static final TaskType BIND_SOURCE = TaskType.BIND_USER;
    /**
     * Candidate channels in display order. showBindChannels keeps only those the config enables.
     * Each type appears once, which the unlink update relies on when it stops at the first
     * matching grid entry.
     */
    private static final LoginType[] BIND_CHANNELS = new LoginType[]{LoginType.GOOGLE, LoginType.FACEBOOK, LoginType.TWITTER, LoginType.LINE, LoginType.LINE_GAME, LoginType.STEAM, LoginType.AMAZON, LoginType.DMM, LoginType.PSN};

    /**
     * Parameters from the launching intent. If this is null or lacks userName or accessToken,
     * onCreate closes at once. Its loginKey, credentials and callback are reused by every request
     * and result on this page.
     */
    private LoginTasks.ThirdPartyLoginTask bindParams;
    /**
     * SDK config from SdkContext, not per-user data. It decides which channels are enabled and
     * carries the authorized flag that gates unlinking.
     */
    private ChannelResponse accountInfo;
    /**
     * Kept so a successful unlink can swap the affected entry and redraw. It stays null until the
     * first channel list arrives.
     */
    private BindChannelAdapter channelAdapter;

    /**
     * Set true after a bind returns LOGIN_SUCCESS or an unlink succeeds. It is passed in each
     * CloseViewResult so the caller can tell the account's links changed.
     */
    private boolean bindChanged = false;

    public SelectBindHandler(Activity _activity) {
        super(_activity);
    }

    /**
     * The "data" key here must match the one onCreate reads back with getSerializableExtra.
     */
    public static void launchSelectBind(Activity activity, LoginTasks.ThirdPartyLoginTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayUserCenterActivity.launchSelectBind(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();

        // A wrong-typed extra throws ClassCastException. It is logged and bindParams stays null,
        // which the next check turns into a close.
        try {
            bindParams = (LoginTasks.ThirdPartyLoginTask) intent.getSerializableExtra("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }

        if (null == bindParams || TextUtils.isEmpty(bindParams.userName) || TextUtils.isEmpty(bindParams.accessToken)) {
            // No callback is passed, since there may be no usable parameters to take one from.
            dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), null);
            return;
        }

        activity.setContentView(R.layout.netease_mpay_oversea__select_bind_channel);

        TextView tips = (TextView) activity.findViewById(R.id.netease_mpay_oversea__bind_tips);
        accountInfo = SdkContext.getInstance().getConfig();
        // The description is optional. With no texts block or an empty string the tips view is
        // GONE, so it takes no layout space.
        if (null != accountInfo.texts && !TextUtils.isEmpty(accountInfo.texts.bindUserDescription)) {
            tips.setText(accountInfo.texts.bindUserDescription);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }

        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        // Tapping the title bar closes the page the same way as the back key, reporting
        // bindChanged.
        titleBar.setTitle(new WidgetHelper.ViewClickListener() {
            @Override
            protected void onViewClick(View view) {
                dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(bindChanged), bindParams.getCallback());
            }
        }, activity.getString(R.string.netease_mpay_oversea__bind_account));

        TextView versionLabel = (TextView) activity.findViewById(R.id.netease_mpay_oversea__version);
        // The version label is a fixed string, not read from the package.
        versionLabel.setText("a1.21.1");

        // First channel query, made with the launch credentials. The grid stays hidden behind the
        // loading view until showBindChannels runs.
        bindWithToken(bindParams.userName, bindParams.accessToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the listed request codes are handled here. Any other code gets only the
        // base class handling done above.
        if (10 == requestCode
                || 11 == requestCode
                || 13 == requestCode
                || 21 == requestCode
                || 22 == requestCode
                || 18 == requestCode
                || 25 == requestCode
                || 14 == requestCode
                || 19 == requestCode) {
            LoginResultDispatcher.LoginResult task = dispatcher.parseResult(data);

            if (LoginResultDispatcher.ResultType.CANCEL == task.type) {
                // A cancelled bind keeps the page open and shows the reason from the result. The
                // cast assumes a CANCEL type always comes as a CancelResult.
                ErrorDialogHelper.Builder.createError(activity, new ApiError(((LoginResultDispatcher.CancelResult) task).error.reason), null).show();
            } else if (LoginResultDispatcher.ResultType.LOGIN_SUCCESS == task.type) {
                // A finished bind re-reads the login store for this loginKey. It then re-queries
                // with the stored userId and token, not the launch credentials, so the grid shows
                // the new link.
                bindChanged = true;
                LoginInfo loginInfo = new AccountManager(activity, bindParams.loginKey).getLoginStore().getLoginInfo();
                bindWithToken(loginInfo.userId, loginInfo.token);
            } else {
                // Any other result type is forwarded to the dispatcher with the caller's callback.
                dispatcher.handleResultIntent(data, bindParams.getCallback());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to report the key handled. The page closes through the dispatcher with
        // bindChanged.
        dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(bindChanged), bindParams.getCallback());
        return true;
    }

    /**
     * Fetches the channels linked to user and drives the page from the outcome. Success caches and
     * renders them. Failure shows an error whose dismissal closes the page. Logout or role errors
     * end the page with a LogoutResult tagged BIND_SOURCE. Called from onCreate and again after
     * each successful bind.
     */
    protected void bindWithToken(String user, String token) {
        new ChannelListTask(activity, bindParams.loginKey, user, token, bindParams.platform, true,
                new RetryingApiCallback(activity, bindParams.loginKey, BIND_SOURCE) {
                    @Override
                    public void handleFailure(int code, ApiError error) {
                        ErrorDialogHelper.Builder.createError(SelectBindHandler.this.activity, error, new ErrorDialogHelper.DialogListener() {
                            @Override
                            public void onDismiss() {
                                dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(bindChanged), bindParams.getCallback());
                            }
                        }).show();
                    }

                    @Override
                    public void handleLogout(ApiError error) {
                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(BIND_SOURCE, error), bindParams.getCallback());
                    }

                    // The cache key is this call's user argument, which after a bind is the stored
                    // userId rather than the launch userName.
                    public void handleChannels(ChannelMapResponse channels) {
                        // 缓存该用户的绑定渠道
                        SdkContext.getInstance().setChannelMap(user, channels);

                        showBindChannels(channels);
                    }

                    @Override
                    public void handleResult(String deviceId, ProviderInfo info) {
                        // This outcome is reported as a guest login in the switch-account flow,
                        // not a bind, with platform overwritten before dispatch.
                        info.platform = LoginType.GUEST;
                        dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(TaskType.SWITCH_ACCOUNT, deviceId, info), bindParams.getCallback());
                    }

                    @Override
                    public void handleRoleError(ApiError error) {
                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(BIND_SOURCE, error), bindParams.getCallback());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The response is cast straight to ChannelMapResponse, so the task must
                        // deliver that type on success.
                        handleChannels((ChannelMapResponse) o);
                    }
                }).execute();
    }

    /**
     * Hides the loading view, shows the grid and builds one entry per enabled channel in
     * BIND_CHANNELS order. Each entry pairs its display info with the linked name and whether it
     * is linked. Example: if the config enables three channels and the account has one of them
     * linked, the grid gets three entries and one is marked linked with its name.
     */
    private void showBindChannels(ChannelMapResponse channelMap) {
        activity.findViewById(R.id.netease_mpay_oversea__loading).setVisibility(View.GONE);
        GridView grid = (GridView) activity.findViewById(R.id.netease_mpay_oversea__bind_channel_list);
        grid.setVisibility(View.VISIBLE);

        ArrayList<LoginTypeHolder<LoginTypeHolder.BindLoginInfo>> entries = new ArrayList<LoginTypeHolder<LoginTypeHolder.BindLoginInfo>>();
        for (LoginType type : BIND_CHANNELS) {
            if (accountInfo.isChannelEnabled(type)) {
                boolean isBounded = channelMap.hasChannel(type);
                String loginName = channelMap.getChannelValue(type);
                entries.add(new LoginTypeHolder<LoginTypeHolder.BindLoginInfo>(type, new LoginTypeHolder.BindLoginInfo(LoginTypeHolder.getLoginInfo(activity, type), loginName, isBounded, accountInfo.authorized)));
            }
        }

        // Two columns only in landscape with more than one entry. For example, 3 entries in
        // landscape give 2 columns, while 1 entry in landscape or any count in portrait gives 1.
        // The same count is handed to the adapter.
        int numColumns = (entries.size() > 1 && (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape))) ? 2 : 1;
        grid.setNumColumns(numColumns);

        channelAdapter = new BindChannelAdapter(activity, numColumns, entries, new BindChannelAdapter.OnBindEntryClickListener() {
            @Override
            public void onEntryClick(LoginTypeHolder<LoginTypeHolder.BindLoginInfo> selected) {
                // Clicks with no entry or no type are ignored.
                if (null == selected || null == selected.loginType) {
                    return;
                }

                // 已绑定且允许解绑时进入解绑流程，否则发起绑定
                if (selected.data.enabled && accountInfo.authorized) {
                    unbindChannel(selected.loginType);
                } else {
                    // Also reached for linked entries when authorized is false, so then every tap
                    // starts a bind.
                    bindChannel(selected.loginType);
                }
            }
        });
        grid.setAdapter(channelAdapter);
    }

    /**
     * Builds a BindUserTask from the launch credentials and hands it to the chosen channel's
     * handler; the result returns through onActivityResult. The local bindParams shadows the
     * field, so this.bindParams is used wherever the launch parameters are meant. Types not in the
     * switch do nothing.
     */
    private void bindChannel(LoginType loginType) {
        LoginTasks.BindUserTask bindParams = new LoginTasks.BindUserTask(this.bindParams.loginKey, this.bindParams.userName, this.bindParams.accessToken, null);
        switch (loginType) {
            case GOOGLE:
                GoogleHandler.launchGoogleLogin(activity, bindParams);
                break;
            case FACEBOOK:
                FacebookLoginHandler.launch(activity, bindParams);
                break;
            case TWITTER:
                TwitterLoginHandler.startTwitterLogin(activity, bindParams);
                break;
            case LINE:
                LineHandler.launch(activity, bindParams);
                break;
            case LINE_GAME:
                LineGameHandler.launch(activity, bindParams);
                break;
            case STEAM: {
                // Steam and PSN take a WebLoginTask instead, tagged BIND_SOURCE. It carries the
                // configured id and the local BindUserTask's callback.
                LoginTasks.WebLoginTask task = new LoginTasks.WebLoginTask(this.bindParams.loginKey,
                        BIND_SOURCE, SdkContext.getInstance().getConfig().getSteamId(), null, bindParams.getCallback());
                SteamLoginHandler.startSteamLogin(activity, task);
                break;
            }
            case PSN: {
                LoginTasks.WebLoginTask task = new LoginTasks.WebLoginTask(this.bindParams.loginKey,
                        BIND_SOURCE, SdkContext.getInstance().getConfig().getPsnId(), null, bindParams.getCallback());
                PsnLoginHandler.launch(activity, task);
                break;
            }
            case AMAZON:
                AmazonLoginHandler.startAmazonLogin(activity, bindParams);
                break;
            case DMM:
                DmmLoginHandler.launch(activity, bindParams);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the confirm button sends the unlink request; the cancel
     * listener is empty, so cancelling changes nothing.
     */
    private void unbindChannel(final LoginType loginType) {
        ErrorDialogHelper.Builder.create(activity, activity.getString(R.string.netease_mpay_oversea__unbind_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Unlinks loginType with the launch credentials. The callback matches
                        // bindWithToken's except on success, which shows a notice and updates
                        // state in place instead of re-querying.
                        new AccountUpdateTask(activity, bindParams.loginKey, bindParams.userName, bindParams.accessToken, loginType,
                                new RetryingApiCallback(activity, bindParams.loginKey, BIND_SOURCE) {
                                    @Override
                                    public void handleFailure(int code, ApiError error) {
                                        ErrorDialogHelper.Builder.createError(SelectBindHandler.this.activity, error, new ErrorDialogHelper.DialogListener() {
                                            @Override
                                            public void onDismiss() {
                                                dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(bindChanged), bindParams.getCallback());
                                            }
                                        }).show();
                                    }

                                    @Override
                                    public void handleLogout(ApiError error) {
                                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(BIND_SOURCE, error), bindParams.getCallback());
                                    }

                                    public void handleUnbindResult(ChannelInfo channelInfo) {
                                        ErrorDialogHelper.alert(SelectBindHandler.this.activity,
                                                SelectBindHandler.this.activity.getString(R.string.netease_mpay_oversea__unbind_success)).show();

                                        bindChanged = true;
                                        // Keeps the launch parameters' platform list in step with
                                        // the server reply.
                                        bindParams.platforms = channelInfo.getPlatforms();
                                        // Removes the type from the cached map for the launch
                                        // userName and stores the map back, so later readers of
                                        // the cache see the unlink.
                                        ChannelMapResponse channelMap = SdkContext.getInstance().getChannelMap(bindParams.userName);
                                        channelMap.channels.remove(loginType);

                                        SdkContext.getInstance().setChannelMap(bindParams.userName, channelMap);

                                        // Replaces the matching entry with an unlinked one that
                                        // has no name but keeps its display info, then redraws.
                                        // The adapter is null if the list never loaded.
                                        if (null != channelAdapter && null != channelAdapter.items) {
                                            for (LoginTypeHolder<LoginTypeHolder.BindLoginInfo> holder : channelAdapter.items) {
                                                if (null != holder && loginType == holder.loginType) {
                                                    holder.data = new LoginTypeHolder.BindLoginInfo(holder.data.info, null, false, accountInfo.authorized);
                                                    break;
                                                }
                                            }

                                            channelAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void handleResult(String deviceId, ProviderInfo info) {
                                        info.platform = LoginType.GUEST;
                                        dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(TaskType.SWITCH_ACCOUNT, deviceId, info), bindParams.getCallback());
                                    }

                                    @Override
                                    public void handleRoleError(ApiError error) {
                                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(BIND_SOURCE, error), bindParams.getCallback());
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        handleUnbindResult((ChannelInfo) o);
                                    }
                                }
                        ).execute();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                },
                null).show();
    }
}
