// Stand-in for the LINE SDK's LineApiResponseCode: how a LINE call ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
