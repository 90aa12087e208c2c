// Stand-in for Twitter Kit's Twitter: initialisation with the app's auth config.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.getInstance().authConfig = config.authConfig;
    }
}
