package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.getThirdPartyCredentials: the channel's user id and token, or a failure
 * code (203 mismatch, 204 init or login failed).
 */
public interface SyncApiAuthCallback {
    void onSuccess(String uid, String token);

    /**
     * code is 203 or 204, as listed above.
     */
    void onFailure(int code);
}
