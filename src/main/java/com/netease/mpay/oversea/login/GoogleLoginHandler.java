/*
 * Signs in with Google through a GoogleApiClient and reports the account id and server auth code
 * to a LoginCallback. login checks Play availability, builds and connects the client and installs
 * a lifecycle listener. The connection callbacks then branch on taskType: REFRESH tries a silent
 * sign-in, while other types launch the sign-in intent, whose result comes back through
 * onActivityResult into handleSignInResult. The activity and callback live in fields because the
 * connection callbacks receive neither, and the latest initClient call sets both.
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
import com.google.android.gms.common.api.ResultCallback;
import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;
import com.netease.mpay.oversea.task.handlers.SocialPermissions;
import com.netease.mpay.oversea.tools.Logging;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class GoogleLoginHandler implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LoginSession {

    /**
     * The last result from the sign-in screen, written while holding the handler's lock.
     */
    private GoogleSignInResult signInResult;
    private GoogleApiClient client;
    /**
     * Set by initClient for use in onConnected and onConnectionFailed.
     */
    private Activity activity;
    private LoginCallback callback;
    /**
     * Chooses silent refresh versus interactive sign-in, and whether the first sign-in starts from
     * a rebuilt client.
     */
    TaskType taskType;
    /**
     * Cleared after the one-time logout and rebuild in handleConnection, so later connections on
     * this handler keep their client.
     */
    private boolean firstAttempt = true;
    /**
     * Set from the sign-in screen's result code; a result other than OK turns a failed sign-in
     * into LOGIN_CANCEL instead of LOGIN_FAILED.
     */
    private boolean signInCancelled = false;

    public GoogleLoginHandler(TaskType taskType) {
        this.taskType = taskType;
    }

    /**
     * Builds the client only once, asking for a server auth code for the configured server client
     * id and for email when that scope is enabled, and registers this object for connection
     * callbacks. The activity and callback are replaced on every call, even when the client
     * already exists.
     */
    public synchronized void initClient(Activity activity, @Nullable LoginCallback callback) {
        if (client == null) {
            GoogleSignInOptions.Builder gsb = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestServerAuthCode(LanguageUtil.getGoogleServerClientId(activity));
            if (SocialPermissions.hasGoogleEmailScope()) {
                gsb.requestEmail();
            }
            GoogleApiClient.Builder gab = new GoogleApiClient.Builder(activity);
            gab.addApi(Auth.GOOGLE_SIGN_IN_API, gsb.build());
            gab.addConnectionCallbacks(this);
            gab.addOnConnectionFailedListener(this);
            client = gab.build();
        }
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void login(Activity activity, ActivityHandler loginTaskHandler, boolean reuse, final LoginCallback callback) {
        // Without Play services no client is built, and the Play availability status goes into the
        // error as its code.
        if (!isGoogleServiceAvailable(activity)) {
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), callback);
        } else {
            connectClient(activity, callback);
            loginTaskHandler.setLifecycleListener(new ActivityCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // 32 is the request code of the sign-in intent
                    if (requestCode == 32) {
                        // Holds the same monitor as initClient, so this cannot interleave with a
                        // call that replaces the stored callback.
                        synchronized (GoogleLoginHandler.this) {
                            signInCancelled = (resultCode != Activity.RESULT_OK);
                            signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                            // Uses the callback stored by the latest initClient, not the one
                            // captured by this listener.
                            handleSignInResult(signInResult, GoogleLoginHandler.this.callback);
                        }
                    } else if (requestCode == 34
                            || requestCode == 33
                            ) {
                        // Results for request codes 34 and 33 count as a cancel and go to this
                        // login's own callback.
                        onLoginError(new LoginError(LoginError.ErrorType.LOGIN_CANCEL), callback);
                    }
                }

                @Override
                public void onResume() {

                }

                @Override
                public void onDestroy() {
                    // Disconnects but keeps the client object, unlike logout, which also drops it.
                    if (client != null && client.isConnected()) {
                        client.disconnect();
                    }
                }
            });
        }
    }

    private void startSignIn(Activity activity, int requestCode) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
        activity.startActivityForResult(signInIntent, requestCode);
    }

    private boolean isGoogleServiceAvailable(Activity activity) {
        return LanguageUtil.isGooglePlayAvailable(activity);
    }

    /**
     * Builds or reuses the client and connects it in optional sign-in mode; the outcome arrives in
     * onConnected or onConnectionFailed.
     */
    public void connect(Activity activity, @Nullable LoginCallback callback) {
        initClient(activity, callback);
        client.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    @Override
    public void logout() {
        // Signs out only when the sign-in API is connected, then drops the client so the next
        // initClient builds a new one; with no connected client it does nothing.
        if (client != null && client.isConnected()) {
            if (client.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                Auth.GoogleSignInApi.signOut(client);
            }
            client.disconnect();
            client = null;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads the sign-in API's own result; when that is null a ConnectionResult with code 17 is
        // used, so later branches always get a non-null value.
        ConnectionResult connectionResult = client
                .getConnectionResult(Auth.GOOGLE_SIGN_IN_API);
        Logging.log("QA", "auth:" + client
                .hasConnectedApi(Auth.GOOGLE_SIGN_IN_API));

        if (connectionResult == null) {
            connectionResult = new ConnectionResult(17);
        }

        if (TaskType.REFRESH == taskType) {
            silentSignIn(connectionResult, callback);
        } else {
            handleConnection(activity, connectionResult, callback);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension reports LOGIN_FAILED with the suspension cause as its code.
        onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, cause), callback);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A REFRESH reports the error code, or -1 for a null result; other task types go through
        // handleConnectionFailure.
        if (TaskType.REFRESH == taskType) {
            int errorCode = -1;
            if (connectionResult != null) {
                errorCode = connectionResult.getErrorCode();
            }
            onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), callback);
        } else {
            handleConnectionFailure(activity, connectionResult, callback);
        }
    }

    private void handleConnection(Activity activity, ConnectionResult connectionResult,
                   LoginCallback callback) {
        if (connectionResult.isSuccess()) {
            // account switching and binding start once from a fresh client
            if ((TaskType.SWITCH_ACCOUNT == taskType ||
                    TaskType.LOGIN_BIND == taskType ||
                    TaskType.BIND_USER == taskType) && firstAttempt) {
                // logout drops the client and initClient builds a new one with the stored
                // callback; firstAttempt limits this to once per handler.
                logout();
                initClient(activity, this.callback);
                firstAttempt = false;
            }
            startSignIn(activity, 32);
        } else {
            handleConnectionFailure(activity, connectionResult, callback);
        }
    }

    private void handleConnectionFailure(Activity activity, @NonNull ConnectionResult connectionResult,
                   LoginCallback callback) {
        int errorCode;
        if (connectionResult != null) {
            errorCode = connectionResult.getErrorCode();
        } else {
            errorCode = -1;
        }
        Logging.log("QA:error code:" + errorCode);
        // A failure that has a resolution still launches the sign-in intent; otherwise its code,
        // or -1 for a null result, is reported.
        if (connectionResult != null && connectionResult.hasResolution()) {
            startSignIn(activity, 32);
        } else {
            onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), callback);
        }
    }

    /**
     * Success needs a successful result with an account: its server auth code is the token and its
     * id the open id. An empty auth code gives LOGIN_FAILED with code 21. Any other failure
     * carries the status code, or -1 when the result or status is null, as LOGIN_CANCEL if the
     * screen did not return OK and LOGIN_FAILED otherwise.
     */
    private void handleSignInResult(GoogleSignInResult result, final LoginCallback callback) {
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            String token = result.getSignInAccount().getServerAuthCode();
            String openID = result.getSignInAccount().getId();
            if (!TextUtils.isEmpty(token)) {
                LoginNotifier.notifySuccess(openID, token, callback);
            } else {
                onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, 21), callback);
            }
            return;
        }
        int statusCode = -1;
        if (result != null && result.getStatus() != null) {
            statusCode = result.getStatus().getStatusCode();
        }
        onLoginError(new LoginError(signInCancelled? LoginError.ErrorType.LOGIN_CANCEL:
                LoginError.ErrorType.LOGIN_FAILED, statusCode), callback);
    }

    private void connectClient(Activity activity, final LoginCallback callback) {
        initClient(activity, callback);
        client.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private void onLoginError(LoginError error, @Nullable LoginCallback callback) {
        LoginNotifier.notifyFailure(error, callback);
    }

    /**
     * Runs only after a successful connection; a result that is already available is handled at
     * once, and otherwise the pending result is handled when it arrives, with a 5 second timeout.
     * A failed connection reports its error code, or -1 when the result is null.
     */
    private void silentSignIn(ConnectionResult connectionResult,
                   final LoginCallback callback) {
        int errorCode = -1;
        if (connectionResult != null) {
            errorCode = connectionResult.getErrorCode();
        }
        if (connectionResult != null && connectionResult.isSuccess()) {
            OptionalPendingResult<GoogleSignInResult> opr =
                    Auth.GoogleSignInApi.silentSignIn(client);
            if (opr.isDone()) {
                handleSignInResult(opr.get(), callback);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult, callback);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else {
            onLoginError(new LoginError(LoginError.ErrorType.LOGIN_FAILED, errorCode), callback);
        }
    }
}
