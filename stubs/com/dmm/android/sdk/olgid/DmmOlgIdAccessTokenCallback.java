// Stand-in for the DMM OLG ID SDK's access-token callback: the outcome of publishing the signed-in
// user's internal session.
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
