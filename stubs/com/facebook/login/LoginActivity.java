// Stand-in for the Facebook SDK's login page: signs in the app's Facebook user, made from the app
// id (the package name here) with the permissions asked; or cancels or fails when a test sets
// cancelNext or failNext (each used once).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class LoginActivity extends Activity {
    public static boolean cancelNext;
    public static boolean failNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (cancelNext) {
            setResult(RESULT_CANCELED);
        } else if (failNext) {
            data.putExtra("error", "login failed");
            setResult(RESULT_OK, data);
        } else {
            String userId = "fb" + Integer.toHexString(getPackageName().hashCode());
            data.putExtra("user_id", userId);
            data.putExtra("token", "fbtoken-" + userId + ":" + TextUtils.join(",", getIntent().getStringArrayListExtra("permissions")));
            setResult(RESULT_OK, data);
        }
        cancelNext = failNext = false;
        finish();
    }
}
