/*
 * Adds account handling to BaseApiTask. runInBackground opens an AccountSession, makes sure a
 * device id exists by fetching and saving one when needed, and then calls the subclass's runTask.
 * On an ApiCallException it adds a local message to the error. It then acts on login codes: 100
 * logs out the bound user, 2002 wipes the device and the login, and 2007 marks the token invalid.
 * Either ignore flag can turn a handled code into ERR_DEFAULT and skip that cleanup. A network
 * error while connected clears the cache entry and resets the network error state.
 */
package com.netease.mpay.oversea.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.DeviceInitRequest;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.tools.Utils;

import java.util.HashMap;

public abstract class SessionTask<Data> extends BaseApiTask<Data> {

    /**
     * 中断后处理类型
     */
    private enum LogoutType {
        /**
         * LOGOUT_ACCOUNT_NOT_EXIST reaches the default branch of handleLogout, which does nothing.
         */
        LOGOUT_USER, LOGOUT_ACCOUNT_NOT_EXIST, LOGOUT_DEVICE
    }

    protected boolean ignoreDeviceLogout;
    protected boolean ignoreUserLogout;
    /**
     * May be null; only a non-empty value lets a LOGOUT_USER clear the stored login.
     */
    private String boundUserId;
    /**
     * Stays null until initErrorReason runs, so getErrorResId depends on it having been called
     * first.
     */
    private HashMap<Integer, Integer> errorReasons;

    protected SessionTask(Activity activity, String gameId, @Nullable String boundUserId, ServerApiCallback<Data> listener) {
        super(activity, gameId, listener);
        this.boundUserId = boundUserId;
    }

    public class AccountSession {
        /**
         * Each session has its own lock, so getAccount serializes callers of one session only.
         */
        private final Boolean lock = true;
        public AccountManager store;
        private DeviceInfo cachedAccount;

        protected AccountSession() {
            store = new AccountManager(mActivity, mGameId);

        }

        /**
         * Reads the stored device at most once per session. It throws the 2002 login-expired error
         * when nothing is stored or the device id is empty, and it never contacts the server.
         */
        public DeviceInfo getAccount() throws ApiCallException {
            synchronized (lock) {
                if (cachedAccount == null) {
                    cachedAccount = store.getDeviceStore().getDeviceInfo();
                }
            }
            if (cachedAccount == null || TextUtils.isEmpty(cachedAccount.deviceId)) {
                LoginErrorException.throwLoginExpired(mActivity);
            }
            return cachedAccount;
        }

        public DeviceInfo getOrFetchAccount() throws ApiCallException {
            // Locks on the class object, so across all sessions only one thread at a time can
            // check and fetch a device id.
            synchronized (AccountSession.class) {
                if (cachedAccount == null) {
                    DeviceInfo localAccount = store.getDeviceStore().getDeviceInfo();
                    if (localAccount == null) {
                        localAccount = new DeviceInfo();
                    }
                    // With no stored device id, one is requested from the server and saved before
                    // it is cached. If the request throws, nothing is saved and cachedAccount
                    // stays null.
                    if (TextUtils.isEmpty(localAccount.deviceId)) {
                        ServerApi<StringResponse> api = new ServerApi<StringResponse>(
                                mActivity, mGameId);
                        StringResponse resp = api.fetch(new DeviceInitRequest());
                        localAccount.deviceId = resp.result;
                        store.getDeviceStore().saveDeviceInfo(localAccount);
                    }
                    cachedAccount = localAccount;
                }

            }
            return cachedAccount;
        }
    }

    protected void setIgnoreUserLogout() {
        ignoreUserLogout = true;
    }

    protected abstract Data runTask(AccountSession session) throws ApiCallException;

    protected void setIgnoreDeviceLogout() {
        this.ignoreDeviceLogout = true;
    }

