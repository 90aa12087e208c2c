// Stand-in for the LINE SDK's LineApiClientBuilder (sign-in SDK, not rebuilt here); it also keeps
// the signed-in session of each channel.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;

public class LineApiClientBuilder {
    private static final HashMap<String, Object[]> sessions = new HashMap<>();
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public static synchronized void signIn(String channelId, LineProfile profile, LineAccessToken token) {
        sessions.put(channelId, new Object[]{profile, token});
    }

    public LineApiClient build() {
        synchronized (LineApiClientBuilder.class) {
            Object[] session = sessions.get(channelId);
            return session == null ? new LineApiClient(null, null)
                    : new LineApiClient((LineProfile) session[0], (LineAccessToken) session[1]);
        }
    }
}
