package com.netease.mpay.oversea.task;

import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * Result of a task, on the UI thread; code is the server's raw code.
 */
public interface ServerApiCallback<Data> {
    void onSuccess(Data data);

    void onFailure(int code, ApiError error);
}