    /**
     * LOGOUT_DEVICE always clears the device, the login and the SDK session. LOGOUT_USER clears
     * the login and session only when the stored login's userId equals boundUserId.
     */
    private void handleLogout(AccountSession session, LogoutType logoutType) {
        switch (logoutType) {
            case LOGOUT_DEVICE:
                session.store.getDeviceStore().wipeDeviceInfo();
                session.store.getLoginStore().logout();
                SdkContext.getInstance().clearSession();
                break;
            case LOGOUT_USER:
                if (!TextUtils.isEmpty(boundUserId)) {
                    LoginInfo loginInfo = session.store.getLoginStore().getCurrentLoginInfo();
                    if (loginInfo != null && TextUtils.equals(loginInfo.userId, boundUserId)) {
                        session.store.getLoginStore().logout();
                        SdkContext.getInstance().clearSession();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected String getFetchUrlErrorReason(int error) {
        return LanguageUtil.getErrorString(mActivity, getErrorResId(error));
    }

    /**
     * Any code without an entry falls back to the generic network-error string. For example, code
     * 42 returns login_network_err_others.
     */
    protected Integer getErrorResId(int err) {
        Integer stringId = errorReasons.get(err);
        if (stringId == null) {
            stringId = R.string.netease_mpay_oversea__login_network_err_others;
        }
        return stringId;
    }

    @Override
    @SuppressLint("UseSparseArrays")
    protected void initErrorReason() {
        // Fills the map only once. Codes 6 and 8 get their own certificate strings, and every
        // other listed code gets the generic one.
        synchronized (ServerApi.class) {
            if (errorReasons == null) {
                errorReasons = new HashMap<Integer, Integer>();
                errorReasons.put(4, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasons.put(5, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasons.put(2, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasons.put(3, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasons.put(1, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasons.put(6, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate);
                errorReasons.put(8, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate_date_error);
                errorReasons.put(7, R.string.netease_mpay_oversea__login_network_err_others);
                errorReasons.put(9, R.string.netease_mpay_oversea__login_network_err_others);
            }
        }
    }

    /**
     * It is final and returns null, so subclasses supply their work through runTask, which
     * runInBackground calls.
     */
    @Override
    protected final Data performInBackground() throws ApiCallException {
        return null;
    }

    @Override
    protected DataStructure.StInfo<Data> runInBackground() {
        DataStructure.StInfo<Data> stInfo = null;
        AccountSession session = new AccountSession();
        try {
            // A new session never has a cached account, so this always makes sure a device id
            // exists before runTask.
            if (session.cachedAccount == null) {
                session.getOrFetchAccount();
            }

            Data data = runTask(session);
            stInfo = new DataStructure.StInfo<Data>().success(data);
        } catch (ApiCallException e) {
            ApiError errorInfo = addLocalErrorMessage(e.getError());
            boolean notLoggedIn = e instanceof LoginErrorException && LoginErrorException.isNotLoggedIn(e.errorCode);
            boolean loginExpired = e instanceof LoginErrorException && LoginErrorException.isLoginExpired(e.errorCode);
            // The ignore flags apply only to their own code: ignoreUserLogout to 100, and
            // ignoreDeviceLogout to 2002.
            boolean invalidUserIgnored = ignoreUserLogout && notLoggedIn;
            boolean deviceIgnored = ignoreDeviceLogout && loginExpired;

            if (invalidUserIgnored || deviceIgnored) {
                // Only the ApiError's code is rewritten; fail below still receives the exception's
                // original errorCode.
                errorInfo.code = ApiError.ERR_DEFAULT;
            } else {
                if (notLoggedIn) {
                    handleLogout(session, LogoutType.LOGOUT_USER);
                } else if (loginExpired) {
                    handleLogout(session, LogoutType.LOGOUT_DEVICE);
                } else if (LoginErrorException.isTokenError(e.errorCode)) {
                    // Code 2007 keeps the login but saves it with tokenValid set to false.
                    AccountManager accountManager = new AccountManager(mActivity, mGameId);
                    LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
                    loginInfo.tokenValid = false;
                    new AccountManager(mActivity, mGameId).getLoginStore().saveLogin(loginInfo);
                }

            }
            // This runs for every net error, ignored or not, but only while the device reports a
            // connection.
            if (errorInfo.isNetError() && Utils.Network.isNetworkConnected(mActivity)) {
                AccountManager accountManager = new AccountManager(mActivity, mGameId);
                accountManager.getCacheStore().removeEntry();
                Config.networkErrorState = Config.defaultNetworkErrorState;
            }
            stInfo = new DataStructure.StInfo<Data>().fail(e.errorCode, errorInfo);
        }

        return stInfo;
    }
}
