/*
 * Describes the POST that creates a payment order and reads the order id back from the answer. The
 * constructor stores eleven values, getDatas turns each into a parameter under its server name,
 * and parseContent picks the id out of the parsed content object.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.PaymentResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a payment order for the user and reads back its id.
 */
public class PaymentOrderRequest extends BaseApiRequest {
    String deviceId;
    String userId;
    String token;
    String productId;
    String orderId;
    String price;
    String currency;
    String serverId;
    String roleId;
    String roleName;
    String extra;

    public PaymentOrderRequest(String deviceId, String userId, String token, String productId, String orderId,
                               String price, String currency, String serverId, String roleId, String roleName,
                               String extra) {
        super(FetchUrl.POST, "/api/orders");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.productId = productId;
        this.orderId = orderId;
        this.price = price;
        this.currency = currency;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.extra = extra;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context ctx) {
        // All eleven parameters are added every time, in this order, even when a value is null.
        // Unlike the login requests, this one drops none of them.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("user_id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("product_id", productId));
        pairs.add(new BasicNameValuePair("order_id", orderId));
        pairs.add(new BasicNameValuePair("price", price));
        pairs.add(new BasicNameValuePair("currency", currency));
        pairs.add(new BasicNameValuePair("server_id", serverId));
        pairs.add(new BasicNameValuePair("role_id", roleId));
        pairs.add(new BasicNameValuePair("role_name", roleName));
        pairs.add(new BasicNameValuePair("extra", extra));
        return pairs;
    }

    @Override
    protected Object parseContent(Context ctx, JSONObject jContent) throws JSONException {
        // Both lookups are strict: content without an "order" object, or an order without "id",
        // throws JSONException, which parseResp turns into a network-error ApiCallException. For
        // example, {"order":{"id":"A1"}} gives orderId "A1".
        return new PaymentResponse(getString(getJSONObject(jContent, "order"), "id"));
    }
}
