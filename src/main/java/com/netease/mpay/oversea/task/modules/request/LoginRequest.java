/*
 * Serves as the base for login requests. A subclass sends its POST body, and this class turns the
 * reply's user object into ProviderInfo. The same parsing is also reachable from a raw JSON string
 * through parseLoginResponse, which returns null for empty or malformed input instead of throwing.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.ProviderInfo;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for login requests; every login endpoint is called with a POST.
 */
public abstract class LoginRequest extends BaseApiRequest {
    protected LoginRequest(String apiSuffix) {
        super(FetchUrl.POST, apiSuffix);
    }

    public static ProviderInfo parseLoginResponse(String content) {
        // An empty or null string returns null without any parse attempt.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(content);
            return parseLoginFromJson(json);
        } catch (JSONException e) {
            Logging.logStackTrace(e);
            return null;
        }
    }

    private static ProviderInfo parseLoginFromJson(JSONObject root) throws JSONException {
        // user is required here, so a reply without it throws JSONException.
        JSONObject user = getJSONObject(root, "user");
        ArrayList<LoginType> boundTypes = new ArrayList<>();
        JSONArray boundTypeArray = optJSONArray(user, "bound_account_types");
        if(null != boundTypeArray) {
            for(int i = 0; i < boundTypeArray.length(); i++) {
                // Each numeric type is converted with LoginType.fromValue, and a non-numeric entry
                // aborts the parse.
                boundTypes.add(LoginType.fromValue(boundTypeArray.getInt(i)));
            }
        }
        JSONObject boundAccountsObj = optJSONObject(user, "bound_account_ids");
        String boundAccounts = null;
        if(null != boundAccountsObj) {
            // The bound account ids are kept as raw JSON text, not parsed.
            boundAccounts = boundAccountsObj.toString();
        }

        // confirm_message is read from the root object, not from user, and becomes an empty string
        // when absent.
        String serviceToken = root.optString("confirm_message");
        // Any non-zero notify_guest_bind sets this flag, and a missing value leaves it false.
        boolean isStashUpgrade = user.optInt("notify_guest_bind", 0) != 0;
        String username = optString(user, "id");
        String account = optString(user, "account");
        String sessId = optString(user, "login_token");
        String originToken = optString(user, "token");
        return new ProviderInfo(username, account, sessId, originToken, serviceToken,
                boundAccounts, isStashUpgrade, boundTypes);
    }

    /**
     * Subclasses can override this hook to change how the reply content is parsed. By default it
     * uses the same parsing as parseLoginResponse.
     */
    protected ProviderInfo parseResult(Context context, JSONObject json) throws JSONException {
        return parseLoginFromJson(json);
    }

    @Override
    protected Object parseContent(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }
}
