// Stand-in for the LINE SDK's LineApiClient: reads the profile and token of the user signed in to
// the channel on this device (see LineLoginApi); both are empty when nobody is.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public LineApiResponse<LineProfile> getProfile() {
        String userId = LineLoginApi.signedInUser(channelId);
        return new LineApiResponse<LineProfile>(userId == null ? null : new LineProfile(userId));
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        String userId = LineLoginApi.signedInUser(channelId);
        return new LineApiResponse<LineAccessToken>(userId == null ? null : new LineAccessToken(LineLoginApi.tokenOf(userId)));
    }
}
