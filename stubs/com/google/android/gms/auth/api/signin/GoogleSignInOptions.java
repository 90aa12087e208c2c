// Stand-in for Google Play services' GoogleSignInOptions: what a Google sign-in asks for (the
// server client id for an auth code, and scopes).
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, Arrays.asList("openid"));
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, Arrays.asList("games"));

    final String serverClientId;
    final ArrayList<String> scopes;

    private GoogleSignInOptions(String serverClientId, java.util.List<String> scopes) {
        this.serverClientId = serverClientId;
        this.scopes = new ArrayList<String>(scopes);
    }

    public static class Builder {
        private String serverClientId;
        private final ArrayList<String> scopes;

        public Builder(GoogleSignInOptions base) {
            serverClientId = base.serverClientId;
            scopes = new ArrayList<String>(base.scopes);
        }

        /**
         * The stub stores any id, null or empty included, without a check; Google's builder
         * rejects an empty server client id.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, scopes);
        }
    }
}
