// Stand-in for Google Play services' Status (sign-in SDK, not rebuilt here).
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
