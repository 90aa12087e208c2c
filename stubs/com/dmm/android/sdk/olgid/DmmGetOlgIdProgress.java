// Stand-in for the DMM OLG ID SDK's DmmGetOlgIdProgress (sign-in SDK, not rebuilt here).
package com.dmm.android.sdk.olgid;

public enum DmmGetOlgIdProgress {
    CHECK_USER, GET_OLG_ID
}
