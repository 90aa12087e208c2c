package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.PaymentOrderRequest;
import com.netease.mpay.oversea.task.modules.response.PaymentResponse;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * Session task that creates a payment order on the server for one product purchase.
 */
public class PaymentOrderTask extends SessionTask<PaymentResponse> {
    String token;
    String userId;
    int channel;
    String userToken;
    String productId;
    String productName;
    String currency;
    String price;
    int quantity;
    float amount;
    JSONObject extraParams;

    public PaymentOrderTask(Activity activity, String gameId, String token, LoginInfo loginInfo,
                            int channel, String productId, String productName, String currency, String price, int quantity, float amount, JSONObject extraParams,
                            final ServerApiCallback listener) {
        super(activity, gameId, null, listener);
        // Order creation always shows a blocking loading dialog.
        setProgress(LoadingDialog.create(activity, false));

        this.token = token;
        // userId and userToken are read from loginInfo here, so loginInfo must be non-null when
        // the task is built.
        this.userId = loginInfo.userId;
        this.channel = channel;
        this.userToken = loginInfo.token;
        this.productId = productId;
        this.productName = productName;
        this.currency = currency;
        this.price = price;
        this.quantity = quantity;
        this.amount = amount;
        this.extraParams = extraParams;
    }

    /**
     * The session is not used; the order relies only on the fields captured at construction.
     */
    protected PaymentResponse fetchOrder(AccountSession session) throws ApiCallException {
        PaymentOrderRequest orderRequest = new PaymentOrderRequest(token, userId, userToken,
                channel, productId, productName, currency, price, quantity, amount, extraParams);

        ServerApi<PaymentResponse> api = new ServerApi<PaymentResponse>(mActivity, mGameId);
        return api.fetch(orderRequest);
    }

    @Override
    protected PaymentResponse runTask(AccountSession session) throws ApiCallException {
        return fetchOrder(session);
    }
}
