/*
 * Creates a payment order on the server. At construction it records the device id, the user's id
 * and token taken from the given login, and the product, price, currency, server, role and extra
 * fields. The task always shows a loading dialog. When it runs, it sends these values in one order
 * request and returns the server's payment response. The session is not consulted for any of these
 * values.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.PaymentOrderRequest;
import com.netease.mpay.oversea.task.modules.response.PaymentResponse;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class PaymentOrderTask extends SessionTask<PaymentResponse> {
    String deviceId;
    String userId;
    String userToken;
    String productId;
    String orderId;
    String currency;
    String price;
    String serverId;
    String roleId;
    String roleName;
    String extra;

    public PaymentOrderTask(Activity activity, String gameId, String deviceId, LoginInfo loginInfo,
                            String productId, String orderId, String price, String currency, String serverId, String roleId, String roleName, String extra,
                            final ServerApiCallback listener) {
        // No user is bound, so a not-logged-in error during the order leaves the stored login
        // untouched.
        super(activity, gameId, null, listener);
        setProgress(LoadingDialog.create(activity, false));

        this.deviceId = deviceId;
        // loginInfo must be non-null. The id and token are read once here, so later changes to the
        // stored login do not affect this order.
        this.userId = loginInfo.userId;
        this.userToken = loginInfo.token;
        this.productId = productId;
        this.orderId = orderId;
        this.currency = currency;
        this.price = price;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.extra = extra;
    }

    protected PaymentResponse fetchOrder(AccountSession session) throws ApiCallException {
        // The device id comes from the constructor, not from the session, although the base class
        // still ensures a device id exists before runTask is called.
        PaymentOrderRequest orderRequest = new PaymentOrderRequest(deviceId, userId, userToken,
                productId, orderId, price, currency, serverId, roleId, roleName, extra);

        ServerApi<PaymentResponse> api = new ServerApi<PaymentResponse>(mActivity, mGameId);
        return api.fetch(orderRequest);
    }

    @Override
    protected PaymentResponse runTask(AccountSession session) throws ApiCallException {
        return fetchOrder(session);
    }
}
