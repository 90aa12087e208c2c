/*
 * dispatchResult switches on ResultType. A success may first show a bind prompt. CANCEL and LOGOUT
 * go through handleFailure, which shows an error dialog before calling back. CLOSE_VIEW reads the
 * stored login and device data. finishWithResult is the shared exit: on an MpayActivity or
 * MpayInterimActivity that is not finishing, it stores the result under the RESULT key, uses the
 * result type's ordinal as the result code and finishes. parseResult and handleResultIntent read
 * that same key back from a returned intent.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskLauncher;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Turns a LoginResult produced by a login screen into MpayLoginCallback calls, and closes the SDK
 * activity that hosted the flow.
 */
public class LoginResultDispatcher {
    /**
     * The activity that results are set on and that every dialog here is built on.
     */
    private Activity activity;

    LoginResultDispatcher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the review web page for the game, but only while the game config's verify status is
     * off.
     */
    private void bindAccount() {
        if (!SdkContext.getInstance().getConfig().verifyStatus) {
            String gameId = SdkContext.getInstance().getAppId();
            WebLoginHandler.startWebView(this.activity, new LoginTasks.WebLoginTask(gameId, QueryRequest.HelpReviewRequest.buildReviewUrl(this.activity, gameId)));
        }
    }

    /**
     * Returns each type's integer value in list order; a null or empty list gives an empty array,
     * never null.
     */
    public static int[] toTypeIds(ArrayList<LoginType> boundTypes) {
        if (null == boundTypes || boundTypes.isEmpty()) {
            return new int[0];
        }

        int[] boundIds = new int[boundTypes.size()];
        for (int i = 0; i < boundIds.length; ++i) {
            boundIds[i] = boundTypes.get(i).getValue();
        }
        return boundIds;
    }

