// Stand-in for the Facebook SDK's AccessToken (sign-in SDK, not rebuilt here): the token of the
// user the stand-in LoginManager signed in.
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Collection<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public Collection<String> getPermissions() {
        return permissions;
    }
}
