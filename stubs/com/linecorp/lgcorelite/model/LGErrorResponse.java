// Stand-in for the LINE Game SDK's LGErrorResponse: the error code of a failed call.
package com.linecorp.lgcorelite.model;

public class LGErrorResponse {
    private final int code;

    public LGErrorResponse(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
