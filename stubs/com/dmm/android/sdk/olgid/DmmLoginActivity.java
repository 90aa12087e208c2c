// Stand-in for the DMM OLG ID SDK's login page: signs in the device's DMM user, made from the app
// (its package name), and returns RESULT_OK; or cancels, or fails with the SDK's error result
// (238499 with error extras), when a test sets cancelNext or failNext (each used once).
package com.dmm.android.sdk.olgid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DmmLoginActivity extends Activity {
    public static boolean cancelNext;
    public static boolean failNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelNext) {
            setResult(RESULT_CANCELED);
        } else if (failNext) {
            setResult(238499, new Intent().putExtra("error_code", "500").putExtra("error_message", "login failed"));
        } else {
            DmmOlgId.signedInUser = "dmm" + Integer.toHexString(getPackageName().hashCode());
            setResult(RESULT_OK);
        }
        cancelNext = failNext = false;
        finish();
    }
}
