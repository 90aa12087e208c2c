// Stand-in for the LINE SDK's LineApiClient (sign-in SDK, not rebuilt here): reads the session of
// its channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public class LineApiClient {
    private final LineProfile profile;
    private final LineAccessToken token;

    LineApiClient(LineProfile profile, LineAccessToken token) {
        this.profile = profile;
        this.token = token;
    }

    public LineApiResponse<LineProfile> getProfile() {
        return new LineApiResponse<>(profile);
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        return new LineApiResponse<>(token);
    }
}
