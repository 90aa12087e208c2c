package com.netease.mpay.oversea.task.modules;

/**
 * A failed API call; errorCode starts as the error's code and login errors set the server's raw
 * code in it.
 */
public class ApiCallException extends Exception {
    /**
     * This field is public and can be overwritten, so it may differ from getError().code. The
     * original code is kept in getError().
     */
    public int errorCode;
    private ApiError error;

    public ApiCallException(ApiError error) {
        // error is dereferenced here, so it must not be null.
        super(error.reason);
        this.error = error;
        this.errorCode = error.code;
    }

    public ApiError getError() {
        return error;
    }

    public static class ApiNetworkException extends ApiCallException {
        public ApiNetworkException(ApiError error) {
            super(error);
        }
    }
}
