/*
 * Provides the shared frame for login tasks. A subclass implements performLogin, and runTask
 * builds a TaskContext from the session before calling it. The context holds the account store, a
 * ServerApi and the device info. The device id is saved during the run so the success path can
 * report it. After the work ends, onPostPerform sends every outcome to the TaskCallback given at
 * construction, through a retrying callback that separates failures, logouts, role errors and
 * success.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.callback.TaskCallback;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.widget.LoadingDialog;

public abstract class LoginTask extends SessionTask<ProviderInfo> {

    /**
     * Built once per run; creating it throws if the session has no stored device id.
     */
    public class TaskContext {
        protected AccountManager accountStore;
        protected ServerApi<ProviderInfo> api;
        protected DeviceInfo account;

        TaskContext(AccountSession accountSession) throws ApiCallException {
            accountStore = accountSession.store;
            api = new ServerApi<ProviderInfo>(mActivity, mGameId);
            account = accountSession.getAccount();
        }
    }

    /**
     * May be null; every handler below checks it before calling.
     */
    protected TaskCallback listener;
    protected boolean showProgress;
    protected TaskType taskType;
    /**
     * Stays null if building TaskContext fails, since it is assigned only after the context
     * exists.
     */
    private String deviceId;

    protected LoginTask(Activity activity, String gameId, @Nullable String boundAccountId, boolean isBindTask, TaskType taskType, boolean forceCallback, TaskCallback listener) {
        // The base task receives a null listener; results reach callers only through the
        // TaskCallback held here.
        super(activity, gameId, boundAccountId, null);
        this.showProgress = isBindTask;
        this.taskType = taskType;
        this.listener = listener;

        // When forceCallback is true, a non-cancelable loading dialog is attached; otherwise no
        // progress UI is set here.
        if (forceCallback) {
            super.setProgress(LoadingDialog.create(activity, false));
        }
    }

    protected abstract ProviderInfo performLogin(TaskContext context) throws ApiCallException;

    protected final ProviderInfo executeWithSession(AccountSession session) throws ApiCallException {
        TaskContext ctx = new TaskContext(session);
        // The device id is kept so handleSuccess can report it.
        deviceId = ctx.account.deviceId;
        // The device id is saved before performLogin, so it is available to handleSuccess even
        // when performLogin throws.
        return performLogin(ctx);
    }

    @Override
    protected ProviderInfo runTask(AccountSession session) throws ApiCallException {
        return executeWithSession(session);
    }

    @Override
    protected final void onPostPerform(DataStructure.StInfo<ProviderInfo> data, ServerApiCallback<ProviderInfo> inner) {
        // The inner callback argument is not passed on; a RetryingApiCallback built with this
        // task's type takes its place.
        super.onPostPerform(data, new RetryingApiCallback(mActivity, mGameId, taskType) {

            @Override
            public void handleFailure(int code, ApiError err) {
                if (LoginTask.this.listener != null) {
                    LoginTask.this.listener.onErrorWithCode(code, err);
                }
            }

            @Override
            public void handleLogout(ApiError err) {
                if (LoginTask.this.listener != null) {
                    LoginTask.this.listener.onError(err);
                }
            }

            public void handleSuccess(ProviderInfo info) {
                if (LoginTask.this.listener != null) {
                    // A user counts as a guest only when the platform list has exactly one entry,
                    // GUEST. For example, [GUEST, GOOGLE] gives false, and a null list also gives
                    // false.
                    boolean isGuest = (info.platforms != null && info.platforms.size() == 1 && info.platforms.contains(LoginType.GUEST));
                    LoginTask.this.listener.onSuccess(LoginTask.this.deviceId, info, isGuest);
                }
            }

            @Override
            public void handleResult(String deviceId, ProviderInfo provider) {
                if (LoginTask.this.listener != null) {
                    // Unlike handleSuccess, this path always reports the user as a guest and uses
                    // the device id handed in by the callback.
                    LoginTask.this.listener.onSuccess(deviceId, provider, true);
                }
            }

            @Override
            public void handleRoleError(ApiError err) {
                if (LoginTask.this.listener != null) {
                    LoginTask.this.listener.onFailure(err);
                }
            }

            @Override
            public void onSuccess(Object data) {
                // Generic success data is cast to ProviderInfo, so any other type would fail here
                // with a ClassCastException.
                handleSuccess((ProviderInfo) data);
            }
        });
    }
}
