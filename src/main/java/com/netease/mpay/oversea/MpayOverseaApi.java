/*
 * Exposes the SDK's public entry points for login, account center, binding, unbinding, payment,
 * role sync, receipt upload and migrate codes, each tied to one Activity and app id. Most public
 * calls first check their callback, then pass an ActionTask to SdkContext.runAction together with
 * an ErrorCallback. That callback turns error -1 into 1005 for login-style calls or 2003 for
 * payment. Inside, the task reads the stored LoginInfo through a new AccountManager and starts the
 * matching TaskLauncher flow or network task. Results come back only through callbacks, with login
 * and server codes remapped to each API's own range. The constructor must run first, because it
 * fills the process-wide Config fields and initializes SdkContext, which the other methods read.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.login.LoginHelper;
import com.netease.mpay.oversea.task.handlers.LoginResultDispatcher;
import com.netease.mpay.oversea.task.handlers.LoginTasks;
import com.netease.mpay.oversea.task.handlers.PermissionHandler;
import com.netease.mpay.oversea.task.handlers.TokenLoginHandler;
import com.netease.mpay.oversea.task.handlers.WebLoginHandler;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;
import com.netease.mpay.oversea.task.modules.response.ChannelInfo;
import com.netease.mpay.oversea.task.modules.response.PaymentResponse;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.task.modules.response.RoleResponse;
import com.netease.mpay.oversea.task.PaymentOrderTask;
import com.netease.mpay.oversea.task.RetryingApiCallback;
import com.netease.mpay.oversea.task.AccountUpdateTask;
import com.netease.mpay.oversea.task.DataUploadTask;
import com.netease.mpay.oversea.task.RoleUploadTask;
import com.netease.mpay.oversea.task.TaskLauncher;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.refresh.TokenRefresher;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.ConfirmDialog;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MpayOverseaApi {

    /**
     * Host activity for every dialog, launcher and task. Many public methods check it for null or
     * finishing before they use it.
     */
    Activity activity;
    /**
     * Derived from activity in the constructor, and null when activity is null.
     */
    Context appContext;

    /**
     * Passed unchanged to every AccountManager, store, task and launcher this class creates, so
     * all stored login and device data is looked up under this id.
     */
    String appId;

    /**
     * gameId becomes Config.clientId and appKey becomes Config.clientSecret. The API host and the
     * permission flag come from the SdkConfig already stored for this appId, and language goes to
     * SdkContext.init. Construction ends by calling setReceiptInfoInternal(null, null). When a
     * logged-in user is stored, this submits a DataUploadTask with no order id or receipt.
     * Otherwise it only logs.
     */
    public MpayOverseaApi(Activity activity, String appId, String appKey, String gameId, MpayConfig.GameLanguage language) {

        this.activity = activity;
        // A null activity leaves appContext null instead of throwing here. AccountManager and
        // SdkContext still receive the null activity.
        this.appContext = ((activity == null) ? null : activity.getApplicationContext());

        this.appId = appId;

        // The Config fields are static and shared by the whole process. Creating a second
        // instance overwrites the client id, secret and host set by the first one.
        Config.initialized = true;
        Config.clientId = gameId;
        Config.clientSecret = appKey;

        AccountManager accountManager = new AccountManager(this.activity, this.appId);
        SdkConfig sdkConfig = accountManager.configStore().getConfig();

        // Host and permission flag are copied into Config before getApiUrl is logged on the next
        // line, so the logged URL already uses the stored host.
        Config.apiHost = sdkConfig.apiHost;
        Config.permissionRequired = sdkConfig.permissionRequired;

        Logging.log("api url:" + Config.getApiUrl());
        SdkContext sdkContext = SdkContext.getInstance();
        // SdkContext is the shared instance from getInstance. It is initialized here with this
        // activity, appId and language before any method below calls runAction on it.
        sdkContext.init(this.activity, this.appId, language);
        // Runs after SdkContext.init so the upload task sees an initialized context. With no
        // stored active login it returns false and nothing is sent.
        setReceiptInfoInternal(null, null);
    }

    // region log
    private String mapToString(Map<String, String> map) {
        // Builds log text with one 【key】: value entry per line and no trailing newline. A null map
        // yields the string "null" and an empty map yields "". For {a=1, b=2} the result is "【a】:
        // 1\n【b】: 2", in the map's iteration order.
        String result;
        if (map == null) {
            result = "" + map;
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

            // The hasNext check before the endless loop keeps next from being called on an empty
            // iterator. Inside the loop, the break on the last entry is what keeps the trailing
            // newline off.
            if (it.hasNext()) {
                for (; ; ) {
                    Map.Entry<String, String> e = it.next();
                    sb.append("【");
                    sb.append(e.getKey());
                    sb.append("】");
                    sb.append(':').append(' ');
                    sb.append(e.getValue());
                    if (it.hasNext()) {
                        sb.append('\n');
                    } else {
                        break;
                    }
                }
            }
            result = sb.toString();
        }
        return result;
    }
    // endregion

    // region login
    public boolean reset() {
        // Returns false on every call and changes no state.
        return false;
    }

    /**
     * 自动登录
     *
     * @param callback MpayLoginCallback
     * @throws Exception MpayLoginCallback can't be null
     */
    public void autoLogin(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }

        // runAction receives the error callback first and the action task second. An error code of
        // -1 reaches the caller as 1005, and any other code passes through unchanged. The task
        // reads LoginInfo from storage each time it runs, so a login saved after this call still
        // counts.
        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.AUTO_LOGIN) {
            @Override
            public void run() {

                //检查自动登录的账号是否已经过期
                AccountManager accountManager = new AccountManager(activity, appId);
                final LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
                // A missing or expired stored login ends auto login with 1006 and an empty
                // message, without showing any dialog.
                if (loginInfo == null || loginInfo.isExpired()) {
                    callback.onFailure(1006, "");
                } else if (TextUtils.isEmpty(loginInfo.token)) {
                    loginInfo.reload();
                    // The token itself is never logged; only "******" or "" shows whether one is
                    // present.
                    Logging.log("new LoginInfo:\nuid:" + loginInfo.userId + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "******")
                            + "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                    try {
                        loginWithType(loginInfo.loginType, TaskType.AUTO_LOGIN, callback);
                    } catch (IllegalArgumentException e) {
                        final ApiError error = new ApiError(1006, LanguageUtil.getString(activity, R.string.netease_mpay_oversea__login_expired));
                        ErrorDialogHelper.Builder.createError(activity, error, new ErrorDialogHelper.DialogListener() {
                            @Override
                            public void onDismiss() {
                                Log.d("onDialogDismiss", "onDialogDismiss");
                                try {
                                    openUserCenter(callback);
                                } catch (Exception e) {
                                    Logging.log(e.getMessage());
                                    callback.onFailure(1006, error.reason);
                                }
                            }
                        }).show();
                    }
                } else {
                    Logging.log("LoginInfo:\nuid:" + loginInfo.userId + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "******")
                            + "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                    // With a token present, token login runs under TaskType.AUTO_LOGIN. Once it
                    // reports done, TokenRefresher refreshes the LoginInfo that was read before
                    // the login started.
                    TaskLauncher.startTokenLogin(activity, new LoginTasks.TokenLoginTask(appId, TaskType.AUTO_LOGIN, callback, new TokenLoginHandler.LoginDoneListener() {
                        @Override
                        public void onLoginDone() {
                            new TokenRefresher(activity, appId, loginInfo).refresh();
                        }
                    }));
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param callback MpayLoginCallback
     * @throws Exception MpayLoginCallback can't be null
     */
    public void login(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.LOGIN) {
            @Override
            public void run() {
                // Unlike autoLogin, this path never checks isExpired. Any stored LoginInfo,
                // expired or not, goes to token login or to reload and channel login.
                AccountManager accountManager = new AccountManager(activity, appId);
                final LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
                if (loginInfo == null) {
                    Logging.log("====new account login=====");
                    // With nothing stored, Google login starts when the game config enables the
                    // Google channel, and guest login starts otherwise. The Google path passes
                    // TaskType.QUERY and the guest path passes TaskType.LOGIN.
                    if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.GOOGLE)) {
                        TaskLauncher.startGoogleLogin(activity, new LoginTasks.CallbackTask(appId, TaskType.QUERY, callback));
                    } else {
                        TaskLauncher.startGuestLogin(activity, new LoginTasks.CallbackTask(appId, TaskType.LOGIN, callback));
                    }
                } else {
                    Logging.log("LoginInfo:\nuid:" + loginInfo.userId + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "******")
                            + "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                    if (TextUtils.isEmpty(loginInfo.token)) {
                        loginInfo.reload();
                        Logging.log("new LoginInfo:\nuid:" + loginInfo.userId + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "******")
                                + "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
                        try {
                            loginWithType(loginInfo.loginType, TaskType.LOGIN, callback);
                        } catch (IllegalArgumentException e) {
                            final ApiError error = new ApiError(1002, LanguageUtil.getString(activity, R.string.netease_mpay_oversea__login_expired));
                            ErrorDialogHelper.Builder.createError(activity, error, new ErrorDialogHelper.DialogListener() {
                                @Override
                                public void onDismiss() {
                                    Log.d("onDialogDismiss", "onDialogDismiss");
                                    try {
                                        openUserCenter(callback);
                                    } catch (Exception e) {
                                        Logging.log(e.getMessage());
                                        callback.onFailure(1002, error.reason);
                                    }
                                }
                            }).show();
                        }
                    } else {
                        // Token login here uses TaskType.LOGIN and refreshes the captured
                        // LoginInfo when done, as autoLogin does.
                        TaskLauncher.startTokenLogin(activity, new LoginTasks.TokenLoginTask(appId, TaskType.LOGIN, callback, new TokenLoginHandler.LoginDoneListener() {
                            @Override
                            public void onLoginDone() {
                                new TokenRefresher(activity, appId, loginInfo).refresh();
                            }
                        }));
                    }
                }
            }
        });
    }

    /**
     * 渠道登录方式
     *
     * @param type     登录方式
     * @param callback MpayLoginCallback
     * @throws Exception MpayLoginCallback can't be null
     */
    public void channelLogin(final int type, final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }

        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.CHANNEL_LOGIN) {
            @Override
            public void run() {
                // type is converted with LoginType.fromValue. A value that maps to a type
                // loginWithPlatform has no branch for, such as UNKNOWN, ends in 1002 with the
                // channel-not-supported message.
                final LoginType loginType = LoginType.fromValue(type);
                boolean dialogShow = false;
                // dialogShow starts true for any non-guest type and is then kept only if the
                // stored login is a guest one. For example, a stored GUEST login plus a requested
                // FACEBOOK login shows the warning. A stored GOOGLE login, or no stored login,
                // goes straight to the channel login.
                if (!loginType.equals(LoginType.GUEST)) {
                    dialogShow = true;
                }
                String lastUid = null;
                if (dialogShow) {
                    AccountManager accountManager = new AccountManager(activity, appId);
                    LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
                    if (loginInfo != null && LoginType.GUEST == loginInfo.loginType) {
                        dialogShow = true;
                    } else {
                        dialogShow = false;
                    }
                    if (loginInfo != null) {
                        lastUid = loginInfo.userId;
                    }
                }
                if (dialogShow) {
                    // Confirming runs the same LOGIN_BIND login as the no-dialog branch below. The
                    // negative button reports 1002 with the cancel message, and no login starts.
                    new ConfirmDialog(activity).show(Utils.getString(activity, Config.language, R.string.netease_mpay_oversea__login_guest_switch_account_warnning), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                loginWithType(loginType, TaskType.LOGIN_BIND, callback);
                            } catch (IllegalArgumentException e) {
                                callback.onFailure(1002, Utils.getString(activity, Config.language, R.string.netease_mpay_oversea__login_channel_not_support));
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onFailure(1002, Utils.getString(activity, Config.language, R.string.netease_mpay_oversea__login_error_cancel));
                        }
                    });
                } else {
                    try {
                        loginWithType(loginType, TaskType.LOGIN_BIND, callback);
                    } catch (IllegalArgumentException e) {
                        callback.onFailure(1002, Utils.getString(activity, Config.language, R.string.netease_mpay_oversea__login_channel_not_support));
                    }
                }
            }
        });
    }

    /**
     * 获取三方登陆信息
     *
     * @param type     登录方式
     * @param callback SyncApiAuthCallback
     * @return boolean
     */
    public boolean getThirdPartyCredentials(int type, SyncApiAuthCallback callback) {
        // Delegates to LoginHelper with this instance's activity and appId. Unlike the login
        // methods, it neither checks the callback nor goes through runAction, and it returns the
        // helper's boolean unchanged.
        return LoginHelper.getThirdPartyCredentials(activity, appId, type, callback);
    }

    /**
     * 验证Token接口
     *
     * @param type     登录方式
     * @param callback CheckApiAuthCallback
     * @return boolean
     */
    public boolean isThirdPartyAuthValid(int type, CheckApiAuthCallback callback) {
        // Same direct delegation as getThirdPartyCredentials, with no callback check and no
        // runAction.
        return LoginHelper.isThirdPartyAuthValid(activity, appId, type, callback);
    }

    /**
     * 某种登录方式
     *
     * @param type     登录方式
     * @param taskType TaskType
     * @param callback MpayLoginCallback
     * @return boolean
     * @throws IllegalArgumentException 不支持的登录方式
     */
    private boolean loginWithType(final LoginType type, TaskType taskType, final MpayLoginCallback callback) throws IllegalArgumentException {
        // Starts a channel login with no account and no auth token, so the BindUserTask carries
        // null for both. bindInternal calls loginWithPlatform directly instead, so it can pass the
        // logged-in user's id and token.
        return loginWithPlatform(null, null, type, taskType, callback);
    }

    /**
     * 按登录方式启动登录
     *
     * @param account   帐号
     * @param authToken 令牌
     * @param type      登录方式
     * @param taskType  TaskType
     * @param callback  MpayLoginCallback
     * @return boolean
     * @throws IllegalArgumentException 不支持的登录方式
     */
    private boolean loginWithPlatform(String account, String authToken, final LoginType type, TaskType taskType, final MpayLoginCallback callback) throws IllegalArgumentException {
        // One BindUserTask is built for every branch. The Steam and PSN branches do not use it;
        // they start a WebLoginTask with the config's Steam or PSN id, so account and authToken do
        // not reach those two flows.
        LoginTasks.BindUserTask task = new LoginTasks.BindUserTask(appId, account, authToken, taskType, callback);

        if (type.equals(LoginType.GOOGLE)) {
            TaskLauncher.startGoogleLogin(activity, task);
        } else if (type.equals(LoginType.GUEST)) {
            TaskLauncher.startGuestLogin(activity, task);
        } else if (type.equals(LoginType.FACEBOOK)) {
            TaskLauncher.startFacebookLogin(activity, task);
        } else if (type.equals(LoginType.LINE)) {
            TaskLauncher.startLineLogin(activity, task);
        } else if (type.equals(LoginType.LINE_GAME)) {
            TaskLauncher.startLineGameLogin(activity, task);
        } else if (type.equals(LoginType.TWITTER)) {
            TaskLauncher.startTwitterLogin(activity, task);
        } else if (type.equals(LoginType.DMM)) {
            TaskLauncher.startDmmLogin(activity, task);
        } else if (type.equals(LoginType.AMAZON)) {
            TaskLauncher.startAmazonLogin(activity, task);
        } else if (type.equals(LoginType.STEAM)) {
            TaskLauncher.startSteamLogin(activity, new LoginTasks.WebLoginTask(appId, taskType, SdkContext.getInstance().getConfig().getSteamId(), null, callback));
        } else if (type.equals(LoginType.PSN)) {
            TaskLauncher.startPsnLogin(activity, new LoginTasks.WebLoginTask(appId, taskType, SdkContext.getInstance().getConfig().getPsnId(), null, callback));
        } else {
            // Any type not listed, UNKNOWN included, throws before any flow starts. Callers catch
            // this and show their own fallback or failure.
            throw new IllegalArgumentException();
        }

        // Returns true whenever a flow was started. Failure is signalled only by the exception
        // above.
        return true;
    }
    // endregion

    // region account center

    /**
     * 展示账号管理界面
     *
     * @param callback LoginCallback
     * @throws Exception LoginCallback can't be null
     */
    public void openUserCenter(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }

        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.OPEN_USER_CENTER) {
            @Override
            public void run() {
                // The account center opens even when nothing is stored. In that case userId,
                // token, loginType and the bound type list are all passed as null.
                AccountManager accountManager = new AccountManager(activity, appId);
                LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();

                String userId = null;
                String token = null;
                LoginType loginType = null;
                ArrayList<LoginType> loginTypeList = null;
                if (loginInfo != null) {
                    userId = loginInfo.userId;
                    token = loginInfo.token;
                    loginType = loginInfo.loginType;
                    loginTypeList = loginInfo.boundTypes;
                }

                TaskLauncher.startUserCenter(activity, new LoginTasks.ThirdPartyLoginTask(appId, userId, token, loginType, loginTypeList, callback));
            }
        });
    }

    /**
     * 展示主动绑定界面
     *
     * @param callback LoginCallback
     * @throws Exception LoginCallback can't be null
     */
    public void openBindCenter(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.OPEN_BIND_CENTER) {
            @Override
            public void run() {
                AccountManager manager = new AccountManager(activity, appId);
                LoginInfo loginInfo = manager.getLoginStore().getLoginInfo();
                // Opening the bind screen needs a stored, logged-in account. Otherwise an error
                // dialog is shown, and 1003 with the dialog's reason is reported only after the
                // dialog is dismissed.
                if (loginInfo != null && loginInfo.isLoggedIn()) {
                    TaskLauncher.startSelectBind(activity, new LoginTasks.ThirdPartyLoginTask(appId, loginInfo.userId, loginInfo.token, loginInfo.loginType, loginInfo.boundTypes, callback));
                } else {
                    final ApiError error = new ApiError(1003, LanguageUtil.getString(activity, R.string.netease_mpay_oversea__bind_error_required_login));
                    ErrorDialogHelper.Builder.createError(activity, error, new ErrorDialogHelper.DialogListener() {
                        @Override
                        public void onDismiss() {
                            callback.onFailure(1003, error.reason);
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * 展示用户切换界面
     *
     * @param callback LoginCallback
     * @throws Exception LoginCallback can't be null
     */
    public void presentAccountSwitch(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.OPEN_SWITCH_CENTER) {
            @Override
            public void run() {
                // The switch screen gets no stored login details; SwitchAccountTask receives only
                // appId, false and the callback.
                TaskLauncher.startSelectSwitch(activity, new LoginTasks.SwitchAccountTask(appId, false, callback));
            }
        });
    }
    // endregion

    // region bind
    public void bind(final int type, final MpayBindCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("MpayBindCallback is null");
        }
        // Unlike the runAction-based calls, a null or finishing activity is thrown as an exception
        // here rather than reported through the callback.
        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        // The storage permission prompt runs only when SdkContext asks for it, the stored config
        // does not already require the permission, and WRITE_EXTERNAL_STORAGE is not yet granted.
        // bindInternal runs after the prompt whether or not the permission was granted.
        if (SdkContext.getInstance().shouldRequestSdcardPermission() && !Config.permissionRequired && !Utils.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionHandler.launch(activity, appId, new PermissionHandler.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    bindInternal(type, callback);
                }
            });
        } else {

            bindInternal(type, callback);
        }
    }

    /**
     * Binds another channel to the logged-in account. It runs that channel's login with
     * TaskType.API_BIND and the account's user id and token, then turns each login callback into a
     * bind callback.
     */
    private void bindInternal(final int type, final MpayBindCallback callback) {

        AccountManager accountManager = new AccountManager(activity, appId);
        LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
        // The account counts as logged in only when isLoggedIn holds, a login type is set and the
        // bound-type list is non-empty. Anything less gives 1006 with a null message.
        boolean login = loginInfo != null && loginInfo.isLoggedIn() && loginInfo.loginType != null && loginInfo.boundTypes != null && !loginInfo.boundTypes.isEmpty();
        if (!login) {
            callback.onFailure(1006, null);
        } else {

            LoginType loginType = LoginType.fromValue(type);
            // Guest and unknown types cannot be bound and give 1007 with a null message.
            if (LoginType.GUEST == loginType || LoginType.UNKNOWN == loginType) {
                callback.onFailure(1007, null);
            } else {
                loginWithPlatform(loginInfo.userId, loginInfo.token, loginType, TaskType.API_BIND, new MpayLoginCallback() {
                    @Override
                    public void onDialogFinish(User user) {
                        // A finished dialog that returns a user counts as a bind success. A null
                        // user is reported as 1004.
                        if (null != callback) {
                            if (null != user) {
                                callback.onBindSuccess(user);
                            } else {
                                callback.onFailure(1004, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int err_code, String err) {

                        // Login codes map onto bind codes as follows. 1001, 1004 and 1006 pass
                        // through unchanged. 1002 and 1003 both become 1003, and any other code
                        // becomes 1005. For example, a login failure of 1002 reaches the bind
                        // callback as 1003 with the same message.
                        int bindErrorCode;
                        switch (err_code) {
                            case 1001:
                                bindErrorCode = 1001;
                                break;
                            case 1002:
                            case 1003:
                                bindErrorCode = 1003;
                                break;
                            case 1004:
                                bindErrorCode = 1004;
                                break;
                            case 1006:
                                bindErrorCode = 1006;
                                break;
                            default:
                                bindErrorCode = 1005;
                                break;
                        }

                        if (null != callback) {
                            callback.onFailure(bindErrorCode, err);
                        }
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        if (null != callback) {
                            // A successful login in API_BIND mode is reported as a bind success
                            // with the same User object.
                            callback.onBindSuccess(user);
                        }
                    }

                    @Override
                    public void onUserLogout() {
                        // A logout during the bind flow is forwarded unchanged as onUserLogout.
                        if (null != callback) {
                            callback.onUserLogout();
                        }
                    }

                });
            }
        }
    }

    public void unBind(final int type, final UnBindCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("UnBindCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        // Same permission gate as bind. unBindInternal runs after the prompt regardless of the
        // grant result.
        if (SdkContext.getInstance().shouldRequestSdcardPermission() && !Config.permissionRequired && !Utils.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionHandler.launch(activity, appId, new PermissionHandler.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    unBindInternal(type, callback);
                }
            });
        } else {

            unBindInternal(type, callback);
        }
    }

    /**
     * Sends an AccountUpdateTask for the given type with the stored user id and token. The
     * RetryingApiCallback hooks below turn server outcomes into UnBindCallback calls.
     */
    private void unBindInternal(final int type, final UnBindCallback callback) {
        AccountManager accountManager = new AccountManager(activity, appId);
        final LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
        // Uses the same logged-in test as bindInternal, but failing it gives 3003.
        boolean login = loginInfo != null && loginInfo.isLoggedIn() && loginInfo.loginType != null && loginInfo.boundTypes != null && !loginInfo.boundTypes.isEmpty();
        if (!login) {
            callback.onFailure(3003, null);
        } else {
            LoginType loginType = LoginType.fromValue(type);
            // Guest and unknown types give 3004 with the unbind-not-supported message.
            if (LoginType.GUEST == loginType || LoginType.UNKNOWN == loginType) {
                callback.onFailure(3004,
                        Utils.getString(activity, Config.language, R.string.netease_mpay_oversea__unbind_not_support));
            } else {
                new AccountUpdateTask(activity, appId, loginInfo.userId, loginInfo.token, loginType, new RetryingApiCallback(activity, appId, TaskType.BIND_USER) {
                    // 将服务端错误码转换为解绑错误码
                    private int toUnbindErrorCode(int errcode) {
                        int unbindErrorCode;
                        // ERR_RETRY, ERR_CANCEL and ERR_API_SERVICE all become 3002, ERR_NETWORK
                        // becomes 3001, and any other code becomes 3005.
                        switch (errcode) {
                            case ApiError.ERR_RETRY:
                            case ApiError.ERR_CANCEL:
                            case ApiError.ERR_API_SERVICE:
                                unbindErrorCode = 3002;
                                break;
                            case ApiError.ERR_NETWORK:
                                unbindErrorCode = 3001;
                                break;
                            default:
                                unbindErrorCode = 3005;
                                break;
                        }
                        return unbindErrorCode;
                    }

                    @Override
                    public void handleResult(String deviceId, ProviderInfo providerInfo) {
                        if (null != callback) {
                            callback.onSuccess(new User(providerInfo.name,
                                    providerInfo.clientId, providerInfo.platform.getValue(), deviceId,
                                    LoginResultDispatcher.toTypeIds(providerInfo.platforms)));
                        }
                    }

                    @Override
                    public void handleRoleError(ApiError error) {
                        if (null != callback) {
                            callback.onFailure(10001, error.reason);
                        }
                    }

                    @Override
                    public void handleFailure(int errcode, final ApiError error) {

                        ErrorDialogHelper.Builder.create(MpayOverseaApi.this.activity, error.reason, Utils.getString(MpayOverseaApi.this.activity, Config.language, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null != callback) {
                                    callback.onFailure(toUnbindErrorCode(errcode), error.reason);
                                }
                            }
                        }).show();
                    }

                    // Not an override; onSuccess casts its result to ChannelInfo and forwards it
                    // here. The bound type ids in the User come from the platforms in that result.
                    public void handleSuccess(ChannelInfo result) {
                        if (null != callback) {

                            // The device id comes from the device store. It is "" when there is
                            // no device record.
                            DeviceInfo deviceInfo = DeviceInfoStore.getInstance(MpayOverseaApi.this.activity, appId).getDeviceInfo();

                            // The returned user is the LoginInfo read before the request, with the
                            // bound types the server answered.
                            callback.onSuccess(new User(loginInfo.userId, loginInfo.nickname, loginInfo.loginType.getValue(),
                                    deviceInfo == null ? "" : deviceInfo.deviceId, LoginResultDispatcher.toTypeIds(result.getPlatforms())));
                        }
                    }

                    @Override
                    public void handleLogout(ApiError error) {
                        if (null != callback) {
                            callback.onLogout();
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((ChannelInfo) result);
                    }
                }).execute();
            }
        }
    }
    // endregion

    // region support functions
    public void syncRoleInfo(String accountId, final Map<String, String> roleInfo) {
        // The role map is logged before any check, so it is logged even when the call returns
        // early.
        Logging.log("Enter syncRoleInfo \n" + mapToString(roleInfo));
        // Nothing is sent without an activity and a non-empty account id.
        if (activity == null || TextUtils.isEmpty(accountId)) {
            return;
        }

        AccountManager accountManager = new AccountManager(activity, appId);
        LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();

        if (loginInfo != null && loginInfo.isLoggedIn()) {
            // Role info is uploaded only when accountId equals the stored active login's userId. A
            // different id is dropped without a log line or callback.
            if (loginInfo.userId.equals(accountId)) {
                new RoleUploadTask(activity, appId, loginInfo, roleInfo, new RoleUploadTask.RoleUploadCallback() {

                    private void showRoleLog(String content, String title) {
                        Logging.log("*****************");
                        // Dialogs appear only in debug mode and only when called on the main
                        // looper. Otherwise only the separator lines are logged.
                        if (Config.debugMode) {
                            if (activity != null && Looper.myLooper() == Looper.getMainLooper()) {
                                // The dialog text puts the request id first, then the role map or
                                // error text passed as title.
                                ErrorDialogHelper.Builder.create(activity, content + "\n" + title,
                                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                                        null).show();
                            }
                        }
                        Logging.log("*****************");
                    }

                    @Override
                    public void onSuccess(RoleResponse response, String requestId) {
                        // A null response on success shows and logs nothing.
                        if (response != null) {
                            showRoleLog(requestId, mapToString(response.roleInfo));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String err, String requestId) {
                        showRoleLog(requestId, err);
                    }
                }).execute();
            }
        } else {
            Logging.log("Enter syncRoleInfo, user has logout");
        }
    }

    public int getLastLoginType() {
        // Reads the login type straight from the login store, with no expiry or login-state check,
        // and returns its int value.
        AccountManager accountManager = new AccountManager(activity, appId);
        return accountManager.getLoginStore().getLoginType().getValue();
    }

    public void enableDebugMode(boolean enabled) {
        // The switch takes effect only when the game config's debugMode is set. Otherwise the call
        // is ignored and both flags keep their values.
        if (SdkContext.getInstance().getConfig().debugMode) {
            // Logging follows the same flag, so turning debug mode off also turns logging off.
            Config.debugMode = enabled;
            Config.logEnabled = enabled;
        }
    }

    public void logout() {
        try {
            // runAction errors go to an empty callback and any exception is swallowed, so logout
            // never reports a failure to the caller.
            SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
                @Override
                public void onError(int errcode, String err_msg) {
                }
            }, new SdkContext.ActionTask(SdkContext.Action.LOGOUT) {
                @Override
                public void run() {
                    // The stored login is cleared only when the game config sets api_logout.
                    // Otherwise logout leaves stored credentials in place.
                    if (SdkContext.getInstance().getConfig().apiLogout) {
                        AccountManager accountManager = new AccountManager(activity, appId);
                        accountManager.getLoginStore().logout();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void setLanguage(MpayConfig.GameLanguage language) {
        SdkContext.getInstance().setLanguage(language);
    }

    public void enableRequestSdcardPermission(boolean request) {
        // bind, unBind and shouldAutoLogin read this flag through shouldRequestSdcardPermission
        // before they decide to show the permission prompt.
        SdkContext.getInstance().setRequestSdcardPermission(request);
    }
    // endregion

    // region payment
    public void pay(final PaymentRequest request, final PaymentCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("PaymentCallback is null");
        }
        // A null or invalid request fails at once with 2001, without calling runAction.
        if (request == null || !request.isValid()) {
            callback.onPaymentFinish(2001);
            return;
        }

        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                // Here -1 from runAction becomes 2003 rather than 1005; other codes pass through
                // unchanged.
                callback.onPaymentFinish((-1 == errcode) ? 2003 : errcode);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.PAY) {
            @Override
            public void run() {
                AccountManager accountManager = new AccountManager(activity, appId);
                LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
                // No active stored login gives 2004 before any order is requested.
                if (loginInfo == null || !loginInfo.isLoggedIn()) {
                    callback.onPaymentFinish(2004);
                } else {
                    AccountManager manager = new AccountManager(activity, appId);
                    DeviceInfo deviceInfo = manager.getDeviceStore().getDeviceInfo();
                    // The device id is null when no device record exists. The order task carries
                    // the request's product, order, price, currency, server, role and extra fields
                    // along with the stored login.
                    new PaymentOrderTask(activity, appId, null == deviceInfo ? null : deviceInfo.deviceId, loginInfo,
                            request.productId, request.orderId, request.price, request.currency, request.serverId, request.roleId, request.roleName,
                            request.extra, new RetryingApiCallback(activity, appId, TaskType.PAYMENT) {

                        @Override
                        public void handleFailure(int httpCode, ApiError error) {
                            // Server failures map to 2001. Logout, role errors and a provider-info
                            // result below all map to 2004.
                            callback.onPaymentFinish(2001);
                        }

                        @Override
                        public void handleLogout(ApiError error) {
                            callback.onPaymentFinish(2004);
                        }

                        @Override
                        public void handleResult(String deviceId, ProviderInfo providerInfo) {
                            callback.onPaymentFinish(2004);
                        }

                        @Override
                        public void handleRoleError(ApiError error) {
                            callback.onPaymentFinish(2004);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            handlePaymentResponse((PaymentResponse) result);
                        }

                        public void handlePaymentResponse(PaymentResponse result) {
                            // Only a response with a non-empty orderId continues. The payment
                            // screen receives that server order id, not request.orderId.
                            if (result == null || TextUtils.isEmpty(result.orderId)) {
                                callback.onPaymentFinish(2001);
                            } else {
                                TaskLauncher.startPayment(MpayOverseaApi.this.activity, appId, result.orderId, callback);
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, ApiError error) {
                            // A failure reported through onFailure also maps to 2001, the same as
                            // handleFailure.
                            callback.onPaymentFinish(2001);
                        }
                    }).execute();
                }
            }
        });
    }
    // endregion

    // region receipt
    private boolean setReceiptInfoInternal(String orderId, HashMap<String, String> receiptInfo) {
        // Submits a DataUploadTask for the stored, logged-in user and returns the result of
        // submit. With no active login it logs and returns false without sending anything.
        AccountManager accountManager = new AccountManager(activity, appId);
        LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
        if (loginInfo != null && loginInfo.isLoggedIn()) {

            return new DataUploadTask(activity, appId, loginInfo, orderId, receiptInfo).submit();
        } else {
            Logging.log("Enter setReceiptInfo, user has logout");
        }

        return false;
    }

    public boolean setReceiptInfo(String orderId, HashMap<String, String> receiptInfo) {
        // Rejects a missing activity, a null or empty receipt map, or an empty order id by
        // returning false before storage is read. Only the constructor reaches the internal method
        // with null values.
        if (activity == null || receiptInfo == null || receiptInfo.isEmpty() || TextUtils.isEmpty(orderId)) {
            return false;
        }

        return setReceiptInfoInternal(orderId, receiptInfo);
    }
    // endregion

    public void generateMigrateCode(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.GENERATE_MIGRATE_CODE) {
            @Override
            public void run() {
                AccountManager manager = new AccountManager(activity, appId);
                final DeviceInfo deviceInfo = manager.getDeviceStore().getDeviceInfo();
                AccountManager accountManager = new AccountManager(activity, appId);
                LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
                // A migrate code needs both a device id and a stored token. If either is
                // missing the result is 1006.
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceId) && loginInfo != null && !TextUtils.isEmpty(loginInfo.token)) {
                    // The web view loads the migrate-code request built from this device id and
                    // the stored user id, using TaskType.DYNAMIC_WEB and an empty string in the
                    // place other web tasks use for their extra value.
                    WebLoginHandler.startWebView(activity, new LoginTasks.WebLoginTask(appId, TaskType.DYNAMIC_WEB, QueryRequest.MigrateCodeRequest.generateMigrateCode(activity,
                            appId, deviceInfo.deviceId, loginInfo.userId), "", callback));
                } else {
                    callback.onFailure(1006, "");
                }
            }
        });

    }

    public void migrateCodeLogin(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        SdkContext.getInstance().runAction(activity, appId, new SdkContext.ErrorCallback() {
            @Override
            public void onError(int errcode, String err_msg) {
                callback.onFailure((-1 == errcode) ? 1005 : errcode, err_msg);
            }
        }, new SdkContext.ActionTask(SdkContext.Action.OPEN_BIND_CENTER) {
            @Override
            public void run() {
                AccountManager accountManager = new AccountManager(activity, appId);
                // Unlike generateMigrateCode, a missing device record does not stop this flow; a
                // null device id is passed into the URL builder.
                DeviceInfo deviceInfo = accountManager.getDeviceStore().getDeviceInfo();
                // The inherit-login URL is built from the device id and the game config's inherit
                // login id.
                String url = QueryRequest.OriginUserUrlRequest.buildOriginUserUrl(activity, appId, null == deviceInfo ? null : deviceInfo.deviceId, null, SdkContext.getInstance().getConfig().getInheritId());
                // No stored login is required; the inherit login starts from the built URL with
                // the caller's callback.
                TaskLauncher.startInheritLogin(activity, new LoginTasks.InheritLoginTask(appId, url, true, callback));
            }
        });
    }

    // region auto login
    public void shouldAutoLogin(final CheckAutoLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("CheckAutoLoginCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        // Same permission gate as bind. After the prompt the answer is delivered whatever the
        // grant result; otherwise it is delivered synchronously on the calling thread.
        if (SdkContext.getInstance().shouldRequestSdcardPermission() && !Config.permissionRequired && !Utils.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionHandler.launch(activity, appId, new PermissionHandler.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    callback.shouldAutoLogin(canAutoLogin());
                }
            });
        } else {
            callback.shouldAutoLogin(canAutoLogin());
        }
    }

    /**
     * True only when a stored login exists, is not expired and Config.autoLoginEnabled is set. A
     * stored login without a token still counts, which matches autoLogin reloading such logins
     * instead of failing them.
     */
    private boolean canAutoLogin() {
        AccountManager accountManager = new AccountManager(this.activity, this.appId);
        LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
        return (loginInfo != null && !loginInfo.isExpired()) ? Config.autoLoginEnabled.get() : false;
    }
    // endregion
}
