package com.netease.mpay.oversea.payment;

import android.app.Activity;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.task.handlers.LoginTasks;

/**
 * Starts the payment of an order. This build has no payment page yet, so an order cannot be paid
 * and is reported as not paid (2001).
 */
public class PaymentLauncher {
    public static void launch(Activity activity, LoginTasks.PaymentTask task) {
        PaymentCallback callback = task.getPaymentCallback();
        if (callback != null) {
            callback.onPaymentFinish(2001);
        }
    }
}
