// Stand-in for Google Play services' ConnectionResult: the error code of a connection attempt
// (0 is success). The stand-in's results carry no resolution.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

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

    /**
     * Always false here; in Play services, some failed connections carry a resolution to start.
     */
    public boolean hasResolution() {
        return false;
    }
}
