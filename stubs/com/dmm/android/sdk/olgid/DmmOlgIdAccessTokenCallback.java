// Stand-in for the DMM OLG ID SDK's DmmOlgIdAccessTokenCallback (sign-in SDK, not rebuilt here).
package com.dmm.android.sdk.olgid;

public interface DmmOlgIdAccessTokenCallback {
    enum Kind {
        INTERNAL_SESSION
    }

    enum ErrorKind {
        REQUIRE_LOGIN, ACCESS_TOKEN_EXPIRED
    }

    void onSuccess(DmmOlgId olgId, Kind kind);

    void onFailure(DmmOlgId olgId, Kind kind, ErrorKind errorKind);

    void onApiFailure(DmmOlgId olgId, Kind kind, String httpStatusCode, String responseBody);
}
