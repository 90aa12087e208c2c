// Stand-in for Twitter Kit's SessionManager (sign-in SDK, not rebuilt here).
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
