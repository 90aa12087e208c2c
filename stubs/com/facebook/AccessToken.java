// Stand-in for the Facebook SDK's AccessToken: the signed-in Facebook user's token, kept as the
// current one until LoginManager.logOut.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
