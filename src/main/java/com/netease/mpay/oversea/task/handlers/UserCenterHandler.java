/*
 * Drives a user-center screen that shows the current account's id, nickname and login-type icon
 * above a grid of action entries fetched from the server. onCreate reads the login task from the
 * launching intent and shows a loading state, then calls refreshUserView, which for an authorized
 * user forces requestSwitchAccount, and loadEntries, whose RoleListTask callback hands the
 * response to showEntries to build EntryItems bound through EntryAdapter. The channel map cached
 * in SdkContext under the user name is shared state: requestSwitchAccount stores it, while
 * refreshCurrentUser and confirmBindAccount read it. loginParams can be replaced by
 * reloadLoginParams, so listeners read it at click time, and every outcome leaves through
 * dispatcher with loginParams' callback.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.storage.SdkConfigStore;
import com.netease.mpay.oversea.data.storage.cache.IconLoader;
import com.netease.mpay.oversea.task.ChannelListTask;
import com.netease.mpay.oversea.task.RetryingApiCallback;
import com.netease.mpay.oversea.task.RoleListTask;
import com.netease.mpay.oversea.task.TaskLauncher;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ChannelMapResponse;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.task.modules.response.UserCenterResponse;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ConfirmBindDialog;
import com.netease.mpay.oversea.widget.ConfirmDialog;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;
import com.netease.mpay.oversea.widget.GridViewNoScroll;
import com.netease.mpay.oversea.widget.TitleBarView;
import com.netease.mpay.oversea.widget.WidgetHelper;

import java.util.ArrayList;

/**
 * activity and dispatcher are not declared in this class, so they come from ActivityHandler; every
 * result here, including closing the screen, is dispatched together with loginParams' callback.
 */
public class UserCenterHandler extends ActivityHandler {

    /**
     * Current account's key, user name, token, platform, bound platforms and callback; null until
     * onCreate reads it from the intent, and swapped for a fresh object by reloadLoginParams.
     */
    protected LoginTasks.ThirdPartyLoginTask loginParams;
    /**
     * The four built-in entry types pick their icon and click behaviour in EntryItem and are the
     * only entries showEntries keeps without an http or https URL.
     */
    private final String TYPE_SWITCH = "switch";
    private final String TYPE_BIND = "bind";
    private final String TYPE_NEW_GAME = "new_game";
    private final String TYPE_LOGOUT = "logout";

    /**
     * Latched from a child screen's CloseViewResult in onActivityResult and, once true, never
     * reset; it is passed back on both back press and the title-bar close.
     */
    private boolean closedByUser = false;

    /**
     * Looked up lazily by refreshCurrentUser; hideUserDetails and showLoginTypeIcon use these
     * fields directly, so they depend on that lookup having run first.
     */
    private View currentUserView;
    private View guestWarningView;
    private TextView idView;
    private TextView nicknameView;
    private View nicknameProgressBar;
    private ImageView loginTypeView;

    /**
     * Built together in showEntries; entryItems stays null until the entries response arrives,
     * which updateEntryRedPoint checks before touching it.
     */
    private GridViewNoScroll entryGrid;
    private ArrayList<EntryItem> entryItems;
    private EntryAdapter entryAdapter;


    public UserCenterHandler(Activity activity) {
        super(activity);
    }

    /**
     * Fetches the current user's channel map; a non-null response is cached per user name,
     * loginParams is reloaded from storage and the header is redrawn with no forced fetch, so a
     * cached map ends the cycle instead of fetching again.
     */
    private void requestSwitchAccount() {
        new ChannelListTask(activity, loginParams.loginKey, loginParams.userName, loginParams.accessToken, loginParams.platform, false, new RetryingApiCallback(activity, loginParams.loginKey, TaskType.SWITCH_ACCOUNT) {
            public void handleChannelMap(ChannelMapResponse channelMap) {
                // With no map there is no nickname or channel to show, so those views are hidden.
                if (null == channelMap) {
                    hideUserDetails();
                } else {
                    SdkContext.getInstance().setChannelMap(loginParams.userName, channelMap);
                    // The map is stored before the reload and redraw so refreshCurrentUser can
                    // find it; if the reloaded user name differs and has no cached map,
                    // refreshCurrentUser fetches again.
                    reloadLoginParams();
                    refreshCurrentUser(false);
                }
            }

            @Override
            public void handleFailure(int code, ApiError error) {
                // On failure the header is left as drawn when a map is already cached for this
                // user; only without one are the details hidden.
                if (null == SdkContext.getInstance().getChannelMap(loginParams.userName)) {
                    hideUserDetails();
                }
            }

            @Override
            public void handleLogout(ApiError error) {
                dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(TaskType.SWITCH_ACCOUNT, error), loginParams.getCallback());
            }

            @Override
            public void handleResult(String deviceId, ProviderInfo providerInfo) {
                // The provider is marked as GUEST before the success result is dispatched under
                // SWITCH_ACCOUNT.
                providerInfo.platform = LoginType.GUEST;
                dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(TaskType.SWITCH_ACCOUNT, deviceId, providerInfo), loginParams.getCallback());
            }

            @Override
            public void handleRoleError(ApiError e) {
                dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(TaskType.SWITCH_ACCOUNT, e), loginParams.getCallback());
            }

