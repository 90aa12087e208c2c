// Stand-in for Twitter Kit's TwitterCore (sign-in SDK, not rebuilt here): the app's keys and the
// signed-in session.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private TwitterAuthConfig authConfig;

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    synchronized void setAuthConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public synchronized TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
