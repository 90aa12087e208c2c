package com.netease.mpay.oversea;

import android.text.TextUtils;

/**
 * What the game asks to buy; pay refuses a request without product or order id.
 */
public class PaymentRequest {
    public String productId;
    public String orderId;
    public String price;
    public String currency;
    public String serverId;
    public String roleId;
    public String roleName;
    public String extra;

    /**
     * Only product and order id are checked; price and the other fields may be empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(orderId);
    }
}
