// Stand-in for the DMM OLG ID SDK's DmmOlgIdResult: the OLG ID answer (a JSON body for the game's
// server), or why there is none.
package com.dmm.android.sdk.olgid;

public class DmmOlgIdResult {
    public enum ErrorKind {
        RequireLogin, AccessTokenExpired, NotPublishedIntSession, CheckUserError, OlgIdValidityError
    }

    private final ErrorKind errorKind;
    private final int errorCode;
    private final String callbackResponseBody;

    DmmOlgIdResult(ErrorKind errorKind, int errorCode, String callbackResponseBody) {
        this.errorKind = errorKind;
        this.errorCode = errorCode;
        this.callbackResponseBody = callbackResponseBody;
    }

    public ErrorKind getErrorKind() {
        return errorKind;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorKind == null;
    }

    public String getCallbackResponseBody() {
        return callbackResponseBody;
    }
}
