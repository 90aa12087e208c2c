// Stand-in for the LINE SDK's LineApiClientBuilder: a client for one LINE channel.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
