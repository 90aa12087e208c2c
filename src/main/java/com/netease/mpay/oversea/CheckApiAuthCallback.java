package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.isThirdPartyAuthValid (300 valid, 303 invalid).
 */
public interface CheckApiAuthCallback {
    /**
     * valid is the answer; code gives the same answer as 300 or 303.
     */
    void isAuthValid(int code, boolean valid);
}
