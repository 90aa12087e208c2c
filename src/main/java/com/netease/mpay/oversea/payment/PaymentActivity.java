/*
 * Shows a progress dialog while store billing buys the order from the intent's task, then reports
 * 2000 or 2002 to the task's payment callback and closes. A paid purchase is uploaded with its
 * receipt only when the stored login for the task's key is logged in.
 */
package com.netease.mpay.oversea.payment;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.stub.StoreBilling;
import com.netease.mpay.oversea.task.DataUploadTask;
import com.netease.mpay.oversea.task.handlers.LoginTasks;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.HashMap;

/**
 * The payment screen: pays the order through the store's billing and tells the game 2000 when it
 * was paid, 2002 when not. A paid order's receipt is queued and uploaded for the logged-in user, as
 * setReceiptInfo does.
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LoginTasks.PaymentTask task = (LoginTasks.PaymentTask) getIntent().getSerializableExtra("data");
        // Without a task in the "data" extra there is nothing to pay, so the screen closes and no
        // callback is called.
        if (task == null) {
            finish();
            return;
        }
        final LoadingDialog progress = LoadingDialog.create(this, false);
        progress.showProgress();
        StoreBilling.purchase(task.orderId, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean paid, HashMap<String, String> receipt) {
                progress.dismissProgress();
                // The login is read when the result arrives, not at start, so a logout during
                // payment skips the upload.
                LoginInfo loginInfo = new AccountManager(PaymentActivity.this, task.loginKey).getLoginStore().getLoginInfo();
                if (paid && loginInfo != null && loginInfo.isLoggedIn()) {
                    new DataUploadTask(PaymentActivity.this, task.loginKey, loginInfo, task.orderId, receipt).submit();
                }
                PaymentCallback callback = task.getPaymentCallback();
                if (callback != null) {
                    // The game gets the result even when no upload took place.
                    callback.onPaymentFinish(paid ? 2000 : 2002);
                }
                finish();
            }
        });
    }
}
