/*
 * Runs the web login page used to inherit an existing account. launch packs the task under the
 * "data" extra and opens the user-center activity. onCreate ends the flow at once when the config
 * has the inherit channel disabled. When the page reports a login, the response is parsed into
 * provider info. A parse failure shows an error dialog and leaves the page open. On success the
 * login is merged with the stored one and saved, and a success dialog is shown. Its confirm button
 * dispatches the login result with the stored device id.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.request.LoginRequest;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

public class InheritLoginHandler extends WebLoginHandler {

    /**
     * Task type reported in the cancel result when no callback is present.
     */
    private static final TaskType inheritTaskType = TaskType.INHERIT_LOGIN;

    public InheritLoginHandler(Activity activity) {
        // The handler's own login type is UNKNOWN, the same type passed to the LoginInfo builder
        // below. The enabled check in onCreate uses LoginType.INHERIT instead.
        super(activity, LoginType.UNKNOWN, activity.getString(R.string.netease_mpay_oversea__inherit));
    }

    public static void launch(Activity activity, LoginTasks.InheritLoginTask loginTask) {
        Intent intent = new Intent();
        intent.putExtra("data", loginTask);
        MpayUserCenterActivity.launchInheritLogin(activity, intent);
    }

    protected void closeLogin() {
        // Starts no login: it closes the view when a callback exists, otherwise it reports a
        // cancel for the inherit task.
        if(params.getCallback() != null) {
            dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), params.getCallback());
        } else {
            dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(inheritTaskType), params.getCallback());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a disabled inherit channel closes the flow here. Otherwise the page loads as set up
        // by the superclass.
        if(!SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.INHERIT)){
            //没有继承渠道,直接结束
            closeLogin();
        }
    }

    @Override
    public final void onUserLogin(final String message) {
        Logging.log("QA", "onUserLogin");
        final ProviderInfo info = LoginRequest.parseLoginResponse(message);
        // A null parse result only raises an alert. Nothing is dispatched, so the user stays on
        // the page.
        if(info == null){
            ErrorDialogHelper.alert(activity,
                    activity.getString(R.string.netease_mpay_oversea__user_center_login_error)).show();
        } else {
            LoginInfo loginInfo = new AccountManager(activity, params.loginKey).getLoginStore().getLoginInfo();
            // Fields from the response come first; from() fills the rest from the last stored
            // login, which may be null if none was saved.
            LoginInfo updatedInfo = new LoginInfo.Builder(info.name, info.secret, info.clientId, info.appId, LoginType.UNKNOWN, info.notice, info.platforms)
                    .from(loginInfo)
                    .setTaskType(params.loginType)
                    .build();
            // Copies the merged login type into the provider info, so the dispatched success
            // result carries it.
            info.platform = updatedInfo.loginType;
            // The login is saved before the dialog appears. Storage therefore does not depend on
            // the confirm tap.
            new AccountManager(activity, params.loginKey).getLoginStore().saveLogin(updatedInfo);

            ErrorDialogHelper.Builder.create(activity,
                    activity.getString(R.string.netease_mpay_oversea__inherit_login_success),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The device info is read from the store at tap time, not when the
                            // login arrives.
                            DeviceInfo didInfo = (new AccountManager(activity, params.loginKey)).getDeviceStore().getDeviceInfo();
                            dispatcher.dispatchResult(new LoginResultDispatcher.LoginSuccessResult(params.loginType, didInfo.deviceId,  info), params.getCallback());
                        }
                    }).show();

        }
    }
}
