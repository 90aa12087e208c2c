// Stand-in for Amazon's sign-in page: signs in the device's Amazon user, made from the app (its
// package name), for the scopes asked and returns its access token; or cancels or fails when a
// test sets cancelNext or failNext (each used once).
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class AuthorizeActivity extends Activity {
    public static boolean cancelNext;
    public static boolean failNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelNext) {
            setResult(RESULT_CANCELED);
        } else if (failNext) {
            setResult(RESULT_OK, new Intent().putExtra("error", "authorization failed"));
        } else {
            String userId = "amzn1.account." + Integer.toHexString(getPackageName().hashCode());
            setResult(RESULT_OK, new Intent().putExtra("user_id", userId).putExtra("access_token",
                    "Atza|" + userId + "|" + TextUtils.join(",", getIntent().getStringArrayExtra("scopes"))));
        }
        cancelNext = failNext = false;
        finish();
    }
}
