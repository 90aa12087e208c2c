// Stand-in for the DMM OLG ID SDK's DmmGetOlgIdCallback: the outcome of getting the user's OLG ID.
package com.dmm.android.sdk.olgid;

public interface DmmGetOlgIdCallback {
    void onSuccess(DmmOlgId olgId, DmmOlgIdResult result);

    void onFailure(DmmOlgId olgId, DmmGetOlgIdProgress progress, DmmOlgIdResult result);

    void onCancel(DmmOlgId olgId);
}
