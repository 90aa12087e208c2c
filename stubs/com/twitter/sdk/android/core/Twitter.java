// Stand-in for Twitter Kit's Twitter entry point (sign-in SDK, not rebuilt here).
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.getInstance().setAuthConfig(config.authConfig);
    }
}
