package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.pay: 2000 paid, 2001 invalid or failed, 2002 not paid, 2003 not started,
 * 2004 not logged in.
 */
public interface PaymentCallback {
    /**
     * code is one of 2000 to 2004 listed above; only 2000 means paid.
     */
    void onPaymentFinish(int code);
}
