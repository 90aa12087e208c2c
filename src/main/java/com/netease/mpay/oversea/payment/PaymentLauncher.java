package com.netease.mpay.oversea.payment;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.task.handlers.LoginTasks;

/**
 * Starts the payment screen for an order; the screen reports to the task's callback.
 */
public class PaymentLauncher {
    public static void launch(Activity activity, LoginTasks.PaymentTask task) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        // PaymentActivity reads the task from the "data" extra, so the task must stay
        // serializable.
        intent.putExtra("data", task);
        // The result comes back to the activity's onActivityResult with request code 24.
        activity.startActivityForResult(intent, 24);
    }
}
