// Stand-in for Google Play services' ResultCallback: receives a pending result when it is ready.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
