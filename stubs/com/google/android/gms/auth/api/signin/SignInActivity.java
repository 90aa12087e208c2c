// Stand-in for Google Play services' sign-in page: signs in the device's Google user, made from
// the server client id, and returns it; or returns a cancel (status 16) or a failure (status 8)
// when a test sets cancelNext or failNext (each used once).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    public static boolean cancelNext;
    public static boolean failNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (cancelNext || failNext) {
            data.putExtra("status", cancelNext ? 16 : 8);
            setResult(cancelNext ? RESULT_CANCELED : RESULT_OK, data);
            cancelNext = failNext = false;
        } else {
            String clientId = getIntent().getStringExtra("server_client_id");
            String id = "g" + Integer.toHexString(String.valueOf(clientId).hashCode());
            // an auth code is only issued to an app that asked for one with its server client id
            GoogleSignInApi.signedIn = new GoogleSignInAccount(id, clientId == null ? null : "gcode-" + id);
            data.putExtra("status", 0);
            data.putExtra("id", id);
            data.putExtra("server_auth_code", GoogleSignInApi.signedIn.getServerAuthCode());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
