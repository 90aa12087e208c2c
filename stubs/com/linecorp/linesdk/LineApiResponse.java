// Stand-in for the LINE SDK's LineApiResponse: the data of a LINE API call, null when it failed.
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
