/*
 * Logs in as a guest account. startTask picks a GuestLoginTask by task type: a switch-account task
 * always asks for a new guest, the login and bind types reuse the stored user id unless
 * createNewGuest is set, and any other type dispatches a cancel. When a guest login fails,
 * handleBoundAccounts checks whether the server listed bound login types. It then either starts
 * the first known bound type's own login and closes this screen, or shows a dialog that can retry
 * with a new guest. If neither applies, the failure is dispatched as a LogoutResult.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.GuestLogin;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.GuestLoginTask;
import com.netease.mpay.oversea.task.TaskLauncher;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class GuestHandler extends LoginHandler {

    public GuestHandler(Activity activity) {
        super(activity, LoginType.GUEST, activity.getString(R.string.netease_mpay_oversea__guest));
    }

    /**
     * Maps each raw id through LoginType.fromValue, keeping the order and size of the input list.
     */
    private ArrayList<LoginType> toLoginTypes(ArrayList<Integer> ids) {
        ArrayList<LoginType> loginTypes = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            loginTypes.add(LoginType.fromValue(ids.get(i)));
        }
        return loginTypes;
    }

    /**
     * The create_new_guest flag goes to MpayActivity as an extra alongside the callback.
     */
    public static void launchGuestLogin(Activity activity, boolean createNewGuest, LoginTasks.CallbackTask callback) {
        Intent intent = new Intent();
        intent.putExtra("data", callback);
        intent.putExtra("create_new_guest", createNewGuest);
        MpayActivity.launchGuestLogin(activity, intent);
    }

    /**
     * For each listed type, this restarts login through TaskLauncher with a new task that keeps
     * this handler's key, task type and callback, then finishes this activity. Steam and PSN use a
     * WebLoginTask with an id from the SDK config. A type not listed here does nothing and leaves
     * the activity open.
     */
    private void loginWithType(LoginType boundType) {
        if (boundType == LoginType.FACEBOOK) {
            TaskLauncher.startFacebookLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.GOOGLE) {
            TaskLauncher.startGoogleLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.TWITTER) {
            TaskLauncher.startTwitterLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.LINE) {
            TaskLauncher.startLineLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.LINE_GAME) {
            TaskLauncher.startLineGameLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.STEAM) {
            TaskLauncher.startSteamLogin(this.activity, new LoginTasks.WebLoginTask(this.params.loginKey, this.params.loginType, SdkContext.getInstance().getConfig().getSteamId(), null, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.PSN) {
            TaskLauncher.startPsnLogin(this.activity, new LoginTasks.WebLoginTask(this.params.loginKey, this.params.loginType, SdkContext.getInstance().getConfig().getPsnId(), null, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.DMM) {
            TaskLauncher.startDmmLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        } else if (boundType == LoginType.AMAZON) {
            TaskLauncher.startAmazonLogin(this.activity, new LoginTasks.CallbackTask(this.params.loginKey, this.params.loginType, this.params.getCallback()));
            finishActivity();
        }
    }

    @Override
    protected LoginSession createSession() {
        return new GuestLogin();
    }

    @Override
    protected ApiError createError(LoginError error) {
        // Returns a bare ApiError; no text, code or FAQ link is set here.
        return new ApiError();
    }

    /**
     * A LogoutResult is dispatched only when handleBoundAccounts returns false, and building it
     * already logs the SDK out.
     */
    @Override
    protected void onLoginFailed(final TaskType task, final ApiError error) {
        if (!handleBoundAccounts(task, error)) {
            dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(task, error), this.params.getCallback());
        }
    }

    @Override
    protected void startTask(String userId, String serverId) {
        // guestId is never assigned, so requestedGuestId starts as null.
        String guestId = null;
        switch (this.params.loginType) {
            case SWITCH_ACCOUNT: {
                // SWITCH_ACCOUNT never sends a stored id, and it passes true where the other login
                // types pass false.
                new GuestLoginTask(this.activity, this.params.loginKey, null, this.params.loginType, true, this.resultHandler).execute();
            }
            break;
            case LOGIN:
            case AUTO_LOGIN:
            case LOGIN_BIND: {
                // Reads the stored login user id for this key; a null or empty value leads to a
                // request with no id.
                String lastGuestId = new AccountManager(this.activity, this.params.loginKey).getLoginStore().getUserId();
                String requestedGuestId = guestId;
                // Example: with createNewGuest false and a stored id, that id is sent. After the
                // bound-account dialog sets createNewGuest to true, null is sent instead.
                if (!createNewGuest && !TextUtils.isEmpty(lastGuestId)) {
                    requestedGuestId = lastGuestId;
                }
                new GuestLoginTask(this.activity, this.params.loginKey, requestedGuestId, this.params.loginType, false, this.resultHandler).execute();
                return;
            }
            // Every other task type ends in a CancelResult, and no request is made.
            default: {
                this.dispatcher.dispatchResult(new LoginResultDispatcher.CancelResult(this.params.loginType), this.params.getCallback());
                return;
            }
        }
    }

    // When the guest is already bound elsewhere: ask before creating a new guest, or log in with the first known bound type
    protected boolean handleBoundAccounts(final TaskType task, final ApiError error) {
        // Only an error that lists bound types is handled here. Otherwise reason is replaced with
        // the unknown-type text and false is returned.
        if (error.boundTypes.size() > 0) {
            // Outside a LOGIN_BIND task, or when there is no reason text, the first non-UNKNOWN
            // bound type is used to log in. A LOGIN_BIND failure that has a reason asks the user
            // instead.
            if (TaskType.LOGIN_BIND != task || error == null || TextUtils.isEmpty(error.reason)) {
                Iterator<LoginType> it = toLoginTypes(error.boundTypes).iterator();
                // Example: bound ids that map to UNKNOWN then GOOGLE skip the first and start the
                // Google login. If every id maps to UNKNOWN, the loop ends with the unknown-type
                // reason and false.
                while (true) {
                    if (it.hasNext()) {
                        LoginType boundType = it.next();
                        if (LoginType.UNKNOWN != boundType) {
                            loginWithType(boundType);
                            break;
                        }
                    } else {
                        error.reason = this.activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                        return false;
                    }
                }
            } else {
                String okStr = this.activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                String cancelStr = this.activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                ErrorDialogHelper.Builder.create(this.activity, error.reason, okStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm sets createNewGuest before rerunning the API login, so the next
                        // startTask call sends no stored guest id.
                        createNewGuest = true;
                        startApiLogin();
                    }
                }, cancelStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dispatches a logout with no alert type and no reason text.
                        error.alertType = AlertType.NO_ALERTER;
                        error.reason = null;
                        dispatcher.dispatchResult(new LoginResultDispatcher.LogoutResult(task, error), GuestHandler.this.params.getCallback());
                    }
                }, null).show();
            }
            // True means the failure was handled here, either by a bound-type login or by the
            // dialog, so the caller dispatches nothing.
            return true;
        }
        error.reason = this.activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
        return false;
    }
}
