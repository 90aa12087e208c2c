// Stand-in for the LINE SDK's LineApiResponseCode (sign-in SDK, not rebuilt here).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR
}
