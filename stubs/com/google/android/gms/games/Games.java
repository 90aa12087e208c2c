// Stand-in for Google Play Games services' Games: the Games API and its sign-out, which also
// signs the Google user out.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Api<Void> API = new Api<Void>("Games.API");

    public static void signOut(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut(client);
    }
}
