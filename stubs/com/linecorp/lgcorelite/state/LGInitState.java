// Stand-in for the LINE Game SDK's LGInitState: the outcome of initialisation.
package com.linecorp.lgcorelite.state;

public enum LGInitState {
    UNKNOWN(-1), SUCCESS(0), FAIL(1);

    private final int code;

    LGInitState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
