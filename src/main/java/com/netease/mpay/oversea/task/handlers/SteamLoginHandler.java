/*
 * Runs Steam login as a web login. buildUrl produces the account-login URL from the login key,
 * this device's id, the existing account and the configured Steam id. cancelLogin clears the web
 * view and reports a connection error. startSteamLogin hands the task to the user-center activity
 * as an Intent extra.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;

public class SteamLoginHandler extends WebLoginHandler {
    public SteamLoginHandler(Activity activity) {
        super(activity, LoginType.STEAM, activity.getString(R.string.netease_mpay_oversea__steam));
    }

    /**
     * The task travels as the Serializable extra "data"; its callbacks are reached later through
     * LoginTasks' static maps.
     */
    public static void startSteamLogin(Activity activity, LoginTasks.WebLoginTask arg) {
        Intent intent = new Intent();
        intent.putExtra("data", arg);
        MpayUserCenterActivity.launchSteamLogin(activity, intent);
    }

    @Override
    protected String buildUrl(@NonNull String loginName) {
        // the user id is taken from the stored account, not from the argument
        String userId = null;
        String bindUserId = null;
        String bindUserToken = null;
        // With no existing account, the user id and both bind fields stay null.
        if( existingAccount != null ) {
            userId = existingAccount.userId;
            // Bind fields are sent only for BIND_USER and API_BIND, both taken from the existing
            // account.
            if( TaskType.BIND_USER == params.loginType
                    || TaskType.API_BIND == params.loginType) {
                bindUserId = existingAccount.userId;
                bindUserToken = existingAccount.token;
            }
        }
        // The device id comes from the device store of the account manager for this login key.
        AccountManager accountManager = new AccountManager(activity, params.loginKey);
        DeviceInfo deviceInfo = accountManager.getDeviceStore().getDeviceInfo();
        String url = QueryRequest.AccountLoginUrlRequest.buildAccountLoginUrl(activity, params.loginKey, deviceInfo.deviceId, userId, bindUserId, bindUserToken, params.loginType, SdkContext.getInstance().getConfig().getSteamId());

        return url;
    }

    @Override
    protected void cancelLogin() {
        // The web view is cleared before the error is reported.
        clearWebView();

        int errorTextId = R.string.netease_mpay_oversea__login_steam_connect_err;
        // During a retry a different message text is shown, and the error is always reported with
        // ERR_DEFAULT through onErrorWithCode.
        if( retrying ) {
            errorTextId = R.string.netease_mpay_oversea__login_steam_connect_retry;
        }

        ApiError error = new ApiError(new ErrorMessageBuilder(params.loginKey).addText(activity, errorTextId).build().getMessage());
        this.resultHandler.onErrorWithCode(ApiError.ERR_DEFAULT, error);
    }
}
