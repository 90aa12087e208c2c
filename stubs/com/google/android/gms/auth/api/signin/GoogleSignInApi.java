// Stand-in for Google Play services' GoogleSignInApi (sign-in SDK, not rebuilt here). The sign-in
// page is an activity result: data with the extra "account" signs that Google account in (a new
// server auth code for the client id asked for); no account means cancelled (status 12501).
// Silent sign-in answers with the account signed in last, or SIGN_IN_REQUIRED (4).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class GoogleSignInApi {
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent("com.google.android.gms.auth.SIGN_IN");
        intent.putExtra("server_client_id", options == null ? null : options.serverClientId);
        return intent;
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("account") == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("account"),
                data.getStringExtra("server_client_id") + ":" + UUID.randomUUID());
        return new GoogleSignInResult(signedIn, new Status(0));
    }

    public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedIn, new Status(signedIn == null ? 4 : 0)));
    }

    public synchronized void signOut(GoogleApiClient client) {
        signedIn = null;
    }
}
