// Stand-in for Google Play services' ConnectionResult (sign-in SDK, not rebuilt here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }
}
