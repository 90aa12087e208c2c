/*
 * Holds the request objects that login and payment screens receive as Serializable Intent extras.
 * Every request carries a login key. Callback tasks do not hold their callbacks as fields: each
 * callback goes into a static map keyed by its hashCode, and the task keeps only that int key. A
 * copy of the task read back from an Intent in the same process can then still reach the callback
 * through the static map. Login and payment callbacks are only read and stay in their maps.
 * Token-login and verify callbacks are removed when taken, so each is delivered at most once.
 */
package com.netease.mpay.oversea.task.handlers;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginTasks implements Serializable {

    /**
     * Base request: the login key is the one value every task shares, and the constructor is
     * package-private, so only the subclasses here create instances.
     */
    public static class TaskRequest  implements Serializable {
        public final String loginKey;
        TaskRequest(String loginKey) {
            this.loginKey = loginKey;
        }
    }

    /**
     * loginType may be null; ThirdPartyLoginTask passes null.
     */
    public static class CallbackTask extends TaskRequest implements Serializable {
        final TaskType loginType;

        /**
         * Key into loginCallbacks; stays -1 when no callback was given.
         */
        private int callbackKey = -1;

        /**
         * Static, so one map serves every CallbackTask in the process; a second callback with the
         * same hashCode replaces the first under that key.
         */
        private static HashMap<Integer, MpayLoginCallback> loginCallbacks = new HashMap<>();

        public CallbackTask(String loginKey, TaskType loginType, MpayLoginCallback loginCallback) {
            super(loginKey);
            this.callbackKey = storeCallback(loginCallback);
            this.loginType = loginType;
        }

        /**
         * Stores the callback under its own hashCode and returns that hash as the key, e.g. a
         * callback hashing to 4242 is put at 4242 and the task keeps 4242; null stores nothing and
         * yields -1.
         */
        private int storeCallback(MpayLoginCallback callback) {
            int key = -1;
            if( callback != null ) {
                loginCallbacks.put(callback.hashCode(), callback);
                key = callback.hashCode();
            }
            return key;
        }

        /**
         * Looks the key up without removing the entry, so repeated calls, including from later
         * tasks built with the same callback, return the same callback; it returns null when
         * nothing is stored under the key.
         */
        public MpayLoginCallback getCallback() {
            MpayLoginCallback callback = null;
            if( loginCallbacks != null ) {
                callback = loginCallbacks.get(callbackKey);
            }
            return callback;
        }
    }

    /**
     * Its callbackKey and loginCallbacks hide the parent's private fields of the same names, so
     * getCallback still reads the login callback from the parent's map while takeCallback reads
     * the done-listener from this class's map.
     */
    public static class TokenLoginTask extends CallbackTask {

        private int callbackKey = -1;

        private static HashMap<Integer, TokenLoginHandler.LoginDoneListener> loginCallbacks = new HashMap<>();

        public TokenLoginTask(String loginKey, TaskType loginType, MpayLoginCallback loginCallback, TokenLoginHandler.LoginDoneListener loginDoneCallback) {
            super(loginKey, loginType, loginCallback);
            // Calls this class's own private storeCallback overload; the parent's version already
            // ran for the login callback inside super.
            this.callbackKey = storeCallback(loginDoneCallback);
        }

        private int storeCallback(TokenLoginHandler.LoginDoneListener callback) {
            int key = -1;
            if( callback != null ) {
                loginCallbacks.put(callback.hashCode(), callback);
                key = callback.hashCode();
            }
            return key;
        }

        /**
         * Removes the listener, so a second call for the same task returns null.
         */
        public TokenLoginHandler.LoginDoneListener takeCallback() {
            TokenLoginHandler.LoginDoneListener callback = null;
            if( loginCallbacks != null ) {
                callback = loginCallbacks.remove(callbackKey);
            }
            return callback;
        }
    }

    public static class ThirdPartyLoginTask extends CallbackTask {
        final LoginType platform;
        final String userName;
        final String accessToken;
        ArrayList<LoginType> platforms;

        public ThirdPartyLoginTask(String loginKey, String userName, String accessToken, LoginType platform, ArrayList<LoginType> platforms, MpayLoginCallback loginCallback) {
            // Passes a null login type, so loginType stays null for third-party logins.
            super(loginKey, null, loginCallback);
            this.userName = userName;
            this.accessToken = accessToken;
            this.platform = platform;
            this.platforms = platforms;
        }
    }

    public static class SwitchAccountTask extends CallbackTask {
        /**
         * The constructor argument always overwrites this initial value.
         */
        public boolean allowSwitch = true;

        public SwitchAccountTask(String loginKey, boolean allowSwitch, MpayLoginCallback loginCallback) {
            super(loginKey, TaskType.SWITCH_ACCOUNT, loginCallback);
            this.allowSwitch = allowSwitch;
        }
    }

    public static class BindUserTask extends CallbackTask {
        final String loginName;
        final String bindToken;

        public BindUserTask(String loginKey, String loginName, String bindToken, MpayLoginCallback loginCallback) {
            // Defaults the task type to BIND_USER; the other constructor lets callers pick a
            // different bind type.
            this(loginKey, loginName, bindToken, TaskType.BIND_USER, loginCallback);
        }

        public BindUserTask(String loginKey, String loginName, String bindToken, TaskType loginType, MpayLoginCallback loginCallback) {
            super(loginKey, loginType, loginCallback);
            this.loginName = loginName;
            this.bindToken = bindToken;
        }
    }

    /**
     * Reuses the web-login fields: the device id goes in as accountName and extraInfo is null.
     */
    public static class InheritLoginTask extends WebLoginTask implements Serializable {
        public boolean rememberLogin = false;

        public InheritLoginTask(String loginKey, String deviceId, boolean rememberLogin, MpayLoginCallback loginCallback) {
            super(loginKey, TaskType.INHERIT_LOGIN, deviceId, null, loginCallback);
            this.accountName = deviceId;
            this.rememberLogin = rememberLogin;
        }
    }

    public static class WebLoginTask extends CallbackTask implements Serializable {

        public String accountName, extraInfo;

        public WebLoginTask(String loginKey, TaskType type, String accountName, String extInfo, MpayLoginCallback loginCallback) {
            super(loginKey, type, loginCallback);
            this.accountName = accountName;
            this.extraInfo = extInfo;
        }

        /**
         * Takes no login callback, so getCallback on this task returns whatever is stored under
         * -1.
         */
        public WebLoginTask(String loginKey, String extInfo) {
            super(loginKey, TaskType.DYNAMIC_WEB, null);
            // The page's URL goes where the web handler reads it.
            this.accountName = extInfo;
            this.extraInfo = extInfo;
        }
    }

    /**
     * Its login callback key is -1 because the parent constructor it calls passes no callback, so
     * its only callback is the verify callback.
     */
    public static class AccountCallbackTask extends WebLoginTask implements Serializable {

        /**
         * A separate key field, since the verify callback has its own map and is taken only once.
         */
        private final int verifyCallbackKey;

        public AccountCallbackTask(String loginKey, String extInfo, VerifyHandler.Callback verifyCallback) {
            super(loginKey, extInfo);
            this.verifyCallbackKey = storeCallback(verifyCallback);
        }

        /**
         * Separate static map for verify callbacks, keyed by hashCode like the others.
         */
        private static HashMap<Integer, VerifyHandler.Callback> verifyCallbacks = new HashMap<>();

        private int storeCallback(VerifyHandler.Callback callback) {
            int key = -1;
            if( callback != null ) {
                verifyCallbacks.put(callback.hashCode(), callback);
                key = callback.hashCode();
            }
            return key;
        }

        /**
         * Removes the entry, so the verify callback is handed out once.
         */
        VerifyHandler.Callback takeCallback() {
            VerifyHandler.Callback callback = null;
            if( verifyCallbacks != null ) {
                callback = verifyCallbacks.remove(verifyCallbackKey);
            }
            return callback;
        }
    }

    /**
     * Extends TaskRequest directly, so it has no login type or login callback, only the order id
     * and its payment callback key.
     */
    public static class PaymentTask extends TaskRequest implements Serializable {
        public String orderId;
        private final int callbackKey;
        /**
         * Static map of payment callbacks keyed by hashCode; getPaymentCallback reads without
         * removing.
         */
        private static HashMap<Integer, PaymentCallback> paymentCallbacks = new HashMap<>();
        public PaymentTask(String loginKey, String orderId, PaymentCallback paymentCallback) {
            super(loginKey);
            this.orderId = orderId;
            this.callbackKey = storePaymentCallback(paymentCallback);
        }

        private int storePaymentCallback(PaymentCallback callback) {
            int key = -1;
            if( callback != null ) {
                paymentCallbacks.put(callback.hashCode(), callback);
                key = callback.hashCode();
            }
            return key;
        }

        public PaymentCallback getPaymentCallback() {
            PaymentCallback callback = null;
            if( paymentCallbacks != null ) {
                callback = paymentCallbacks.get(callbackKey);
            }
            return callback;
        }
    }
}
