/*
 * Abstract base for provider login screens hosted in an activity. onCreate reads the CallbackTask
 * from the intent's "data" extra and loads the stored account unless a new guest is requested. It
 * then picks a TaskHandler and calls its proceed, which starts the provider session through
 * startApiLogin. The session answers through LoginListenerAdapter: success saves the user and
 * token and calls the subclass's startTask, whose server task reports to that TaskHandler, while
 * failures pass through createError into the same handler. DefaultLoginCallback serves ordinary,
 * bind and switch flows, and ApiLoginCallback re-logs a stored account that lacks a token. Results
 * leave through LoginResultDispatcher with the request's callback, or through a forced guest login
 * that finishes the activity.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.storage.SdkConfigStore;
import com.netease.mpay.oversea.login.LoginCallback;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.TaskLauncher;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.handlers.callback.TaskHandler;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;

public abstract class LoginHandler extends ActivityHandler {
    /**
     * Set by createResultHandler when a stored account is logged in again. Subclasses read it to
     * choose retry tasks and texts, and onLoginFailed skips its fallback while it is true.
     */
    protected boolean retrying = false;
    /**
     * Passed to session.login. It starts as shouldConnectApi and is cleared before onLoginFailed's
     * fallback and before retryLogin, so those later attempts run without it.
     */
    protected boolean connectRequired;
    protected boolean createNewGuest = false;
    protected final Activity activity;
    protected final LoginType loginType;
    protected LoginResultDispatcher dispatcher;
    /**
     * Stored login loaded in onCreate; it is null when a new guest is requested.
     */
    protected LoginInfo existingAccount;
    protected LoginSession session;
    protected LoadingDialog progressDialog;
    protected String providerName;
    protected TaskHandler resultHandler;
    protected LoginTasks.CallbackTask params;
    /**
     * User and token from the last successful session login, reused when showRetryError restarts
     * startTask.
     */
    private String savedUser;
    private String savedPassword;
    /**
     * Optional receiver of forwarded activity events; it stays null unless setLifecycleListener is
     * called.
     */
    private ActivityCallback lifecycleListener;

    /**
     * Result handler for every flow except the re-login of a tokenless stored account. taskType
     * starts as the request's type and becomes LOGIN when showRetryError retries.
     */
    private class DefaultLoginCallback implements TaskHandler {
        TaskType taskType;

        public DefaultLoginCallback() {
            // Reads params, so it must be built after readLoginParams has succeeded.
            taskType = params.loginType;
        }

        private void dispatchResult(final String deviceId, final ProviderInfo providerInfo, final boolean isGuest) {
            // Switching to the account already in use asks for confirmation first. It then
            // delivers the result without touching the saved config.
            if (null != existingAccount
                    && TaskType.SWITCH_ACCOUNT == taskType
                    && TextUtils.equals(existingAccount.userId, providerInfo.name)) {
                showSwitchWarning(deviceId, providerInfo, isGuest);
            } else {
                // A switch, or a LOGIN_BIND that lands on a different user than the stored one,
                // clears the app's saved SDK config before delivery. A LOGIN_BIND with no stored
                // account keeps the config.
                if (TaskType.SWITCH_ACCOUNT == taskType
                        || (null != existingAccount
                        && TaskType.LOGIN_BIND == taskType
                        && !TextUtils.equals(existingAccount.userId, providerInfo.name))) {
                    SdkConfigStore configStore = new SdkConfigStore(activity, SdkContext.getInstance().getAppId());
                    SdkConfig config = configStore.getConfig();
                    config.clear();
                    configStore.saveConfig(config);
                }
                deliverResult(deviceId, providerInfo, isGuest);
            }
        }

        /**
         * Reached only for QUERY failures. Confirm re-runs startTask as a LOGIN with the saved
         * user and token. Cancel logs out, starts a forced guest login with the same key and
         * callback, and finishes the activity.
         */
        private void showRetryError(ApiError apiError) {
            String reason = apiError.reason;
            String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            ErrorDialogHelper.Builder.create(activity,
                    reason,
                    confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            taskType = TaskType.LOGIN;
                            startTask(savedUser, savedPassword);
                        }
                    },
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            session.logout();
                            TaskLauncher.startGuestLoginForced(activity,
                                    new LoginTasks.CallbackTask(
                                            params.loginKey,
                                            TaskType.LOGIN,
                                            params.getCallback()));
                            finishActivity();
                        }
                    },
                    apiError.faqUrl)
                    .show();
        }

        private void deliverResult(final String deviceId, final ProviderInfo providerInfo, final boolean isGuest) {
            // A platform already set on providerInfo is kept. Only UNKNOWN is replaced, by GUEST
            // for guest results or by this handler's type otherwise.
            LoginType loginType = isGuest ? LoginType.GUEST : LoginHandler.this.loginType;
            providerInfo.platform = (LoginType.UNKNOWN == providerInfo.platform ? loginType :
                    providerInfo.platform);
            dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(taskType,
                    deviceId,
                    providerInfo), params.getCallback());
        }

        private void showSwitchWarning(final String deviceId, final ProviderInfo providerInfo, final boolean isGuest) {
            ErrorDialogHelper.Builder.create(activity,
                    activity.getString(R.string.netease_mpay_oversea__switch_same_account_warning, providerName),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deliverResult(deviceId, providerInfo, isGuest);
                        }
                    }).show();
        }

        @Override
        public void proceed() {
            startApiLogin();
        }

        @Override
        public void onErrorWithCode(int errorCode, ApiError apiError) {
            // A QUERY error falls back to a forced guest login without dispatching. Any other task
            // logs out and reports a cancel that carries the error.
            if (TaskType.QUERY == taskType) {
                session.logout();
                TaskLauncher.startGuestLoginForced(activity,
                        new LoginTasks.CallbackTask(
                                params.loginKey,
                                TaskType.LOGIN,
                                params.getCallback()));
                finishActivity();
            } else {
                session.logout();
                dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(taskType, apiError), params.getCallback());
            }
        }

        @Override
        public void onError(ApiError apiError) {
            onLoginFailed(taskType, apiError);
        }

        @Override
        public void onSuccess(final String deviceId, final ProviderInfo providerInfo, final boolean isGuest) {
            // A non-empty iconUrl is shown as the text of a confirm dialog, and the result is
            // dispatched only after the user taps confirm.
            if (!TextUtils.isEmpty(providerInfo.iconUrl)) {
                ErrorDialogHelper.Builder.create(activity,
                        providerInfo.iconUrl,
                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dispatchResult(deviceId, providerInfo, isGuest);
                            }
                        }).show();
            } else {
                dispatchResult(deviceId, providerInfo, isGuest);
            }
        }

        @Override
        public TaskType getTask() {
            return taskType;
        }

        @Override
        public void onFailure(ApiError apiError) {
            // QUERY failures get a retry dialog built from apiError.reason; other failures cancel
            // the same way as onErrorWithCode.
            if (TaskType.QUERY == taskType) {
                showRetryError(apiError);
            } else {
                session.logout();
                dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(taskType, apiError), params.getCallback());
            }
        }
    }

    /**
     * Result handler for a saved account that has a user id but no token; on success the account is
     * stored again with the new server data.
     */
    private class ApiLoginCallback implements TaskHandler {
        /**
         * existingAccount is always non-null here, because this handler is created only when one
         * exists. The rebuilt login is saved, then success is reported with the platform taken
         * from the saved login.
         */
        private void handleSuccess(String deviceId, ProviderInfo providerInfo) {
            LoginInfo loginInfo = new LoginInfo.Builder(providerInfo.name,
                    providerInfo.secret,
                    providerInfo.clientId,
                    providerInfo.appId,
                    loginType,
                    providerInfo.notice,
                    providerInfo.platforms)
                    .from(existingAccount)
                    .setTaskType(params.loginType)
                    .build();
            new AccountManager(activity, params.loginKey).getLoginStore().saveLogin(loginInfo);
            providerInfo.platform = loginInfo.loginType;
            dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(params.loginType,
                    deviceId, providerInfo), params.getCallback());
        }

        private void showRetryDialog(final boolean guestMode, final boolean relogin, ApiError apiError) {
            // Overwrites the error's FAQ link with channel 1 and the stored device id. Retry
            // starts the session again without the connect flag. Cancel offers a new guest when
            // guestMode is set; otherwise it records relogin and reports a cancel.
            apiError.faqUrl = getFaqUrl(null, 1);
            String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
            String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            ErrorDialogHelper.Builder.create(activity,
                    apiError.reason,
                    confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryLogin();
                        }
                    },
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (guestMode) {
                                showNewGuestDialog();
                            } else {
                                // Records, for whatever reads Config, whether an auto login that
                                // failed with 10002 or 10004 may be retried.
                                Config.retryOnFail.set(relogin);
                                reportCancel();
                            }
                        }
                    },
                    apiError.faqUrl)
                    .show();
        }

        private void showAccountChangedDialog(final String deviceId, final ProviderInfo providerInfo) {
            // Passes the device id from the server result; getFaqUrl falls back to the stored id
            // only if it is empty.
            String faqUrl = getFaqUrl(deviceId, 1);
            String reason = activity.getString(R.string.netease_mpay_oversea__login_account_changed,
                    providerName,
                    providerName);
            String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
            // The positive button carries the retry label and retries. The negative button carries
            // the confirm label and accepts the new account through handleSuccess.
            ErrorDialogHelper.Builder.create(activity,
                    reason,
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryLogin();
                        }
                    },
                    confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleSuccess(deviceId, providerInfo);
                        }
                    },
                    faqUrl)
                    .show();
        }

        private void retryLogin() {
            // Cleared first so the new attempt runs without the connect path, even if the first
            // attempt used it.
            connectRequired = false;
            session.logout();
            startApiLogin();
        }

        private void reportCancel() {
            // This cancel carries no ApiError, unlike the cancels sent from DefaultLoginCallback.
            dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(params.loginType), params.getCallback());
        }

        private void showNewGuestDialog() {
            String faqUrl = getFaqUrl(null, 1);
            String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            ErrorDialogHelper.Builder.create(activity,
                    activity.getString(R.string.netease_mpay_oversea__login_new_guest_tips),
                    confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same callback is handed to the forced guest login, and this
                            // activity finishes without dispatching its own result.
                            session.logout();
                            TaskLauncher.startGuestLoginForced(activity,
                                    new LoginTasks.CallbackTask(params.loginKey, TaskType.LOGIN, params.getCallback()));
                            finishActivity();
                        }
                    },
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportCancel();
                        }
                    },
                    faqUrl)
                    .show();
        }

        @Override
        public void proceed() {
            startApiLogin();
        }

        @Override
        public void onErrorWithCode(int errorCode, ApiError apiError) {
            // guestMode needs Config.apiConnectEnabled and a task other than AUTO_LOGIN. relogin
            // is true only for AUTO_LOGIN with ERR_RETRY or ERR_NETWORK. Example: AUTO_LOGIN with
            // ERR_NETWORK gives guestMode false and relogin true, so cancel stores true in
            // Config.retryOnFail and then reports a cancel.
            boolean guestMode = Config.apiConnectEnabled && (TaskType.AUTO_LOGIN != getTask());
            boolean relogin = TaskType.AUTO_LOGIN == getTask()
                    && (errorCode == ApiError.ERR_RETRY || errorCode == ApiError.ERR_NETWORK);

            // A service error without a reason gets a default message, so this dialog has text.
            if (errorCode == ApiError.ERR_API_SERVICE) {
                if (TextUtils.isEmpty(apiError.reason)) {
                    apiError.reason = activity.getString(R.string.netease_mpay_oversea__login_google_unsupported);
                }
            }
            showRetryDialog(guestMode, relogin, apiError);
        }

        @Override
        public void onError(ApiError apiError) {
            onLoginFailed(getTask(), apiError);
        }

        @Override
        public void onSuccess(final String deviceId, final ProviderInfo providerInfo, boolean guest) {
            // Guest results are reported as GUEST without saving anything to the login store.
            if (guest) {
                providerInfo.platform = LoginType.GUEST;
                dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(params.loginType, deviceId, providerInfo),
                        params.getCallback());
            } else {
                // A user name that differs from the stored account opens the account-changed
                // dialog instead of saving straight away.
                if (!providerInfo.name.equals(existingAccount.userId)) {
                    showAccountChangedDialog(deviceId, providerInfo);
                } else {
                    handleSuccess(deviceId, providerInfo);
                }
            }
        }

        @Override
        public TaskType getTask() {
            return params.loginType;
        }

        @Override
        public void onFailure(ApiError apiError) {
            // Unlike onErrorWithCode, relogin here is true for every task except AUTO_LOGIN.
            boolean guestMode = Config.apiConnectEnabled && (TaskType.AUTO_LOGIN != getTask());
            showRetryDialog(guestMode, TaskType.AUTO_LOGIN != getTask(), apiError);
        }
    }

    /**
     * Bridges session callbacks into the handler. A cancel goes to onLoginCancelled and other
     * errors go to reportError; both end in resultHandler.onErrorWithCode with ERR_DEFAULT.
     */
    protected static class LoginListenerAdapter implements LoginCallback {
        LoginHandler loginHandler;

        public LoginListenerAdapter(LoginHandler loginHandler) {
            this.loginHandler = loginHandler;
        }

        @Override
        public void onFailure(LoginError loginError) {
            if (loginError.type == LoginError.ErrorType.LOGIN_CANCEL) {
                loginHandler.onLoginCancelled();
            } else {
                loginHandler.reportError(loginError);
            }
        }

        @Override
        public void onSuccess(String user, String token) {
            // Saved before startTask, so showRetryError can send the same credentials again.
            loginHandler.savedUser = user;
            loginHandler.savedPassword = token;
            loginHandler.startTask(user, token);
        }
    }

    public LoginHandler(Activity activity, LoginType loginType, String provideName) {
        super(activity);
        this.activity = activity;
        this.dispatcher = new LoginResultDispatcher(this.activity);
        this.loginType = loginType;
        this.providerName = provideName;
    }

    private boolean matchesExisting(LoginInfo loginInfo, LoginType loginType) {
        // True only for a non-null, valid stored login whose LoginType matches this handler's
        // type.
        return null != loginInfo && loginInfo.isValid() && loginType == loginInfo.loginType;
    }

    protected abstract LoginSession createSession();

    protected abstract ApiError createError(LoginError loginError);

    protected void onLoginFailed(TaskType taskType, ApiError apiError) {
        session.logout();
        // Falls back once: with connectRequired still set and no retry in progress, the flag is
        // cleared and the session login restarts. Otherwise a logout result with the error is
        // dispatched.
        if (!retrying && connectRequired) {
            Logging.log("api login failed, try to connect api service");
            connectRequired = false;
            startApiLogin();
        } else {
            dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(taskType, apiError),
                    params.getCallback());
        }
    }

    protected void finishActivity() {
        // Skips activities that are already finishing, so calling this more than once is harmless.
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * An empty deviceId is replaced by the stored device id, which may also be null.
     */
    protected String getFaqUrl(String deviceId, int channel) {
        if (TextUtils.isEmpty(deviceId)) {
            DeviceInfo deviceInfo = DeviceInfoStore.getInstance(activity, params.loginKey).getDeviceInfo();
            deviceId = null == deviceInfo ? null : deviceInfo.deviceId;
        }
        // The user id comes from existingAccount when present; channel is passed through
        // unchanged.
        return QueryRequest.ClientErrorRequest.buildClientErrorUrl(activity,
                params.loginKey,
                deviceId,
                null != existingAccount ? existingAccount.userId : null,
                channel);
    }

    protected abstract void startTask(String user, String token);

    protected boolean readLoginParams(Intent data) {
        boolean validData;
        // A missing intent or an extra of the wrong type throws inside this block. The exception
        // is logged and params keeps its previous value, which is null in onCreate.
        try {
            params = (LoginTasks.CallbackTask) data.getSerializableExtra("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }

        if (null != params && params instanceof LoginTasks.CallbackTask) {
            validData = true;
        } else {
            validData = false;
            // Without params, the cancel is dispatched with a null callback.
            dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(TaskType.LOGIN), params == null ? null : params.getCallback());
        }

        // A channel disabled in the SDK config rejects the request with a cancel built by the
        // subclass's createError, and handlers of type UNKNOWN skip this check. This runs before
        // existingAccount is loaded, so createError sees it as null.
        if (validData
                && LoginType.UNKNOWN != loginType
                && !SdkContext.getInstance().getConfig().isChannelEnabled(loginType)) {
            validData = false;
            dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(null == params.loginType ?
                            TaskType.LOGIN : params.loginType,
                            createError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, 30))),
                    params.getCallback());
        }
        return validData;
    }

    protected void showLoading() {
        // Created lazily and kept until hideLoading, so repeated calls reuse one dialog.
        if (null == progressDialog) {
            progressDialog = LoadingDialog.create(activity, false);
        }
        progressDialog.showProgress();
    }

    protected void reportError(LoginError loginError) {
        resultHandler.onErrorWithCode(ApiError.ERR_DEFAULT, createError(loginError));
    }

    /**
     * Must run after existingAccount is loaded, because both the handler choice and retrying
     * depend on it.
     */
    protected TaskHandler createResultHandler() {
        TaskHandler handler;
        // a saved account that has a user id but no token logs in again through the API
        if (null != existingAccount
                && TextUtils.isEmpty(existingAccount.token)
                && !TextUtils.isEmpty(existingAccount.userId)
                && (TaskType.LOGIN == params.loginType
                || TaskType.AUTO_LOGIN == params.loginType)) {
            // Set before the session starts, so the subclasses' createError and startTask already
            // see the retry state.
            retrying = true;
            handler = new ApiLoginCallback();
        } else {
            handler = new DefaultLoginCallback();
        }

        return handler;
    }

    protected final void startApiLogin() {
        showLoading();
        // These four task types log out any current provider session before logging in.
        if (TaskType.BIND_USER == params.loginType
                || TaskType.API_BIND == params.loginType
                || TaskType.SWITCH_ACCOUNT == params.loginType
                || TaskType.LOGIN_BIND == params.loginType) {
            session.logout();
        }
        // connectRequired is read at call time, so clearing it just before a call changes that
        // attempt.
        session.login(activity, this, connectRequired, new LoginListenerAdapter(this));
    }

    protected void hideLoading() {
        if (null != progressDialog) {
            progressDialog.dismissProgress();
            // Nulling the field makes the next showLoading build a new dialog.
            progressDialog = null;
        }
    }

    protected boolean shouldConnectApi() {
        // Only a plain LOGIN whose stored account matches this handler's type starts with the
        // connect flag.
        return TaskType.LOGIN == params.loginType
                && matchesExisting(existingAccount, this.loginType);
    }

    protected void onLoginCancelled() {
        // A user cancel is routed through resultHandler as an error, not dispatched directly. Its
        // text comes from createError with LOGIN_CANCEL.
        resultHandler.onErrorWithCode(ApiError.ERR_DEFAULT,
                createError(new LoginError(LoginError.ErrorType.LOGIN_CANCEL)));
    }

    public void setLifecycleListener(ActivityCallback lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != this.lifecycleListener) {
            this.lifecycleListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always reports a cancel for the request's task type and returns true.
        dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(params.loginType), params.getCallback());
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent data = this.activity.getIntent();
        // Order matters: params first, then existingAccount, then the result handler, which may
        // set retrying. connectRequired and the session come after, because proceed calls
        // startApiLogin, which needs them. If readLoginParams fails, none of these steps run.
        if (readLoginParams(data)) {
            createNewGuest = data.getBooleanExtra("create_new_guest", false);
            // A create_new_guest request ignores the stored account, which also rules out
            // ApiLoginCallback and the connect flag.
            existingAccount = createNewGuest ? null : new AccountManager(activity, params.loginKey).getLoginStore().getLoginInfo();
            resultHandler = createResultHandler();
            connectRequired = shouldConnectApi();
            this.session = createSession();
            resultHandler.proceed();
        }
    }

    @Override
    public void onDestroy() {
        if (null != this.lifecycleListener) {
            this.lifecycleListener.onDestroy();
        }
        // Dismisses any loading dialog as the activity is destroyed.
        hideLoading();
    }

    @Override
    public void onStart() {
        if (null != this.lifecycleListener) {
            this.lifecycleListener.onStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        if (null != this.lifecycleListener) {
            this.lifecycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }
}
