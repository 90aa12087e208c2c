// Stand-in for Google Play Games' Games (sign-in SDK, not rebuilt here).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Api<Object> API = new Api<>("Games.API");

    public static void signOut(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut(client);
    }
}
