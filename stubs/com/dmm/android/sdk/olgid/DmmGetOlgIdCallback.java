// Stand-in for the DMM OLG ID SDK's DmmGetOlgIdCallback (sign-in SDK, not rebuilt here).
package com.dmm.android.sdk.olgid;

public interface DmmGetOlgIdCallback {
    void onSuccess(DmmOlgId olgId, DmmOlgIdResult result);

    void onFailure(DmmOlgId olgId, DmmGetOlgIdProgress progress, DmmOlgIdResult result);

    void onCancel(DmmOlgId olgId);
}
