/*
 * Runs one provider's login for the flow that LoginHandler drives. launch starts the hosting
 * activity with the task parameters. The handler then supplies the session, the error text and the
 * server task. While LoginHandler's retrying flag is set, the token goes to ChannelLoginTask and
 * errors use the retry wording. Otherwise DmmLoginTask gets the token plus any bind data.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.ChannelLoginTask;
import com.netease.mpay.oversea.task.DmmLoginTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;

public class DmmLoginHandler extends LoginHandler {

    public static void launch(Activity activity, LoginTasks.CallbackTask params) {
        Intent dmmLogin = new Intent();
        // Stored under "data", the same extra key that LoginHandler.readLoginParams reads back.
        dmmLogin.putExtra("data", params);
        MpayActivity.launchDmmLogin(activity, dmmLogin);
    }

    public DmmLoginHandler(Activity activity) {
        super(activity, LoginType.DMM, activity.getString(R.string.netease_mpay_oversea__dmm));
    }

    @Override
    protected LoginSession createSession() {
        // The session is built with the id from the SDK config's getDmmId.
        return new com.netease.mpay.oversea.login.DmmLoginHandler(SdkContext.getInstance().getConfig().getDmmId());
    }

    @Override
    protected ApiError createError(LoginError loginError) {
        StringBuilder sb;
        // Uses the retry wording when retrying is set and the connect-error wording otherwise. The
        // session's detail is then appended only if it is non-empty.
        if (retrying) {
            sb = new StringBuilder(activity.getString(R.string.netease_mpay_oversea__login_dmm_connect_retry));
        } else {
            sb = new StringBuilder(activity.getString(R.string.netease_mpay_oversea__login_dmm_connect_err));
        }

        if (!TextUtils.isEmpty(loginError.detail)) {
            sb.append(loginError.detail);
        }
        // The stored device id for this login key is appended in parentheses. With no stored info
        // or an empty id, nothing is appended. Example: detail "x" and device id "abc" give the
        // error text, then "x", then the open paren, "abc" and the close paren.
        DeviceInfo deviceInfo = DeviceInfoStore.getInstance(activity, params.loginKey).getDeviceInfo();
        boolean suffixEmpty = null == deviceInfo || TextUtils.isEmpty(deviceInfo.deviceId);
        String faqDeviceId = suffixEmpty ? "" : new StringBuilder(
                activity.getString(R.string.netease_mpay_oversea__open_paren))
                .append(deviceInfo.deviceId)
                .append(activity.getString(R.string.netease_mpay_oversea__close_paren))
                .toString();

        sb = new StringBuilder(sb.toString()).append(faqDeviceId);

        ApiError apiError = new ApiError(sb.toString());
        // The FAQ link gets the parenthesized id string (or an empty string), not the bare id,
        // with channel 6. existingAccount is still null when this runs from readLoginParams.
        apiError.faqUrl = QueryRequest.ClientErrorRequest.buildClientErrorUrl(activity,
                params.loginKey,
                faqDeviceId,
                null == existingAccount ? null : existingAccount.userId,
                6);
        return apiError;
    }

    @Override
    protected void startTask(String user, String token) {
        // The user argument is not sent by either task; only the token is. Bind name and bind
        // token are passed only when params is a BindUserTask, and are null otherwise.
        if (retrying) {
            new ChannelLoginTask(activity,
                    params.loginKey,
                    token,
                    params.loginType,
                    null == existingAccount ? null : existingAccount.userId,
                    resultHandler)
                    .execute();
        } else {
            new DmmLoginTask(activity,
                    params.loginKey,
                    token,
                    params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask) params).loginName : null,
                    params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask) params).bindToken : null,
                    params.loginType,
                    null == existingAccount ? null : existingAccount.userId,
                    resultHandler)
                    .execute();
        }
    }
}