            @Override
            public void onSuccess(Object o) {
                handleChannelMap((ChannelMapResponse) o);
            }

        }).execute();
    }

    /**
     * Does nothing unless both the task and its callback exist; the task travels as the
     * serializable extra "data", which onCreate reads back.
     */
    public static void launchUserCenter(Activity activity, LoginTasks.ThirdPartyLoginTask task) {
        if (task != null && task.getCallback() != null) {
            Intent intent = new Intent();
            intent.putExtra("data", task);
            MpayUserCenterActivity.launchUserCenter(activity, intent);
        }
    }

    /**
     * Wraps the same list object as entryItems, so an index from entryItems.indexOf matches the
     * adapter position used by refreshEntry; item ids are just positions.
     */
    private class EntryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<EntryItem> entries;

        EntryAdapter(Context context, ArrayList<EntryItem> entries) {
            this.context = context;
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int i) {
            return entries.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup viewGroup) {

            final EntryItem item = entries.get(i);
            View view = convertView;
            // A recycled row is reused as is; bindEntryView resets title, icon, red point, enabled
            // state and listener every time, so no state from an earlier item remains.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.netease_mpay_oversea__user_center_entry, viewGroup, false);
            }

            bindEntryView(view, item);
            return view;
        }

        @NonNull
        private void bindEntryView(View view, final EntryItem item) {
            TextView title = (TextView) view.findViewById(R.id.netease_mpay_oversea__user_center_entry_title);
            ImageView icon = (ImageView) view.findViewById(R.id.netease_mpay_oversea__user_center_entry_icon);
            title.setText(item.entryInfo.name);
            Bitmap iconCache = IconLoader.loadIcon(context, loginParams.loginKey, item.entryInfo.iconUrl,
                    context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_22),
                    context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_22));

            if (iconCache == null) {
                icon.setImageResource(item.iconRes);
            } else {
                icon.setImageBitmap(iconCache);
            }
            view.findViewById(R.id.netease_mpay_oversea__user_center_red_point).setVisibility(
                    item.showRedPoint ? View.VISIBLE : View.GONE);
            // The enabled flag is applied to the title, the icon and the whole row together.
            title.setEnabled(item.enabled);
            icon.setEnabled(item.enabled);
            view.setEnabled(item.enabled);
            view.setOnClickListener(item.clickListener);
        }
    }

    /**
     * One grid entry built from a server EntryInfo; the constructor derives enabled, icon, click
     * listener and, for the bind type, the red point from the entry type.
     */
    private class EntryItem {
        UserCenterResponse.EntryInfo entryInfo;
        WidgetHelper.ViewClickListener clickListener;
        int iconRes = R.drawable.netease_mpay_oversea__ic_default_selector;
        boolean hasAction  = false;
        boolean enabled = false;
        boolean showRedPoint = false;

        EntryItem(boolean current, final UserCenterResponse.EntryInfo info) {
            entryInfo = info;
            // Visible 1 is always enabled and visible 2 only for an authorized user; for example
            // visible 2 with authorized false gives a disabled entry, and showEntries has already
            // dropped visible 0.
            enabled = (info.visible == 1) || (current && info.visible == 2);

            if (info.type.equals(TYPE_SWITCH)) {
                hasAction = true;
                iconRes = R.drawable.netease_mpay_oversea__ic_switch_selector;
                clickListener = new WidgetHelper.ViewClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        // Opens the account-switch selection with a new SwitchAccountTask for the
                        // same login key.
                        SelectLoginHandler.launchSelectSwitch(activity, new LoginTasks.SwitchAccountTask(loginParams.loginKey, true, null));
                    }
                };
            } else if (info.type.equals(TYPE_BIND)) {
                hasAction = true;
                final SdkConfigStore configStore = new SdkConfigStore(activity, loginParams.loginKey);
                // Only guest or unknown accounts with a user name can get a red point; every other
                // case keeps the default false.
                if (loginParams.platform == null || TextUtils.isEmpty(loginParams.userName)) {
                    showRedPoint =  false;
                } else if (loginParams.platform == LoginType.GUEST || loginParams.platform == LoginType.UNKNOWN){
                    // Works out to true only when this user has not yet been marked as shown in
                    // SdkConfig and the entry is enabled.
                    showRedPoint =  configStore.getConfig().isShown(loginParams.userName) || !enabled ? false : true;
                }
                iconRes = R.drawable.netease_mpay_oversea__ic_bind_selector;
                clickListener = new WidgetHelper.ViewClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        // Opens bind selection with a copy of the current login and a null
                        // callback, then for a guest or unknown user records the red point as seen
                        // for this user name, saves it and redraws just this row.
                        SelectBindHandler.launchSelectBind(activity,
                                new LoginTasks.ThirdPartyLoginTask(loginParams.loginKey,
                                        loginParams.userName, loginParams.accessToken,
                                        loginParams.platform, loginParams.platforms, null));
                        if (loginParams.platform != null && !TextUtils.isEmpty(loginParams.userName)) {
                            if (loginParams.platform == LoginType.GUEST
                                    || loginParams.platform == LoginType.UNKNOWN) {
                                showRedPoint = false;
                                SdkConfig sdkConfig = configStore.getConfig();
                                sdkConfig.setShown(loginParams.userName, true);
                                configStore.saveConfig(sdkConfig);
                                refreshEntry(EntryItem.this);
                            }
                        }
                    }
                };
            } else if (info.type.equals(TYPE_NEW_GAME)) {
                hasAction = true;
                iconRes = R.drawable.netease_mpay_oversea__ic_new_guest_selector;
                // Forces a guest login under SWITCH_ACCOUNT; run at once or after one of the
                // confirm dialogs accepts.
                final Runnable confirm = new Runnable() {
                    @Override
                    public void run() {
                        TaskLauncher.startGuestLoginForced(activity, new LoginTasks.CallbackTask(loginParams.loginKey, TaskType.SWITCH_ACCOUNT, null));
                    }
                };

                clickListener = new WidgetHelper.ViewClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        // With no user name and no token it starts at once; guests and unknown
                        // accounts get the guest-switch warning; any other platform gets the bind
                        // confirmation. A user name with an empty token still reaches the platform
                        // checks.
                        if (TextUtils.isEmpty(loginParams.userName) && TextUtils.isEmpty(loginParams.accessToken)) {
                            confirm.run();
                        } else if (LoginType.GUEST == loginParams.platform || loginParams.platform == LoginType.UNKNOWN) {
                            confirmSwitchGuest(confirm);
                        } else {
                            confirmBindAccount(confirm);
                        }
                    }
                };
            } else if (info.type.equals(TYPE_LOGOUT)) {
                hasAction = true;
                iconRes = R.drawable.netease_mpay_oversea__ic_logout_selector;
                clickListener = new WidgetHelper.ViewClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        // Asks for confirmation first; cancel does nothing, while OK clears the
                        // stored login and dispatches a LogoutResult carrying ERR_LOGOUT.
                        String title = activity.getString(R.string.netease_mpay_oversea__alert_logout);;
                        String ok = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                        String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                        ErrorDialogHelper.Builder.create(activity, title, ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The stored login is cleared before the result is
                                        // dispatched, so a receiver of the logout finds no saved
                                        // session.
                                        AccountManager accountManager = new AccountManager(activity, loginParams.loginKey);
                                        accountManager.getLoginStore().logout();
                                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(TaskType.SWITCH_ACCOUNT, new ApiError(ApiError.ERR_LOGOUT, null)), loginParams.getCallback());
                                    }
                                },
                                cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                null).show();
                    }
                };
            } else {
                // Any other type opens its URL in a web view; the scene comes from the URL's
                // "scene" query parameter, and if parsing or the lookup throws, scene stays
                // DYNAMIC_WEB.
                hasAction = false;
                clickListener = new WidgetHelper.ViewClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        TaskType scene = TaskType.DYNAMIC_WEB;
                        try {
                            Uri url = Uri.parse(info.url);
                            scene = TaskType.fromValue(url.getQueryParameter("scene"));
                        } catch (Exception ignored) {
                        }
                        WebLoginHandler.startWebView(activity, new LoginTasks.WebLoginTask(loginParams.loginKey, scene, info.url, info.name, null));
                    }
                };
            }
        }
        /**
         * Runs confirm only when the positive button is pressed; the negative button just closes
         * the dialog.
         */
        private void confirmSwitchGuest(final Runnable confirm) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            String message = activity.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning);
            dialog.show(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirm.run();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        private void confirmBindAccount(final Runnable confirm) {
            // Looks up the channel value for the current platform in the cached map, or null when
            // no map is cached, and hands it to ConfirmBindDialog.
            ChannelMapResponse list = SdkContext.getInstance().getChannelMap(loginParams.userName);
            String refChannelValueIfQuick = list != null ? list.getChannelValue(loginParams.platform) : null;
            ConfirmBindDialog dialog = new ConfirmBindDialog(activity, loginParams.loginKey, loginParams.platform, refChannelValueIfQuick);
            dialog.show(activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirm.run();
                }
            }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null, true);
        }
    }

    /**
     * Prefers the icon from the SDK config, then the built-in style's small icon for the type; if
     * neither exists the nickname and icon are hidden.
     */
    private void showLoginTypeIcon(LoginType type) {
        Drawable drawable = SdkContext.getInstance().getConfig().getIcon(activity, loginParams.loginKey, type);
        if (drawable != null) {
            loginTypeView.setImageDrawable(drawable);
        } else {
            LoginTypeHolder.LoginTypeStyle style = LoginTypeHolder.LoginTypeStyle.forLoginType(type);
            if (style != null) {
                loginTypeView.setImageResource(style.smallIconRes);
            } else {
                hideUserDetails();
            }
        }
    }

    /**
     * Looks up the header views once, then draws from the cached channel map, or, when there is
     * none or forceUpdateChannelMap is true, starts an asynchronous fetch whose callback calls
     * back in here with false.
     */
    private void refreshCurrentUser(boolean forceUpdateChannelMap) {
        if (currentUserView == null) {
            currentUserView = activity.findViewById(R.id.netease_mpay_oversea__current_user);
        }
        if (guestWarningView == null) {
            guestWarningView = activity.findViewById(R.id.netease_mpay_oversea__guest_warnning);
        }
        if(idView == null) {
            idView = (TextView) currentUserView.findViewById(R.id.netease_mpay_oversea__id);
        }
        if(nicknameProgressBar == null) {
            nicknameProgressBar = currentUserView.findViewById(R.id.netease_mpay_oversea__nickname_progress_bar);
        }
        if(nicknameView == null) {
            nicknameView = (TextView) currentUserView.findViewById(R.id.netease_mpay_oversea__nickname);
        }
        if(loginTypeView == null) {
            loginTypeView = (ImageView) currentUserView.findViewById(R.id.netease_mpay_oversea__login_type);
        }
        // The id is set before branching, so it shows even while the channel map is being fetched.
        idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, loginParams.userName));


        ChannelMapResponse checkoutLoginTypes = SdkContext.getInstance().getChannelMap(loginParams.userName);
        if(null != checkoutLoginTypes && !forceUpdateChannelMap) {
            // Guests and unknown accounts get the warning and a fixed guest label instead of a
            // nickname, and no login-type icon.
            if(loginParams.platform == LoginType.GUEST || loginParams.platform == LoginType.UNKNOWN) {
                guestWarningView.setVisibility(View.VISIBLE);
                nicknameView.setVisibility(View.VISIBLE);
                nicknameProgressBar.setVisibility(View.GONE);
                nicknameView.setText(activity.getString(R.string.netease_mpay_oversea__guest));
                loginTypeView.setVisibility(View.GONE);
            } else {
                guestWarningView.setVisibility(View.GONE);
                nicknameView.setVisibility(View.VISIBLE);
                nicknameProgressBar.setVisibility(View.GONE);
                // The nickname is the cached channel value for the current platform.
                String nickname = checkoutLoginTypes.getChannelValue(loginParams.platform);
                nicknameView.setText(nickname);
                loginTypeView.setVisibility(View.VISIBLE);
                showLoginTypeIcon(loginParams.platform);
            }
        } else {
            /*
             * No cached channel map, or a refresh is forced: fetch it again.
             */
             requestSwitchAccount();
        }
        // Runs after each redraw so the bind entry's red point follows the current account; it
        // returns at once until entries are loaded.
        updateEntryRedPoint();
    }

    /**
     * A non-authorized user's header becomes INVISIBLE, keeping its layout space; switchAccount is
     * passed on as the forced-fetch flag, and onCreate passes true.
     */
    private void refreshUserView(boolean isAuthorized, boolean switchAccount) {
        if (currentUserView == null) {
            currentUserView = activity.findViewById(R.id.netease_mpay_oversea__current_user);
        }
        if (isAuthorized) {
            refreshCurrentUser(switchAccount);
        } else {
            currentUserView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Landscape keeps the space with INVISIBLE while portrait collapses it with GONE.
     */
    private void hideUserDetails() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nicknameView.setVisibility(View.INVISIBLE);
            nicknameProgressBar.setVisibility(View.INVISIBLE);
            loginTypeView.setVisibility(View.INVISIBLE);
        } else {
            nicknameView.setVisibility(View.GONE);
            nicknameProgressBar.setVisibility(View.GONE);
            loginTypeView.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the entries; on success they are shown, while a failure closes the whole screen
     * through a CloseViewResult instead of just hiding details.
     */
    private void loadEntries(final boolean authorized) {
        new RoleListTask(activity, loginParams.loginKey, loginParams.userName,
                loginParams.accessToken,
                new RetryingApiCallback(activity, loginParams.loginKey, TaskType.SWITCH_ACCOUNT) {

                    // authorized is captured from onCreate's check, so entries keep that enabled
                    // state even if loginParams is reloaded later.
                    public void handleEntries(UserCenterResponse response) {
                        showEntries(authorized, response);
                    }

                    @Override
                    public void handleFailure(int code, ApiError error) {
                        dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), loginParams.getCallback());
                    }

                    @Override
                    public void handleLogout(ApiError error) {
                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(TaskType.SWITCH_ACCOUNT, error), loginParams.getCallback());
                    }

                    @Override
                    public void handleResult(String deviceId, ProviderInfo providerInfo) {
                        providerInfo.platform = LoginType.GUEST;
                        dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(TaskType.SWITCH_ACCOUNT, deviceId, providerInfo), loginParams.getCallback());
                    }

                    @Override
                    public void handleRoleError(ApiError e) {
                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(TaskType.SWITCH_ACCOUNT, e), loginParams.getCallback());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleEntries((UserCenterResponse) o);
                    }
                }).execute();
    }

    /**
     * Acts only on the first bind entry and returns after it; other entries are skipped.
     */
    private void updateEntryRedPoint(){
        if(null == entryItems || entryItems.isEmpty()) {
            return;
        }
        for(EntryItem entryItem : entryItems) {
            if(!entryItem.entryInfo.type.equals(TYPE_BIND)) {
                continue;
            }
            // Guests only get the red point turned on; it is never cleared here
            if (loginParams.platform != null && !TextUtils.isEmpty(loginParams.userName)
                    && (loginParams.platform == LoginType.GUEST || loginParams.platform == LoginType.UNKNOWN)) {
                boolean isVisited =  new SdkConfigStore(activity, loginParams.loginKey).getConfig().isShown(loginParams.userName);
                boolean showRedPoint = !isVisited && entryItem.enabled;
                if (showRedPoint) {
                    entryItem.showRedPoint = showRedPoint;
                    refreshEntry(entryItem);
                }
                return;
            }
            // Non-guest accounts, or a missing platform or user name, get the red point cleared
            // and the row redrawn.
            entryItem.showRedPoint =  false;
            refreshEntry(entryItem);
            return;
        }
    }

    /**
     * Rebuilds loginParams from the stored LoginInfo (user id, token, login type, bound types)
     * while keeping the login key and the callback.
     */
    private void reloadLoginParams() {
        LoginInfo loginInfo = new AccountManager(activity, loginParams.loginKey).getLoginStore().getLoginInfo();
        loginParams = new LoginTasks.ThirdPartyLoginTask(loginParams.loginKey, loginInfo.userId, loginInfo.token, loginInfo.loginType, loginInfo.boundTypes, loginParams.getCallback());
    }

    /**
     * Redraws only a row currently on screen; the child index is the position minus the first
     * visible position, e.g. first 4 and index 6 give child 2. Off-screen rows pick up the new
     * state on their next getView.
     */
    public void refreshEntry(EntryItem item) {
        int index = entryItems.indexOf(item);
        int first = entryGrid.getFirstVisiblePosition(), last = entryGrid.getLastVisiblePosition();
        if (index >= first && index <= last) {
            View view = entryGrid.getChildAt(index - first);
            entryAdapter.bindEntryView(view, item);
        }
        Logging.log("Item:position=" + index + ", needShowingPoint=" + item.showRedPoint);
    }

    /**
     * Swaps the loading view for the content and replaces the list and adapter on each call, so
     * entries are rebuilt rather than merged.
     */
    protected void showEntries(boolean authorized, UserCenterResponse response) {
        activity.findViewById(R.id.netease_mpay_oversea__user_center_loading).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay_oversea__user_center_content).setVisibility(View.VISIBLE);

        entryGrid = (GridViewNoScroll) activity.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);

        entryItems = new ArrayList<>();

        for (UserCenterResponse.EntryInfo info : response.entries) {
            if (info.visible != 0) {
                if (info.type.equals(TYPE_SWITCH) || info.type.equals(TYPE_NEW_GAME) ||
                        info.type.equals(TYPE_BIND) || info.type.equals(TYPE_LOGOUT) ||
                        info.url.contains("http://") || info.url.contains("https://")) {
                    entryItems.add(new EntryItem(authorized, info));
                }
            }
        }
        entryAdapter = new EntryAdapter(activity, entryItems);
        entryGrid.setAdapter(entryAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 8, 9, 12 and 15 are handled; any other result returns after the
        // superclass call.
        if (8 != requestCode &&
                9 != requestCode &&
                12 != requestCode &&
                15 != requestCode) {
            return;
        }

        LoginResultDispatcher.LoginResult result = dispatcher.parseResult(data);
        // Latches the close request from a child's CloseViewResult; the !closedByUser guard keeps
        // a later false from clearing it.
        if (result.type == LoginResultDispatcher.ResultType.CLOSE_VIEW
                && result instanceof LoginResultDispatcher.CloseViewResult && !closedByUser) {
            closedByUser = ((LoginResultDispatcher.CloseViewResult) result).closeRequested;
        }

        // Result codes are compared with ResultType ordinals; cancel or close from request 8
        // reloads the account and redraws it, from other codes it is ignored, and any other result
        // is forwarded with the callback.
        if (resultCode == LoginResultDispatcher.ResultType.CANCEL.ordinal() || resultCode == LoginResultDispatcher.ResultType.CLOSE_VIEW.ordinal()) {
            if (8 == requestCode) {
                /* Stored account data may have changed: reload it and refresh the view */
                reloadLoginParams();
                refreshCurrentUser(false);
            }
        } else {
            dispatcher.handleResultIntent(data, loginParams.getCallback());
        }
    }

    @Override
    public boolean onBackPressed() {
        dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(closedByUser), loginParams.getCallback());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();
        try {
            loginParams = (LoginTasks.ThirdPartyLoginTask) intent.getSerializableExtra("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        if (null == loginParams || loginParams.getCallback() == null) {
            dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), null);
            return;
        }
        activity.setContentView(R.layout.netease_mpay_oversea__user_center);

        activity.findViewById(R.id.netease_mpay_oversea__user_center_content).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay_oversea__user_center_loading).setVisibility(View.VISIBLE);

        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        titleBar.setTitle(new WidgetHelper.ViewClickListener() {
            @Override
            protected void onViewClick(View view) {
                dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(closedByUser), loginParams.getCallback());
            }
        }, activity.getString(R.string.netease_mpay_oversea__user_center));

        ((TextView) activity.findViewById(R.id.netease_mpay_oversea__version)).setText("a1.21.1");

        // Authorized needs both a user name and a token; a user name with an empty token gives
        // false, hiding the header and disabling visible-2 entries.
        boolean authorized = !TextUtils.isEmpty(loginParams.userName) && !TextUtils.isEmpty(loginParams.accessToken);

        refreshUserView(authorized, true);

        loadEntries(authorized);
    }
}
