/*
 * Wraps the LINE Game core-lite SDK behind a shared handler. The SDK reports results to
 * LoginListener and SocialGraphListener, which post messages to the CallbackHandler singleton on
 * the main looper. Callers register a LoginCallback or AuthValidCallback there before calling the
 * SDK's login or isAuthValid, and handleMessage later drains every waiting callback of that kind
 * with the same outcome. Each entry point first runs initialize, which creates and inits the SDK
 * instance unless that already succeeded. checkAuthValid and loginWithResult run an auth check
 * before anything else, and syncAuth compares the returned mid with the bound ids.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.linecorp.lgcorelite.LGCoreLiteAPIFactory;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.common.LanguageUtil;

import java.util.ArrayList;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public class LineGameLogin implements LoginSession {

    /**
     * Fixed mode and environment strings handed to the SDK when the instance is created.
     */
    private final String mode;
    private final String environment;

    public LineGameLogin() {
        this.mode = "HIGH";
        this.environment = "REAL";
    }

    /**
     * Init state kept per object. initialize retries creation while it is not SUCCESS, so a failed
     * init is tried again on the next call.
     */
    private LGInitState lgInitState = LGInitState.UNKNOWN;

    /**
     * Deletes the saved LINE auth only when an SDK instance exists, so logging out before any
     * initialize does nothing.
     */
    private void clearAuthInfo() {
        if (null != LGCoreLiteAPIFactory.getInstance())
            LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
    }

    @Override
    public void logout() {
        clearAuthInfo();
    }

    public void initialize(Activity activity) {
        // Also reinitialises when the factory has no instance even though this object recorded
        // SUCCESS. Any exception from creation or init becomes FAIL instead of being thrown, and
        // the state is logged after every attempt.
        if (LGInitState.SUCCESS != lgInitState || null == LGCoreLiteAPIFactory.getInstance()) {
            try {
                // The new LoginListener becomes the SDK's result listener, which is how login
                // results reach CallbackHandler.
                LGCoreLiteAPIFactory.createInstance(activity, LanguageUtil.getLineGameChannelId(activity), mode, environment, new LoginListener());
                lgInitState = LGCoreLiteAPIFactory.getInstance().init();
            } catch (Exception e) {
                lgInitState = LGInitState.FAIL;
            }
            Logging.log("lgInitState:" + lgInitState.getCode());
        }
    }

    /**
     * Reports 303 with false when init fails or the auth is invalid, and 300 with true when it is
     * valid. Invalid auth also deletes the saved auth info. The callback is queued before
     * isAuthValid is called, so the resulting message 104 finds it.
     */
    public void checkAuthValid(Activity activity, final CheckApiAuthCallback callback) {
        initialize(activity);
        if (LGInitState.SUCCESS != lgInitState) {
            callback.isAuthValid(303, false);
        } else {
            CallbackHandler.getInstance().addAuthCallback(new AuthValidCallback() {

                @Override
                public void onAuthValid(boolean valid) {
                    if (!valid) {
                        LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                    }
                    int errorCode = valid ? 300 : 303;
                    if (callback != null) {
                        callback.isAuthValid(errorCode, valid);
                    }
                }
            });
            LGCoreLiteAPIFactory.getInstance().isAuthValid(new SocialGraphListener());
        }
    }

    public void loginWithResult(Activity activity, final LoginCallback callback) {
        initialize(activity);
        if (LGInitState.SUCCESS != lgInitState) {
            if (callback != null) {
                callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
            }
        } else {
            // Auth check first: a login callback is queued and login started only when the saved
            // auth is valid, so an invalid session fails without calling login. A login that
            // succeeds with an empty access token is still turned into a failure. Every failure
            // here carries no error code.
            CallbackHandler.getInstance().addAuthCallback(new AuthValidCallback() {

                @Override
                public void onAuthValid(boolean valid) {
                    if (valid) {
                        CallbackHandler.getInstance().addLoginCallback(new LoginCallback() {
                            @Override
                            public void onFailure(LoginError error) {
                                Logging.log("Line Game:onFailed:" + (error != null ? error.type : "unknown"));
                                if (callback != null) {
                                    callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
                                }
                            }

                            @Override
                            public void onSuccess(String uid, String accessToken) {
                                Logging.log("Line Game:onSuccess, uid:" + uid);
                                if (callback != null) {
                                    if (TextUtils.isEmpty(accessToken)) {
                                        callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
                                        return;
                                    }
                                    callback.onSuccess(uid, accessToken);
                                }
                            }
                        });
                        // Runs inside the auth callback, which handleMessage calls on the main
                        // looper.
                        LGCoreLiteAPIFactory.getInstance().login(activity);
                    } else {
                        if (callback != null) {
                            callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
                        }
                    }
                }
            });
            LGCoreLiteAPIFactory.getInstance().isAuthValid(new SocialGraphListener());
        }
    }

    @Override
    public void login(final Activity activity, ActivityHandler handler, boolean useOldOauth, final LoginCallback loginCallback) {
        // Plain login: queues the caller's callback and starts the SDK login. The result arrives
        // as message 100 or 101, and the mid from the login data is passed as the uid.
        initialize(activity);
        if (LGInitState.SUCCESS != lgInitState) {
            if (loginCallback != null) {
                loginCallback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
            }
        } else {
            CallbackHandler.getInstance().addLoginCallback(loginCallback);
            LGCoreLiteAPIFactory.getInstance().login(activity);
        }
    }

    /**
     * Logs in again and checks that the returned first value, which CallbackHandler fills with the
     * mid, is found within boundAccountIds. Code 204 means init or login failed and 203 means
     * a mismatch. Both delete the saved auth.
     */
    public void syncAuth(Activity activity, final String boundAccountIds, final SyncApiAuthCallback callback) {
        initialize(activity);
        if (LGInitState.SUCCESS != lgInitState) {
            callback.onFailure(204);
        } else {
            // The uid received here is the mid from the login data.
            CallbackHandler.getInstance().addLoginCallback(new LoginCallback() {
                @Override
                public void onFailure(LoginError error) {
                    Logging.log("Line Game:onFailed:" + (error != null ? error.type : "unknown"));
                    LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                    if (callback != null) {
                        callback.onFailure(204);
                    }
                }

                @Override
                public void onSuccess(String uid, String accessToken) {
                    Logging.log("Line Game:onSuccess, uid:" + uid);
                    if (callback != null) {
                        // An empty mid and a mid not matched in boundAccountIds both delete the
                        // saved auth, but they fail with different codes.
                        if (TextUtils.isEmpty(uid)) {
                            LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                            callback.onFailure(204);
                            return;
                        }
                        // A null boundAccountIds always fails with 203; otherwise the mid must
                        // occur as a substring of that string.
                        if (null != boundAccountIds && boundAccountIds.contains(uid)) {
                            callback.onSuccess(uid, accessToken);
                        } else {
                            LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                            callback.onFailure(203);
                        }
                    }
                }
            });

            LGCoreLiteAPIFactory.getInstance().login(activity);
        }
    }

    /**
     * Singleton Handler on the main looper that turns SDK listener calls into main-thread
     * callbacks. Pending callbacks sit in two first-in, first-out lists. Each handled message
     * removes every callback of the matching kind, so all callers waiting at that moment get the
     * same result and none is called twice.
     */
    public static class CallbackHandler extends Handler {
        private static CallbackHandler instance;

        private final ArrayList<LoginCallback> loginCallbacks = new ArrayList<LoginCallback>();
        private final ArrayList<AuthValidCallback> authCallbacks = new ArrayList<AuthValidCallback>();

        /**
         * Created lazily under the class lock. Whichever thread calls first, the handler is bound
         * to the main looper.
         */
        public static CallbackHandler getInstance() {
            synchronized (CallbackHandler.class) {
                if (instance == null) {
                    instance = new CallbackHandler();
                }
            }
            return instance;
        }

        private CallbackHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Shares the handler's lock with handleMessage, so a callback added from another thread
         * waits for any drain in progress and is served by a later message. Null is ignored.
         */
        public synchronized void addLoginCallback(LoginCallback callback) {
            if (callback != null)
                loginCallbacks.add(callback);
        }

        public synchronized void addAuthCallback(AuthValidCallback callback) {
            if (callback != null)
                authCallbacks.add(callback);
        }

        public void clearCallbacks() {
            loginCallbacks.clear();
            authCallbacks.clear();
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            // The codes come from the listeners below: 100 is a login success with LGLoginData in
            // obj, 101 a failure with the SDK error code in arg1, 103 a retry request and 104 an
            // auth check with the validity in arg2. Code 102 is also handled and fails every login
            // callback.
            switch (msg.what) {
                case 100:
                    Logging.log("LOGIN SUCCESS，handle message, callback:" + loginCallbacks.size());
                    // Callbacks are removed before they are called. An exception from the cast, or
                    // from one callback, therefore leaves only the callbacks not yet called, and
                    // the catch block fails those.
                    try {
                        LGLoginData data = (LGLoginData) msg.obj;
                        String uid = data.mid();
                        String accessToken = data.accessToken();
                        while (!loginCallbacks.isEmpty()) {
                            LoginCallback callback = loginCallbacks.remove(0);
                            callback.onSuccess(uid, accessToken);
                        }
                    } catch (Exception e) {
                        while (!loginCallbacks.isEmpty()) {
                            LoginCallback callback = loginCallbacks.remove(0);
                            callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
                        }
                    }
                    break;
                case 101:
                    Logging.log("LOGIN FAILED，handle message, callback:" + loginCallbacks.size());
                    while (!loginCallbacks.isEmpty()) {
                        LoginCallback callback = loginCallbacks.remove(0);
                        callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED, msg.arg1));
                    }
                    break;
                case 102:
                    Logging.log("LOGIN UNKNOWN，handle message, callback:" + loginCallbacks.size());
                    while (!loginCallbacks.isEmpty()) {
                        LoginCallback callback = loginCallbacks.remove(0);
                        callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
                    }
                    break;
                case 103:
                    Logging.log("LOGIN RETRY，handle message, callback:" + loginCallbacks.size());
                    while (!loginCallbacks.isEmpty()) {
                        // A retry request is reported as a plain failure; nothing here starts
                        // login again.
                        LoginCallback callback = loginCallbacks.remove(0);
                        callback.onFailure(new LoginError(LoginError.ErrorType.LOGIN_FAILED));
                    }
                    break;
                case 104:
                    Logging.log("AUTH VALID，handle message, callback:" + authCallbacks.size());
                    while (!authCallbacks.isEmpty()) {
                        AuthValidCallback callback = authCallbacks.remove(0);
                        // Only arg2 is read: 1 means valid and anything else means invalid.
                        callback.onAuthValid(msg.arg2 == 1);
                    }
                    break;
            }
        }
    }

    private static class LoginListener implements LGCoreLiteListener {

        /**
         * Only a SUCCESS state with data and a non-empty access token is posted as 100. Everything
         * else, including SUCCESS with an empty token, becomes 101 with the error response code,
         * or 0 when no error response is given.
         */
        public void onLoginResult(LGLoginState state, LGLoginData data, LGErrorResponse errRes) {
            Logging.log("Line Game:status:" + state.getCode());

            // The message comes from the singleton, so sendToTarget delivers it to handleMessage
            // on the main looper whatever thread the SDK calls from.
            Message message = CallbackHandler.getInstance().obtainMessage();

            if (state == LGLoginState.SUCCESS) {
                if (null != data) {
                    String accessToken = data.accessToken();
                    Logging.log("Line Game:success");
                    if (!TextUtils.isEmpty(accessToken)) {

                        message.obj = data;

                        message.what = 100;
                        message.sendToTarget();
                        return;
                    }
                }
            }
            message.what = 101;
            message.arg1 = null != errRes ? errRes.code() : 0;

            message.sendToTarget();
        }

        /**
         * Mapped to message 103, which CallbackHandler answers with failures.
         */
        public void onRetryLogin() {
            Message message = CallbackHandler.getInstance().obtainMessage();
            message.what = 103;
            message.sendToTarget();
        }

    }

    /**
     * Only the auth-validity result is forwarded, as message 104; the other callbacks just log.
     */
    private static class SocialGraphListener implements LGCoreLiteSocialGraphListener {

        public void onGetMyFriendsAsyncComplete(int statusCode, String message, Users users) {
            Logging.log("Line Game:status:" + statusCode + ", statusMessage:" + message);
        }

        public void onGetMyGameFriendsAsyncComplete(int statusCode, String message, Users users) {
            Logging.log("Line Game:status:" + statusCode + ", statusMessage:" + message);
        }

        public void onGetMyNonGameFriendsAsyncComplete(int statusCode, String message, Users users) {
            Logging.log("status:" + statusCode + ", statusMessage:" + message);
        }

        public void onGetMyProfileAsyncComplete(int statusCode, String message, Profile profile) {
            Logging.log("Line Game:status:" + statusCode + ", statusMessage:" + message);
        }

        public void onGetProfilesAsyncComplete(int statusCode, String message, Users users) {
            Logging.log("Line Game:status:" + statusCode + ", statusMessage:" + message);
        }

        public void onIsAuthValidAsyncComplete(int statusCode, String message, boolean isValid) {
            Logging.log("status:" + statusCode + ", statusMessage:" + message + ", isValid:" + isValid);

            Message msg = CallbackHandler.getInstance().obtainMessage();
            msg.what = 104;
            msg.arg1 = statusCode;
            msg.arg2 = isValid ? 1 : 0;
            msg.obj = message;

            msg.sendToTarget();
        }

        public void onSendMessageAsyncComplete(int statusCode, String message) {
            Logging.log("Line Game:status:" + statusCode + ", statusMessage:" + message);
        }
    }

    /**
     * Receives the validity carried by message 104. Implementations are queued through
     * CallbackHandler.addAuthCallback.
     */
    public interface AuthValidCallback {
        void onAuthValid(boolean valid);
    }
}
