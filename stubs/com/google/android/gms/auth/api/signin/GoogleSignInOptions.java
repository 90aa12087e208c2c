// Stand-in for Google Play services' GoogleSignInOptions (sign-in SDK, not rebuilt here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean email;

    private GoogleSignInOptions(String serverClientId, boolean email) {
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static class Builder {
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.email = options.email;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, email);
        }
    }
}
