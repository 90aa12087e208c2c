package com.netease.mpay.oversea.task.modules.response;

/**
 * The payment order created on the server.
 */
public class PaymentResponse extends Response {
    public String orderId;

    /**
     * Only the order id is kept; no other fields of the answer.
     */
    public PaymentResponse(String orderId) {
        this.orderId = orderId;
    }
}
