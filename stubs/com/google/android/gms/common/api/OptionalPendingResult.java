// Stand-in for Google Play services' OptionalPendingResult (sign-in SDK, not rebuilt here): here
// the result is always known when it is handed out.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class OptionalPendingResult<R extends Result> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
