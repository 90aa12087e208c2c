// Stand-in for LINE Game's LGErrorResponse (sign-in SDK, not rebuilt here).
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
