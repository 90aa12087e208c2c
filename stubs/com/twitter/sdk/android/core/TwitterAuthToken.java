// Stand-in for Twitter Kit's TwitterAuthToken: a user's OAuth token and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    final String token;
    final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