    /**
     * A LOGOUT outside LOGIN_BIND calls onUserLogout; everything else, including a LOGIN_BIND
     * logout, becomes onFailure. The code is 1003 for BIND_USER or API_BIND, otherwise 1001 for a
     * net error and 1002 for anything else. Example: a LOGIN_BIND logout with a net error and an
     * empty reason gives 1001 and the login-cancel text. In both branches, the activity is
     * finished before the callback runs.
     */
    private void handleError(final ErrorResult errorResult, final MpayLoginCallback callback) {
        boolean isLogout = ResultType.LOGOUT == errorResult.type && errorResult.taskType != TaskType.LOGIN_BIND;
        if (isLogout) {
            finishWithResult(errorResult);
            callback.onUserLogout();
        } else {
            finishWithResult(errorResult);
            boolean isBindTask = TaskType.BIND_USER == errorResult.taskType || TaskType.API_BIND == errorResult.taskType;
            int errorCode = isBindTask ? 1003 : (errorResult.error != null && errorResult.error.isNetError() ? 1001 : 1002);
            String errorMessage = errorResult.error != null ? errorResult.error.reason : "";
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = this.activity.getString(isBindTask ? R.string.netease_mpay_oversea__bind_error_cancel : R.string.netease_mpay_oversea__login_error_cancel);
            }
            callback.onFailure(errorCode, errorMessage);
        }
    }

    private void handleFailure(final ErrorResult errorResult, final MpayLoginCallback callback) {
        // A retryable result skips the dialog and goes straight to handleError.
        if (errorResult != null && errorResult.retryable) {
            handleError(errorResult, callback);
            return;
        }
        // Inside the SDK's own activities, dialog confirm runs handleError, which finishes the
        // activity. On any other activity, confirm calls onFailure with 1001 or 1002 directly, and
        // the activity stays open.
        if ((this.activity instanceof MpayActivity) || (this.activity instanceof MpayInterimActivity)) {
            ErrorDialogHelper.Builder.createError(this.activity, errorResult.error,
                    new ErrorDialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {
                            handleError(errorResult, callback);
                        }
                    }).show();
        } else {
            final int errorCode = (errorResult.error != null && errorResult.error.isNetError()) ? 1001 : 1002;
            ErrorDialogHelper.Builder.createError(this.activity, errorResult.error,
                    new ErrorDialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {
                            callback.onFailure(errorCode, errorResult.error != null ? errorResult.error.reason : null);
                        }
                    }).show();
        }
    }

    /**
     * A User is built from stored data only when closeRequested is set and the stores hold a
     * token, a user id and a device id. If any of these is missing, the callback gets
     * onDialogFinish(null).
     */
    private void handleCloseResult(CloseViewResult closeViewResult, final MpayLoginCallback callback) {
        finishWithResult(closeViewResult);
        if (closeViewResult.closeRequested) {
            String gameId = SdkContext.getInstance().getAppId();
            LoginInfo loginInfo = new AccountManager(this.activity, gameId).getLoginStore().getLoginInfo();
            DeviceInfo deviceInfo = new AccountManager(this.activity, gameId).getDeviceStore().getDeviceInfo();
            if (null != loginInfo && !TextUtils.isEmpty(loginInfo.token) && !TextUtils.isEmpty(loginInfo.userId) && null != deviceInfo && !TextUtils.isEmpty(deviceInfo.deviceId)) {
                callback.onDialogFinish(new User(loginInfo.userId, loginInfo.nickname, loginInfo.loginType.getValue(), deviceInfo.deviceId, toTypeIds(loginInfo.boundTypes)));
            } else {
                callback.onDialogFinish(null);
            }
        } else {
            callback.onDialogFinish(null);
        }
    }

    private void finishWithResult(LoginResult loginResult) {
        // The isFinishing check stops a second call from setting the result again after finish().
        // On other activity types nothing happens, so the callback is the only output.
        if (null != this.activity && !this.activity.isFinishing() && ((this.activity instanceof MpayActivity) || (this.activity instanceof MpayInterimActivity))) {
            Intent intent = new Intent();
            intent.putExtra(ResultKey.RESULT.name(), loginResult);
            // The result code is the enum ordinal, so reordering ResultType changes the code each
            // result type is sent with.
            this.activity.setResult(loginResult.type.ordinal(), intent);
            this.activity.finish();
        }
    }

    private void handleLoginSuccess(LoginSuccessResult loginResult, final MpayLoginCallback callback) {
        // The login is recorded even when callback is null.
        Config.loginRecorded.set(true);
        final User user = new User(loginResult.uid, loginResult.nickname, loginResult.loginType.getValue(), loginResult.deviceId, toTypeIds(loginResult.boundTypes));
        if (null != callback) {
            callback.onLoginSuccess(user);
        }
    }

    /**
     * Only passes the result to finishWithResult; no store is written here.
     */
    private void saveLoginResult(LoginSuccessResult loginResult) {
        finishWithResult(loginResult);
    }

    /**
     * Every button path ends in a login report. Ignore calls bindAccount, finishes and reports the
     * original result. Go bind starts the select-bind flow with a nested callback. If that flow
     * fails, or finishes with a null user, the original login is reported. If it succeeds or
     * finishes with a user, the new user is reported. A logout finishes the activity without
     * setting a result.
     */
    private void showBindDialog(final LoginSuccessResult result, final MpayLoginCallback callback) {
        String sureStr = this.activity.getString(R.string.netease_mpay_oversea__go_bind);
        String cancelStr = this.activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips_ignore);
        String hintStr = this.activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips);
        ErrorDialogHelper.Builder.create(this.activity, hintStr, sureStr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String gameId = SdkContext.getInstance().getAppId();
                        // The game id is read when the button is clicked, not when the dialog is
                        // built.
                        TaskLauncher.startSelectBind(LoginResultDispatcher.this.activity, new LoginTasks.ThirdPartyLoginTask(gameId, result.uid, result.token, result.loginType, result.boundTypes, new MpayLoginCallback() {
                            @Override
                            public void onFailure(int errorId, String errorMsg) {
                                bindAccount();
                                finishWithResult(result);
                                handleLoginSuccess(result, callback);
                            }

                            @Override
                            public void onLoginSuccess(User user) {
                                bindAccount();
                                finishWithResult(result);
                                Config.loginRecorded.set(true);
                                if (null != callback) {
                                    callback.onLoginSuccess(user);
                                }
                            }

                            @Override
                            public void onUserLogout() {
                                // Finishes directly rather than through finishWithResult, so no
                                // result intent is set on this path.
                                if (null != activity && !activity.isFinishing()) {
                                    activity.finish();
                                }
                                if (null != callback) {
                                    callback.onUserLogout();
                                }
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                bindAccount();
                                finishWithResult(result);
                                if (null == user) {
                                    handleLoginSuccess(result, callback);
                                } else {
                                    Config.loginRecorded.set(true);
                                    if (null != callback) {
                                        callback.onLoginSuccess(user);
                                    }
                                }
                            }
                        }));
                    }
                }, cancelStr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindAccount();
                        finishWithResult(result);
                        handleLoginSuccess(result, callback);
                    }
                }, null).show();
    }

    private enum ResultKey {
        RESULT
    }

    @Nullable
    public LoginResult parseResult(Intent intent) {
        if (intent == null) {
            return null;
        }
        LoginResult loginResult = null;
        try {
            Bundle bundle = intent.getExtras();
            loginResult = (LoginResult) intent.getSerializableExtra(ResultKey.RESULT.name());
            if (null != bundle && null == loginResult) {
                loginResult = (LoginResult) bundle.getSerializable(ResultKey.RESULT.name());
            }
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        return loginResult;
    }

    /**
     * A CANCEL result only shows its error dialog, with no listener, and never reaches the
     * callback; every other type goes to dispatchResult. A null or unreadable intent does nothing.
     */
    void handleResultIntent(Intent data, MpayLoginCallback callback) {
        LoginResult result = parseResult(data);
        if (result != null) {
            if (ResultType.CANCEL == result.type) {
                ErrorDialogHelper.Builder.createError(this.activity, ((CancelResult) result).error, null).show();
            } else {
                dispatchResult(result, callback);
            }
        }
    }

    void dispatchResult(LoginResult result, MpayLoginCallback callback) {
        // Nothing is dispatched once the activity is null or finishing. Without a callback, the
        // result is only handed back through finishWithResult.
        if (result != null && !(null == this.activity || this.activity.isFinishing())) {
            if (callback == null) {
                finishWithResult(result);
            } else {
                switch (result.type) {
                    case LOGIN_SUCCESS: {
                        LoginSuccessResult loginSuccessResult = (LoginSuccessResult) result;
                        if (loginSuccessResult.needBind) {
                            showBindDialog(loginSuccessResult, callback);
                        } else {
                            // Without the bind prompt, the order is bindAccount, then finishing
                            // the activity, then onLoginSuccess.
                            bindAccount();
                            saveLoginResult(loginSuccessResult);
                            handleLoginSuccess(loginSuccessResult, callback);
                        }
                    }
                    break;
                    case CANCEL: {
                        handleFailure((CancelResult) result, callback);
                    }
                    break;
                    case LOGOUT: {
                        handleFailure((LogoutResult) result, callback);
                    }
                    break;
                    case CLOSE_VIEW: {
                        handleCloseResult((CloseViewResult) result, callback);
                    }
                    break;
                }
            }
        }
    }

    enum ResultType {
        CANCEL,
        LOGIN_SUCCESS,
        LOGOUT,
        CLOSE_VIEW
    }

    /**
     * Results cross activities as Serializable extras, so every field of every subclass must be
     * serializable too.
     */
    static class LoginResult implements Serializable {
        TaskType taskType;
        ResultType type;

        LoginResult(ResultType type, TaskType taskType) {
            this.type = type;
            this.taskType = taskType;
        }
    }

    static class ErrorResult extends LoginResult {
        public ApiError error;
        private boolean retryable;

        ErrorResult(ResultType type, TaskType loginType, ApiError error) {
            super(type, loginType);
            this.error = error;
            this.retryable = false;
        }
    }

    public static class CancelResult extends ErrorResult {
        CancelResult(TaskType task) {
            this(task, new ApiError(""));
        }

        public CancelResult(TaskType task, ApiError error) {
            super(ResultType.CANCEL, task, error);
        }
    }

    static class LogoutResult extends ErrorResult {
        LogoutResult(TaskType task, ApiError error) {
            // Building a LogoutResult logs the SDK out at once, before it is dispatched, and even
            // if it never is.
            super(ResultType.LOGOUT, task, error);
            SdkContext.getInstance().logout();
        }
    }

    static class LoginSuccessResult extends LoginResult {
        public final String nickname;
        public final ArrayList<LoginType> boundTypes;
        public final boolean needBind;
        public final LoginType loginType;
        public final String token;
        public final String deviceId;
        public final String uid;

        /**
         * Copies the provider fields into a result: the name becomes uid, the secret becomes
         * token, the platform becomes the login type, and the enabled flag becomes needBind.
         */
        LoginSuccessResult(TaskType taskType, String deviceId, ProviderInfo result) {
            // In addition, clientId becomes nickname and platforms becomes boundTypes.
            this(taskType, deviceId, result.name, result.secret, result.platform, result.clientId, result.platforms, result.enabled);
        }

        private LoginSuccessResult(TaskType taskType, String deviceId, String uid, String token, LoginType loginType, String nickname, ArrayList<LoginType> boundTypes, boolean needBind) {
            super(ResultType.LOGIN_SUCCESS, taskType);
            this.deviceId = deviceId;
            this.token = token;
            this.uid = uid;
            this.nickname = nickname;
            this.boundTypes = boundTypes;
            // A null login type is stored as UNKNOWN, so getValue() can be called on it without a
            // null check.
            this.loginType = loginType == null ? LoginType.UNKNOWN : loginType;
            this.needBind = needBind;
        }
    }

    static class CloseViewResult extends LoginResult {
        /**
         * Defaults to false, so a result built with the no-argument constructor leads to
         * onDialogFinish(null).
         */
        public boolean closeRequested = false;

        /**
         * A close result has no task type, so taskType stays null.
         */
        CloseViewResult() {
            super(ResultType.CLOSE_VIEW, null);
        }

        CloseViewResult(boolean closeRequested) {
            this();
            this.closeRequested = closeRequested;
        }
    }
}
