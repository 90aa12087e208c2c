/*
 * Runs the Google sign-in variant of LoginHandler. createSession supplies the session object,
 * startTask sends the server request, and reportError turns a failed sign-in into an ApiError for
 * resultHandler. While retrying is false, startTask runs a GoogleLoginTask. Once retrying is set,
 * it runs a CodeLoginTask, and createError switches to the retry wording. For some sign-in failure
 * codes, reportError shows a confirm dialog that opens either the app settings page or the store
 * page for the Google Play services package. Whichever button is pressed, the error is still
 * reported, with its reason cleared.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.GoogleLoginHandler;
import com.netease.mpay.oversea.login.LoginError;
import com.netease.mpay.oversea.login.LoginSession;
import com.netease.mpay.oversea.task.CodeLoginTask;
import com.netease.mpay.oversea.task.GoogleLoginTask;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

public class GoogleHandler extends LoginHandler{

    /**
     * Uses the localized Google label as the display name; subclasses pass their own name through
     * the protected constructor instead.
     */
    public GoogleHandler(Activity activity){
        super(activity, LoginType.GOOGLE, activity.getString(R.string.netease_mpay_oversea__google));
    }

    protected GoogleHandler(Activity activity, String name){
        super(activity,LoginType.GOOGLE, name);
    }

    /**
     * The callback travels under the "data" extra, and MpayActivity is left to start the Google
     * login screen with it.
     */
    public static void launchGoogleLogin(Activity activity, LoginTasks.CallbackTask callback) {
        Intent intent = new Intent();
        intent.putExtra("data", callback);
        MpayActivity.launchGoogleLogin(activity, intent);
    }

    /**
     * Confirm opens the system details page for the Google Play services package, while cancel
     * only reports. Both paths end in resultHandler.onErrorWithCode with error.code and with
     * error.reason set to null.
     */
    private void showSettingsDialog(final ApiError error){
        showConfirmDialog(error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    // NEW_TASK together with CLEAR_TASK makes the settings page start in a task of
                    // its own rather than on top of this activity's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + "com.google.android.gms"));
                    activity.startActivityForResult(intent, 33);
                    dialog.dismiss();
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }finally {
                    error.reason = null;
                    resultHandler.onErrorWithCode(error.code, error);
                }
            }
        }, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                error.reason = null;
                resultHandler.onErrorWithCode(error.code, error);
            }
        });
    }

    /**
     * Shared by both dialogs: error.reason is the dialog message, and error.faqUrl is passed as
     * the last argument to the dialog builder.
     */
    private void showConfirmDialog(final ApiError error, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener){
        String okStr = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        String cancelStr = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
        ErrorDialogHelper.Builder.create(activity, error.reason, okStr, confirmListener, cancelStr, cancelListener, error.faqUrl).show();
    }

    /**
     * Same reporting shape as showSettingsDialog; only the confirm action differs, opening the
     * store instead of settings.
     */
    private void showMarketDialog(final ApiError error){
        showConfirmDialog(error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market: URI targets the store listing of the Google Play services
                    // package; without an app that handles it, startActivityForResult throws
                    // ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms"));
                    activity.startActivityForResult(intent, 34);
                    dialog.dismiss();
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }finally {
                    error.reason = null;
                    resultHandler.onErrorWithCode(error.code, error);
                }
            }
        }, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                error.reason = null;
                resultHandler.onErrorWithCode(error.code, error);
            }
        });
    }

    @Override
    protected LoginSession createSession() {
        return new GoogleLoginHandler(params.loginType);
    }

    /**
     * The ApiError constructor text is overwritten by reason, which is the connect-error text (or
     * the retry text when retrying) followed by the LoginError code. getFaqUrl(null, 3) supplies
     * the FAQ link that the dialogs receive.
     */
    @Override
    protected ApiError createError(LoginError error) {
        ApiError ret = new ApiError(activity.getString(R.string.netease_mpay_oversea__login_google_connect_err));
        ret.faqUrl = getFaqUrl(null,3);
        int reasonId = R.string.netease_mpay_oversea__login_google_connect_err;
        if(retrying){
            reasonId = R.string.netease_mpay_oversea__login_google_connect_retry;
        }
        ret.reason = new ErrorMessageBuilder(params.loginKey).addText(activity, reasonId).addCode(activity, error.code).build().getMessage();
        return  ret;
    }

    @Override
    protected void startTask(String userId, String serverId) {
        // gginToken is never assigned, so a plain login sends null as the token, while a
        // BindUserTask sends its own loginName and bindToken.
        String gginToken = null;
        if(retrying) {
            // userId is not used in either branch; the existing account's userId is sent when
            // there is one, otherwise null.
            new CodeLoginTask(activity, params.loginKey, serverId, resultHandler.getTask(), existingAccount == null ? null : existingAccount.userId, resultHandler).execute();
        }
        else{
            GoogleLoginTask task = new GoogleLoginTask(activity, params.loginKey, serverId, existingAccount == null ? null : existingAccount.userId,
                    params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask)params).loginName : null, params instanceof LoginTasks.BindUserTask ? ((LoginTasks.BindUserTask)params).bindToken : gginToken, resultHandler.getTask(), resultHandler);
            task.execute();
        }
    }

    /**
     * Only a first attempt (retrying false) of type LOGIN_FAILED outside REFRESH and QUERY is
     * inspected. For example, code 1 reports ERR_API_SERVICE with the unsupported text. Codes 3 or
     * 19 and codes 18 or 2 show a dialog and return, leaving the report to the dialog buttons. Any
     * other code, or a cancel, is reported as ERR_DEFAULT with the createError message.
     */
    @Override
    protected void reportError(LoginError error) {
        ApiError ret = createError(error);
        int code = ApiError.ERR_DEFAULT;
        if(!retrying && LoginError.ErrorType.LOGIN_FAILED == error.type && TaskType.REFRESH != params.loginType && TaskType.QUERY != params.loginType) {
            if (error.code == 1) {
                code = ApiError.ERR_API_SERVICE;
                ret.reason = new ErrorMessageBuilder(params.loginKey).addText(activity, R.string.netease_mpay_oversea__login_google_unsupported).addCode(activity, error.code).build().getMessage();
            }else if(error.code == 3 || error.code == 19){
                // Google Play services disabled: offer the app settings page
                ret.reason = new ErrorMessageBuilder(params.loginKey).addText(activity, R.string.netease_mpay_oversea__login_google_service_disabled).addCode(activity, error.code).build().getMessage();
                showSettingsDialog(ret);
                return;
            }else if(error.code == 18 || error.code == 2){
                // Google Play services outdated: offer the store page
                ret.reason = new ErrorMessageBuilder(params.loginKey).addText(activity, R.string.netease_mpay_oversea__login_google_service_need_update).addCode(activity, error.code).build().getMessage();
                showMarketDialog(ret);
                return;
            }
        }
        resultHandler.onErrorWithCode(code, ret);
    }

    /**
     * Always false here, and GooglePlayGamesHandler inherits this without overriding it.
     */
    @Override
    protected boolean shouldConnectApi() {
        return false;
    }

    /**
     * A cancel has type LOGIN_CANCEL, so reportError skips the code checks and reports ERR_DEFAULT
     * with the connect-error message.
     */
    @Override
    protected void onLoginCancelled() {
        reportError(new LoginError(LoginError.ErrorType.LOGIN_CANCEL));
    }
}
