/*
 * Drives Google sign-in through a GoogleApiClient that carries both the Games and the Google
 * Sign-In APIs, and reports outcomes through LoginNotifier. login first checks Play services.
 * prepareLogin then builds or reuses the client and stores the activity and callback in fields,
 * and connect leads to onConnected or onConnectionFailed. REFRESH tasks try a silent sign-in;
 * other tasks launch the sign-in intent with request code 32, whose result comes back through the
 * ActivityCallback installed on the handler. A successful result must carry a server auth code,
 * which is passed on together with the account id.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;
import com.netease.mpay.oversea.task.handlers.SocialPermissions;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.common.LanguageUtil;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class GoogleLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoginSession {
    /**
     * Built lazily by prepareLogin. logout sets it back to null only when it was connected, so the
     * next prepareLogin builds a fresh client.
     */
    private GoogleApiClient apiClient;
    /**
     * Lets the forced sign-out in handleConnected happen once per instance; later connections go
     * straight to the sign-in intent.
     */
    private boolean firstLogin = true;
    TaskType taskType;
    /**
     * Last activity and callback given to prepareLogin. The connection callbacks read these fields
     * rather than any argument, so a second prepareLogin redirects the results of a pending
     * connection.
     */
    private Activity activity;
    private LoginCallback callback;
    /**
     * Holds the result most recently parsed from request code 32.
     */
    private GoogleSignInResult signInResult;

    public GoogleLogin(TaskType type) {
        this.taskType = type;
    }

    private void startSignInActivity(Activity activity, int requestCode) {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Account-switching and binding tasks sign out first, once per instance. logout drops the
     * connected client and prepareLogin builds a new one, so the intent is then built from that
     * new client. Either way the intent is started on this.activity, not on the argument. A failed
     * result goes to handleConnectionError.
     */
    private void handleConnected(Activity activity, ConnectionResult connectionResult, LoginCallback loginCallback) {
        if (connectionResult.isSuccess()) {
            boolean needReLogin = TaskType.SWITCH_ACCOUNT == taskType ||
                    TaskType.LOGIN_BIND == taskType ||
                    TaskType.BIND_USER == taskType;
            if (firstLogin && needReLogin) {
                logout();
                prepareLogin(this.activity, loginCallback);
                firstLogin = false;
            }
            startSignInActivity(this.activity, 32);
        } else {
            handleConnectionError(activity, connectionResult, loginCallback);
        }
    }

    /**
     * Success needs a non-null result, a success status and an account, and the server auth code,
     * not a token, is what reaches the callback as the credential. An account without an auth code
     * fails with code 21. A failed or missing result reports its status code, or -1 when the
     * result or its status is null.
     */
    private void handleSignInResult(GoogleSignInResult signInResult, LoginCallback loginCallback) {

        if (signInResult != null && signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
            String authCode = signInResult.getSignInAccount().getServerAuthCode();
            String uid = signInResult.getSignInAccount().getId();
            if (!TextUtils.isEmpty(authCode)) {
                LoginNotifier.notifySuccess(uid, authCode, loginCallback);
            } else {
                notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, 21), loginCallback);
            }
        } else {
            int errorCode = signInResult != null && signInResult.getStatus() != null ? signInResult.getStatus().getStatusCode() : -1;
            notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), loginCallback);
        }
    }


    /**
     * Reached only for REFRESH. A silent sign-in that is already done is handled on this call;
     * otherwise the result callback is set with a 5 second limit. Both paths end in
     * handleSignInResult. A null or unsuccessful connection result reports its error code, or -1
     * for null.
     */
    private void trySilentSignIn(ConnectionResult connectionResult, LoginCallback loginCallback) {
        int errorCode = connectionResult != null ? connectionResult.getErrorCode() : -1;
        if (connectionResult != null && connectionResult.isSuccess()) {
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
            if (pendingResult.isDone()) {
                handleSignInResult(pendingResult.get(), loginCallback);
            } else {
                pendingResult.setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(@NonNull Result result) {
                        onSignInResult((GoogleSignInResult) result);
                    }

                    public void onSignInResult(@NonNull GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult, loginCallback);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else {
            notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), loginCallback);
        }
    }

    private void notifyFailure(LoginError error, @Nullable LoginCallback callback) {
        LoginNotifier.notifyFailure(error, callback);
    }

    /**
     * A result that has a resolution is answered by launching the sign-in intent with request code
     * 32 rather than by resolving it. Only results without one fail, and the code is logged first.
     */
    private void handleConnectionError(Activity activity, @NonNull ConnectionResult connectionResult, LoginCallback loginCallback) {
        int errorCode = connectionResult != null ? connectionResult.getErrorCode() : -1;
        Logging.log("QA:error code:" + errorCode);
        if (connectionResult != null && connectionResult.hasResolution()) {
            startSignInActivity(activity, 32);
        } else {
            notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), loginCallback);
        }
    }

    /**
     * 已安装Google Play服务并且允许引导用户更新GooglePlay服务登录，或者已安装GooglePlay服务，登录不需要弹出服务更新提示框
     */
    private boolean isLoginAvailable(Activity activity) {
        // Example: with Play services installed but outdated, a LOGIN task is allowed and a QUERY
        // task is refused; with no Play services every task is refused.
        return LanguageUtil.hasGooglePlayServices(activity)
                && (LanguageUtil.isGooglePlayServicesUpToDate(activity) || TaskType.QUERY != taskType);
    }

    private void connectAndSignIn(Activity activity, LoginCallback loginCallback) {
        prepareLogin(activity, loginCallback);
        // Connects in the optional sign-in mode.
        apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Requests a server auth code for the configured server client id on top of the default games
     * sign-in options, plus the profile, and the email when SocialPermissions allows it. This
     * object is registered for its own connection callbacks, which is how onConnected and
     * onConnectionFailed are reached.
     */
    public GoogleApiClient buildApiClient(Activity activity) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.addApi(Games.API);
        GoogleSignInOptions.Builder optionBuilder = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(LanguageUtil.getGoogleServerClientId(activity))
                .requestProfile();
        if (SocialPermissions.hasGoogleEmailScope()) {
            optionBuilder.requestEmail();
        }
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, optionBuilder.build());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        return builder.build();
    }

    @Override
    public void logout() {
        // A client that is not connected is left untouched, reference included.
        if (null != apiClient && apiClient.isConnected()) {
            // Games sign-out runs only in games mode and only when that API actually connected.
            if (SdkContext.getInstance().getConfig().isGoogleGamesMode() && apiClient.hasConnectedApi(Games.API)) {
                Games.signOut(apiClient);
            }
            if (apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                Auth.GoogleSignInApi.signOut(apiClient);
            }
            // Dropping the reference after disconnect forces prepareLogin to build a new client.
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /**
     * Synchronized so that concurrent callers share one client. Each call still overwrites the
     * stored activity and callback.
     */
    public synchronized void prepareLogin(Activity activity, LoginCallback loginCallback) {
        if (apiClient == null) {
            apiClient = buildApiClient(activity);
        }
        this.callback = loginCallback;
        this.activity = activity;
    }

    @Override
    public void login(final Activity activity, ActivityHandler callbackHandler, boolean silentLogin, final LoginCallback loginCallback) {
        if (!isLoginAvailable(activity)) {
            // The error code is the availability status from GoogleApiAvailability, not a sign-in
            // status.
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), loginCallback);
        } else {
            this.connectAndSignIn(activity, loginCallback);
            // The listener is installed after connect has started, and its request code 32 matches
            // the one startSignInActivity uses.
            callbackHandler.setLifecycleListener(new ActivityCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 32) {
                        // The result for 32 goes to the stored callback field. Codes 33 and 34 use
                        // this call's loginCallback instead and are reported as a cancellation.
                        synchronized (apiClient) {
                            signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                            handleSignInResult(signInResult, callback);
                        }
                    } else if (requestCode == 34
                            || requestCode == 33) {
                        notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_CANCEL), loginCallback);
                    }
                }

                @Override
                public void onDestroy() {
                    // Disconnects but keeps the reference, so a later logout sees a client that is
                    // not connected and leaves it alone.
                    if (apiClient != null && apiClient.isConnected()) {
                        apiClient.disconnect();
                    }
                }

            });
        }
    }

    /**
     * Same connection sequence as connectAndSignIn, but without the Play services check of login
     * and without installing a lifecycle listener.
     */
    public void loginAndConnect(Activity activity, @Nullable LoginCallback loginCallback) {
        prepareLogin(activity, loginCallback);
        apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only the Games API connection result is inspected. When the client has none, a result
        // with code 17 is used, which is not the success code, so the failure branches run.
        ConnectionResult connectionResult = apiClient.getConnectionResult(Games.API);
        if (connectionResult == null) {
            connectionResult = new ConnectionResult(17);
        }

        // REFRESH never launches the sign-in intent: it tries a silent sign-in here and reports a
        // failed connection directly in onConnectionFailed.
        if (TaskType.REFRESH == taskType) {
            trySilentSignIn(connectionResult, callback);
        } else {
            handleConnected(activity, connectionResult, callback);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (TaskType.REFRESH == taskType) {
            int errorCode = connectionResult != null ? connectionResult.getErrorCode() : -1;
            notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), callback);
        } else {
            handleConnectionError(activity, connectionResult, callback);
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The suspension cause is passed on as the error code.
        notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, cause), callback);
    }
}
