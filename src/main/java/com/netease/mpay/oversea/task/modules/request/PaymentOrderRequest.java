package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.response.PaymentResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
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
    int channel;
    String productId;
    String productName;
    String currency;
    String price;
    int quantity;
    float amount;
    JSONObject extraParams;

    public PaymentOrderRequest(String deviceId, String userId, String token, int channel, String productId,
                               String productName, String currency, String price, int quantity, float amount,
                               JSONObject extraParams) {
        super(1, "/api/orders");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.channel = channel;
        this.productId = productId;
        this.productName = productName;
        this.currency = currency;
        this.price = price;
        this.quantity = quantity;
        this.amount = amount;
        this.extraParams = extraParams;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context ctx) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("device_id", deviceId));
        pairs.add(new BasicNameValuePair("user_id", userId));
        pairs.add(new BasicNameValuePair("token", token));
        pairs.add(new BasicNameValuePair("channel", channel + ""));
        pairs.add(new BasicNameValuePair("product_id", productId));
        pairs.add(new BasicNameValuePair("product_name", productName));
        pairs.add(new BasicNameValuePair("currency", currency));
        pairs.add(new BasicNameValuePair("price", price));
        pairs.add(new BasicNameValuePair("quantity", quantity + ""));
        pairs.add(new BasicNameValuePair("amount", amount + ""));
        if (extraParams != null) {
            pairs.add(new BasicNameValuePair("extra", extraParams.toString()));
        }
        return pairs;
    }

    @Override
    protected Object parseContent(Context ctx, JSONObject jContent) throws JSONException {
        return new PaymentResponse(getString(getJSONObject(jContent, "order"), "id"));
    }
}
