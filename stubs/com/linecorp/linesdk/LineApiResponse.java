// Stand-in for the LINE SDK's LineApiResponse (sign-in SDK, not rebuilt here).
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R responseData;

    public LineApiResponse(R responseData) {
        this.responseData = responseData;
    }

    public R getResponseData() {
        return responseData;
    }
}
