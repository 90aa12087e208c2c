// Stand-in for the DMM OLG ID SDK's DmmGetOlgIdProgress: the step at which getting an OLG ID stopped.
package com.dmm.android.sdk.olgid;

public enum DmmGetOlgIdProgress {
    CHECK_SESSION, CHECK_USER
}
