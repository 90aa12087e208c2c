/*
 * Uploads a role record for the logged-in user unless the session's role cache reports it as
 * already uploaded. In that case a `RoleResponse` built from the local map is returned without a
 * request. `runTask` calls `uploadRole`. `onPostPerform` installs a callback that forwards success
 * or failure, plus the `message` chosen along the way, to the optional `RoleUploadCallback`.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.RoleUploadRequest;
import com.netease.mpay.oversea.task.modules.response.RoleResponse;

import java.util.HashMap;
import java.util.Map;

public class RoleUploadTask extends SessionTask {

    /**
     * A copy of the caller's map, so later changes to their map do not alter the upload.
     */
    private HashMap<String, String> roleInfo;
    private RoleUploadCallback callback;
    /**
     * Written by `uploadRole` and read by the post-perform callback. It keeps the warning text
     * whenever `uploadRole` throws before either branch sets it.
     */
    private String message;
    private LoginInfo account;

    public RoleUploadTask(Activity activity, String gameId, LoginInfo account, Map<String, String> extras, RoleUploadCallback callback) {
        super(activity, gameId, account != null ? account.userId : null, null);
        this.roleInfo = extras != null ? new HashMap<String, String>(extras) : null;
        this.callback = callback;
        this.account = account;
        message = mActivity.getString(R.string.netease_mpay_oversea__warnning);
        super.setQuiet();
        super.setIgnoreUserLogout();
        super.setIgnoreDeviceLogout();
    }

    protected RoleResponse uploadRole(AccountSession session) throws ApiCallException {
        // The checks run in order: missing map, then empty `role_id`, then missing account. Role
        // errors are therefore reported ahead of an expired login.
        if (null == roleInfo) {
            throw new ApiCallException(new ApiError(mActivity.getString(R.string.netease_mpay_oversea__role_info_empty)));
        }
        String roleId = roleInfo.get("role_id");
        if (TextUtils.isEmpty(roleId)) {
            throw new ApiCallException(new ApiError(mActivity.getString(R.string.netease_mpay_oversea__role_id_empty)));
        }

        if (null == account) {
            LoginErrorException.throwLoginExpired(mActivity);
        }
        RoleResponse result;
        // The lookup takes the user id together with the full role map.
        if (session.store.getRoleCache().isRoleUploaded(account.userId, roleInfo)) {
            message = mActivity.getString(R.string.netease_mpay_oversea__role_upload);
            result = new RoleResponse(roleInfo);
        } else {
            try {
                ServerApi<RoleResponse> api = new ServerApi<>(mActivity, mGameId);
                result = api.fetch(new RoleUploadRequest(session.getAccount().deviceId, account.userId,
                        account.token, roleId, roleInfo));
                // The cache is marked only after `fetch` returns, so a failed upload is attempted
                // again next time.
                session.store.getRoleCache().markRoleUploaded(account.userId, roleInfo);
                message = mActivity.getString(R.string.netease_mpay_oversea__role_uploaded);
            } catch (ApiCallException e) {
                // The new exception carries the same `ApiError`, but not the original stack.
                throw new ApiCallException(e.getError());
            }
        }
        return result;
    }


    @Override
    protected Object runTask(AccountSession session) throws ApiCallException {
        return uploadRole(session);
    }

    @Override
    protected void onPostPerform(DataStructure.StInfo stInfo, ServerApiCallback callback) {
        // The `callback` argument is ignored. The `RoleUploadCallback` field may be null, so both
        // paths check it first.
        super.onPostPerform(stInfo, new ServerApiCallback<RoleResponse>() {
            @Override
            public void onSuccess(RoleResponse result) {
                handleRoleResponse(result);
            }

            @Override
            public void onFailure(int code, ApiError error) {
                if (null != RoleUploadTask.this.callback) {
                    // Only the error's `reason` string reaches the caller, together with the
                    // current `message`.
                    RoleUploadTask.this.callback.onFailure(code, error.reason, message);
                }
            }

            public void handleRoleResponse(RoleResponse result) {
                if (null != RoleUploadTask.this.callback) {
                    RoleUploadTask.this.callback.onSuccess(result, message);
                }
            }
        });
    }

    public interface RoleUploadCallback {
        void onSuccess(RoleResponse data, String message);

        void onFailure(int code, String reason, String message);
    }
}
