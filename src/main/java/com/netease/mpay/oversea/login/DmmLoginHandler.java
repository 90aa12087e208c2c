/*
 * Drives a login through the DmmOlgId SDK and reports one result to a LoginCallback. login
 * installs an activity-result listener, then either publishes an internal session at once (retry
 * mode) or logs out and starts a fresh SDK login. The chain runs from publishSession to fetchOlgId
 * with the stored olgId to handleOlgIdResult, and the activity-result listener re-enters that
 * chain when SDK screens return. The retrying flag is shared by all the anonymous callbacks: while
 * it is set, some error kinds restart through startLogin, which clears it, so a second failure is
 * reported instead of looping.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.DmmGetOlgIdCallback;
import com.dmm.android.sdk.olgid.DmmGetOlgIdProgress;
import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.dmm.android.sdk.olgid.DmmOlgIdResult;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;

import javax.annotation.Nullable;

public class DmmLoginHandler implements LoginSession {

    /**
     * Passed to getOlgId on every fetch; set only by the constructor.
     */
    private String olgId;
    /**
     * Set from login's argument and cleared by startLogin, so each login call can trigger at most
     * one automatic restart from either retryIfNeeded.
     */
    private boolean retrying;

    public DmmLoginHandler(String olgId) {
        this.olgId = olgId;
        this.retrying = false;
    }

    /**
     * Clears the retry flag before anything else, so any failure after this restart is reported
     * rather than restarting again. When the SDK login returns false the code moves straight on to
     * publishSession; otherwise nothing more happens here and the flow continues only through the
     * activity-result listener installed by login.
     */
    private void startLogin(Activity activity, LoginCallback callback) {
        retrying = false;
        DmmOlgId.getInstance().logout();
        boolean success = DmmOlgId.getInstance().login(activity);
        if (!success) {
            publishSession(activity, callback);
        }
    }

    /**
     * On success the chain moves on to fetchOlgId; every failure that is not retried becomes a
     * LOGIN_FAILED message starting with B.
     */
    private void publishSession(final Activity activity, final LoginCallback callback) {
        DmmOlgId.getInstance().publishInternalSession(new DmmOlgIdAccessTokenCallback() {
            // Restarts only in retry mode and only for REQUIRE_LOGIN or ACCESS_TOKEN_EXPIRED; true
            // tells onFailure the failure is handled and must not be reported.
            private boolean retryIfNeeded(ErrorKind errorKind) {
                if (!retrying || errorKind == null) {
                    return false;
                }
                switch (errorKind) {
                    case REQUIRE_LOGIN:
                    case ACCESS_TOKEN_EXPIRED:
                        startLogin(activity, callback);
                        return true;
                }
                return false;
            }

            @Override
            public void onSuccess(DmmOlgId olgId, Kind kind) {
                fetchOlgId(activity, callback);
            }

            @Override
            public void onFailure(DmmOlgId olgId, Kind kind, ErrorKind errorKind) {
                if (!retryIfNeeded(errorKind)) {
                    // The message is B plus the error kind's ordinal, e.g. ordinal 3 gives B3, and
                    // a null kind gives B-1.
                    StringBuilder error = new StringBuilder("B");
                    if (errorKind != null) {
                        error.append(String.valueOf(errorKind.ordinal()));
                    } else {
                        error.append("-1");
                    }
                    onLoginFailed(error.toString(), callback);
                }
            }

            @Override
            public void onApiFailure(DmmOlgId olgId, Kind kind, String httpStatusCode, String responseBody) {
                // Joins status and body with a dash, e.g. status 500 and body {} give B500-{};
                // this path never retries.
                StringBuilder error = new StringBuilder("B");
                error.append(httpStatusCode).append("-").append(responseBody);
                onLoginFailed(error.toString(), callback);
            }
        });
    }

    private void fetchOlgId(final Activity activity, final LoginCallback callback) {
        DmmOlgId.getInstance().getOlgId(new DmmGetOlgIdCallback() {

            // Outside retry mode, or with no error kind, the only recovery is profile registration
            // for a CheckUserError with code 2000, and registerProfile's return value decides
            // whether the failure is reported. In retry mode any of the five listed kinds restarts
            // the whole login.
            private boolean retryIfNeeded(DmmOlgIdResult result) {
                DmmOlgIdResult.ErrorKind errorKind = null;
                if (result != null) {
                    errorKind = result.getErrorKind();
                }
                if (!retrying || errorKind == null) {
                    if (DmmOlgIdResult.ErrorKind.CheckUserError == errorKind
                            && result != null) {
                        // error code 2000 asks for the profile to be registered first
                        if (2000 == result.getErrorCode()) {
                            return DmmOlgId.getInstance().registerProfile(activity);
                        }
                    }
                    return false;
                }
                switch (errorKind) {
                    case RequireLogin:
                    case AccessTokenExpired:
                    case NotPublishedIntSession:
                    case CheckUserError:
                    case OlgIdValidityError:
                        startLogin(activity, callback);
                        return true;
                }
                return false;
            }

            @Override
            public void onSuccess(DmmOlgId olgId, DmmOlgIdResult result) {
                handleOlgIdResult(result, callback);
            }

            @Override
            public void onFailure(DmmOlgId olgId, DmmGetOlgIdProgress progress, DmmOlgIdResult result) {
                if (!retryIfNeeded(result)) {
                    // Builds C, then the kind's ordinal and a dash when known, then the error
                    // code; e.g. ordinal 2 with code 2000 gives C2-2000, and a null result gives
                    // just C.
                    StringBuilder error = new StringBuilder("C");
                    if (result != null) {
                        DmmOlgIdResult.ErrorKind errorKind = result.getErrorKind();
                        if (errorKind != null) {
                            error.append(errorKind.ordinal()).append("-");
                        }
                        error.append(result.getErrorCode());
                    }
                    onLoginFailed(error.toString(), callback);
                }
            }

            @Override
            public void onCancel(DmmOlgId olgId) {
                // A cancel is reported as LOGIN_FAILED with no message, the same as a cancelled
                // activity result.
                onLoginFailed(null, callback);
            }

        }, olgId);
    }

    /**
     * Does nothing without a callback; a successful result is passed on with an empty first
     * argument and the response body's string form, and anything else is a failure with no
     * message.
     */
    private void handleOlgIdResult(DmmOlgIdResult result, LoginCallback callback) {
        if (callback != null) {
            if (result != null && result.isSuccess()) {
                LoginNotifier.notifySuccess("", result.getCallbackResponseBody().toString(), callback);
            } else {
                onLoginFailed(null, callback);
            }
        }
    }

    /**
     * Every failure in this handler ends here as LOGIN_FAILED with the given message, which may be
     * null; a null callback means nothing is reported.
     */
    private void onLoginFailed(@Nullable String errorDesc, @Nullable  LoginCallback callback) {
        if (callback != null) {
            LoginNotifier.notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED).setMessage(errorDesc), callback);
        }
    }

    @Override
    public void logout() {
        DmmOlgId.getInstance().logout();
    }

    @Override
    public void login(final Activity activity, ActivityHandler loginTaskHandler, boolean retry, final LoginCallback callback) {
        // Stored before any SDK call because the callbacks read it later.
        retrying = retry;

        // Replaces the task handler's lifecycle listener; only onActivityResult does work, and it
        // ignores every request code except the SDK's two.
        loginTaskHandler.setLifecycleListener(new ActivityCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                do {
                    if (975914 != requestCode && 374016 != requestCode) {
                        return;
                    }
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // A successful result for 374016 continues at fetchOlgId, and one for
                            // 975914 continues at publishSession.
                            if (374016 == requestCode) {
                                fetchOlgId(activity, callback);
                            } else {
                                publishSession(activity, callback);
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            onLoginFailed(null, callback);
                            break;
                        case 238499:
                            // the SDK reports its failure details as extras
                            StringBuilder error = new StringBuilder("A");
                            if (data != null && data.getExtras() != null) {
                                Bundle bundle = data.getExtras();
                                String value;
                                if (bundle.containsKey("error_code")) {
                                    value = bundle.getString("error_code");
                                    if (!TextUtils.isEmpty(value)) {
                                        error.append(value + " - ");
                                    }
                                }
                                if (bundle.containsKey("error_message")) {
                                    value = bundle.getString("error_message");
                                    if (!TextUtils.isEmpty(value)) {
                                        error.append(value + " - ");
                                    }
                                }
                                if (bundle.containsKey("failing_url")) {
                                    value = bundle.getString("failing_url");
                                    if (!TextUtils.isEmpty(value)) {
                                        error.append(value);
                                    }
                                }
                            }
                            onLoginFailed(error.toString(), callback);
                            break;
                    }
                } while (false);
            }
        });

        // Retry mode skips the interactive login and first tries to reuse the existing session.
        if (retrying) {
            publishSession(activity, callback);
        } else {
            startLogin(activity, callback);
        }
    }
}
