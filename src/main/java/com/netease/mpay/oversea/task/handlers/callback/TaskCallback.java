/*
 * Defines the result contract for a task: success reports a device id, provider info and guest
 * flag, while three separate paths report an ApiError.
 */
package com.netease.mpay.oversea.task.handlers.callback;

import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;

public interface TaskCallback {
    void onSuccess(String deviceId, ProviderInfo providerInfo, boolean isGuest);

    void onFailure(ApiError error);

    void onError(ApiError error);

    void onErrorWithCode(int code, ApiError error);

}
