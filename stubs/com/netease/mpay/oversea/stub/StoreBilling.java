/*
 * Stand-in for the app store's billing service (not rebuilt here): it takes an order and answers
 * on the main thread whether it was paid. It answers unpaid unless a test has called payNext(),
 * which makes the next purchase paid; a paid purchase comes with its receipt, a purchase token
 * issued here and the purchase time.
 */
package com.netease.mpay.oversea.stub;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class StoreBilling {
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, HashMap<String, String> receipt);
    }

    private static boolean payNext;

    /** The next purchase is paid (a test's own call). */
    public static synchronized void payNext() {
        payNext = true;
    }

    public static void purchase(final String orderId, final PurchaseListener listener) {
        final boolean paid;
        synchronized (StoreBilling.class) {
            paid = payNext;
            payNext = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> receipt = null;
                if (paid) {
                    receipt = new HashMap<>();
                    receipt.put("purchase_token", UUID.nameUUIDFromBytes(orderId.getBytes()) + "-" + System.nanoTime());
                    receipt.put("purchase_time", String.valueOf(System.currentTimeMillis()));
                }
                listener.onPurchaseResult(paid, receipt);
            }
        });
    }
}
