// Stand-in for Twitter Kit's TwitterCore: the auth config set at initialisation and the sessions.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
