/*
 * Sorts server failure codes into four subclass hooks; `onSuccess` is left to the subclass. Device
 * errors show an error dialog, and its retry runs a `GuestLoginTask` whose outcomes are fed back
 * into the same hooks. Relogin codes go to `handleLogout`, user-state codes to `handleRoleError`,
 * and every other code to `handleFailure`.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.handlers.callback.TaskHandler;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.widget.ErrorDialogHelper;

public abstract class RetryingApiCallback<Data> implements ServerApiCallback<Data> {
    private Activity activity;
    private String gameId;
    private TaskType taskType;

    protected RetryingApiCallback(Activity activity, String gameId, TaskType taskType) {
        this.activity = activity;
        this.gameId = gameId;
        this.taskType = taskType;
    }
    private void retry() {
        // The guest login runs with a null user id and the stored task type. Its outcomes map as
        // follows: coded errors go back through `onFailure`, `onError` goes to `handleLogout`,
        // `onFailure` goes to `handleRoleError`, and success goes to `handleResult`.
        new GuestLoginTask(activity, gameId, null, taskType, true, new TaskHandler() {
            @Override
            public void proceed() {

            }

            @Override
            public void onErrorWithCode(int code, ApiError error) {
                // Going back through `onFailure` means another device error shows the dialog
                // again, so the user can retry repeatedly.
                RetryingApiCallback.this.onFailure(code, error);
            }

            @Override
            public void onError(ApiError error) {
                RetryingApiCallback.this.handleLogout(error);
            }

            @Override
            public void onSuccess(String deviceId, ProviderInfo info, boolean isGuest) {
                RetryingApiCallback.this.handleResult(deviceId, info);
            }

            @Override
            public TaskType getTask() {
                return taskType;
            }

            @Override
            public void onFailure(ApiError error) {
                RetryingApiCallback.this.handleRoleError(error);
            }
        }).execute();
    }

    @Override
    public void onFailure(int code, ApiError error) {
        // The checks run in this order, so a code that passes more than one test takes the first
        // matching branch.
        if (LoginErrorException.isDeviceError(code)) {
            ErrorDialogHelper.Builder.create(activity, error, new ErrorDialogHelper.DialogListener() {
                @Override
                public void onRetry() {
                    retry();
                }
            }).show();
        } else if (LoginErrorException.isRelogin(code)) {
            handleLogout(error);
        } else if (LoginErrorException.isUserStateError(code)) {
            handleRoleError(error);
        } else {
            handleFailure(code, error);
        }
    }

    public abstract void handleLogout(ApiError error);
    public abstract void handleRoleError(ApiError error);
    public abstract void handleFailure(int code, ApiError error);
    /**
     * Called only with the device id and provider info from a successful retry.
     */
    public abstract void handleResult(String deviceId, ProviderInfo info);
}
