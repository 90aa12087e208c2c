// Stand-in for the DMM OLG ID SDK's DmmOlgIdResult (sign-in SDK, not rebuilt here).
package com.dmm.android.sdk.olgid;

import org.json.JSONObject;

public class DmmOlgIdResult {
    public enum ErrorKind {
        RequireLogin, AccessTokenExpired, NotPublishedIntSession, CheckUserError, OlgIdValidityError
    }

    private final ErrorKind errorKind;
    private final int errorCode;
    private final JSONObject body;

    DmmOlgIdResult(ErrorKind errorKind, int errorCode, JSONObject body) {
        this.errorKind = errorKind;
        this.errorCode = errorCode;
        this.body = body;
    }

    public boolean isSuccess() {
        return errorKind == null;
    }

    public ErrorKind getErrorKind() {
        return errorKind;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JSONObject getCallbackResponseBody() {
        return body;
    }
}
