// Stand-in for Google Play services' sign-in API (Auth.GoogleSignInApi). The device's Google user
// is made from the app's server client id; the sign-in page (SignInActivity) signs it in, and a
// silent sign-in finds it until signOut. Status codes: 0 success, 4 sign-in required, 8 failed,
// 16 cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(client.getContext(), SignInActivity.class);
        intent.putExtra("server_client_id", options.serverClientId);
        intent.putStringArrayListExtra("scopes", options.scopes);
        return intent;
    }

    /**
     * The result is always ready here, while Play services may leave it pending when no sign-in is
     * cached.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<GoogleSignInResult>(signedIn != null
                ? new GoogleSignInResult(signedIn, new Status(0))
                : new GoogleSignInResult(null, new Status(4)));
    }

    public void signOut(GoogleApiClient client) {
        signedIn = null;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getIntExtra("status", 8) != 0) {
            return new GoogleSignInResult(null, new Status(data == null ? 8 : data.getIntExtra("status", 8)));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("server_auth_code")), new Status(0));
    }
}
