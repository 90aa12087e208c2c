// Stand-in for Google Play services' OptionalPendingResult: a result that may already be known.
// The stand-in's results are always known; a callback set on one gets it on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class OptionalPendingResult<R extends Result> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return result != null;
    }

    public R get() {
        return result;
    }

    /**
     * The time and unit are ignored here; Play services gives a timeout status when the wait runs
     * out.
     */
    public void setResultCallback(final ResultCallback<? super R> callback, long time, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
