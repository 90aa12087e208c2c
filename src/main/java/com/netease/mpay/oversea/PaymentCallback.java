package com.netease.mpay.oversea;

/**
 * Answer of MpayOverseaApi.pay: 2001 invalid or failed, 2003 not started, 2004 not logged in.
 */
public interface PaymentCallback {
    void onPaymentFinish(int code);
}
