// Stand-in for Google Play services' GoogleSignInAccount: the signed-in Google user.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
