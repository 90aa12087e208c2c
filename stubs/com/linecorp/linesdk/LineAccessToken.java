// Stand-in for the LINE SDK's LineAccessToken: a LINE user's access token.
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String accessToken;

    public LineAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
