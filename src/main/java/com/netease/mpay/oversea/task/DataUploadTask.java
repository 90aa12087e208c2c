/*
 * Queues a receipt in the `ReceiptStore` and uploads every queued receipt as one JSON array.
 * `submit()` is the entry point: it stores the new receipt, loads the pending list and executes
 * the task only if that list is non-empty. `runTask` then goes to `upload`, which serializes the
 * list into an `UploadLogRequest`. `onPostPerform` installs its own callback, which deletes the
 * sent items from the store on success or on code 1001. The constructor sets the quiet flag and
 * the user and device logout ignore flags.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.AccountItem;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.storage.ReceiptStore;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UploadLogRequest;
import com.netease.mpay.oversea.task.modules.response.StringResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class DataUploadTask extends SessionTask {
    /**
     * Filled by `submit()` just before `execute()`; both `upload` and the post-perform callback
     * read it.
     */
    private ArrayList<AccountItem> pendingItems;

    private ReceiptStore store;
    private HashMap<String, String> extras;
    private LoginInfo account;

    public DataUploadTask(Activity activity, String gameId, LoginInfo account, String orderId, HashMap<String, String> extras) {
        // No callback is passed here, and the callback handed to `onPostPerform` is replaced, so
        // callers get only `submit()`'s return value.
        super(activity, gameId, account != null ? account.userId : null, null);
        // Extras are kept only when an order id is present, since each stored entry is tagged with
        // it under "order_id".
        this.extras = extras == null || TextUtils.isEmpty(orderId) ? null : extras;
        if (null != this.extras) {
            // This writes into the caller's own map, since `extras` keeps the reference that was
            // passed in.
            this.extras.put("order_id", orderId);
        }
        store = new AccountManager(mActivity, mGameId).getReceiptStore();
        this.account = account;
        super.setQuiet();
        super.setIgnoreUserLogout();
        super.setIgnoreDeviceLogout();
    }

    protected StringResponse upload(AccountSession session) throws ApiCallException {
        if (null == account) {
            LoginErrorException.throwLoginExpired(mActivity);
        }
        StringBuilder artIds = new StringBuilder("");
        JSONArray ids = new JSONArray();
        // Entries that fail to serialize are left out of the batch and stay queued.
        for (int i = 0; i < pendingItems.size(); i++) {
            try {
                ids.put(i, pendingItems.get(i).toJson());
            } catch (JSONException ex){
                // Decrementing `i` lets the next item reuse the freed index, which keeps the array
                // dense. For items A, B and C where B fails: A goes to 0, B is dropped and `i`
                // returns to 1, and C goes to 1.
                pendingItems.remove(i--);
            }
        }
        artIds.append(ids.toString());
        ServerApi<StringResponse> api = new ServerApi<>(mActivity, mGameId);
        // The whole batch travels as a single JSON array string.
        return api.fetch(new UploadLogRequest(session.getAccount().deviceId, account.userId,
                account.token, artIds.toString()));
    }

    @Override
    protected Object runTask(AccountSession session) throws ApiCallException {
        return upload(session);
    }

    public Boolean submit() {
        boolean ok = false;
        if (null != extras) {
            // `ok` reports only whether the new receipt was stored; it is false when there are no
            // extras, even if an upload still starts.
            ok = store.addReceipt(extras);
        }

        // The batch is whatever the store returns, not just the receipt added above.
        pendingItems = store.getReceipts();
        if (!pendingItems.isEmpty()) {
            this.execute();
        }
        return ok;
    }

    @Override
    protected void onPostPerform(DataStructure.StInfo stInfo, ServerApiCallback callback) {
        // Uses this callback in place of the `callback` argument.
        super.onPostPerform(stInfo, new ServerApiCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse result) {
                handleUploadSuccess(result);
            }

            @Override
            public void onFailure(int code, ApiError error) {
                // Code 1001 also drops the batch from the store; other failure codes leave it
                // queued for a later `submit()`.
                if (1001 == code) {
                    store.removeReceipts(pendingItems);
                }
            }
            public void handleUploadSuccess(StringResponse result) {
                if(pendingItems!=null) {
                    store.removeReceipts(pendingItems);
                }
            }

        });
    }
}
