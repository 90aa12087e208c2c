/*
 * Base of every server call: a subclass supplies the URL, headers, query and body parameters and
 * the parsing of the answer. createDatas wraps the subclass's getDatas. parseResp first lets
 * filterApiError check the raw answer, then parses the returned replacement text or else the raw
 * bytes as one JSON object, and passes it to parseContent. The static helpers read fields either
 * strictly, throwing on a missing key, or leniently, returning a fallback.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One server call: method (0 GET, 1 POST), URL, headers and parameters, and the parsing of its
 * answer. The opt* helpers accept a null object.
 */
public abstract class Request<Response> {
    private int method;
    protected String apiSuffix;

    public Request(int method, String apiSuffix) {
        this.method = method;
        this.apiSuffix = apiSuffix;
    }

    public int getMethod() {
        return method;
    }

    public abstract String getURL();

    public abstract HashMap<String, String> createHeaders(Context context);

    public abstract ArrayList<NameValuePair> createQueryDatas(Context context, String gameId);

    /**
     * Copies the subclass's pairs into a fresh list, so a null from getDatas yields an empty list
     * instead of null.
     */
    public ArrayList<NameValuePair> createDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> own = getDatas(context);
        if (own != null) {
            datas.addAll(own);
        }
        return datas;
    }

    protected abstract ArrayList<NameValuePair> getDatas(Context context);

    /**
     * Default for calls whose answer carries nothing to read; parseResp then returns null.
     */
    protected Object parseContent(Context context, JSONObject json) throws JSONException {
        return null;
    }

    /**
     * Returns null when the answer itself is the content, or the content that replaces it.
     */
    public abstract String filterApiError(Activity activity, FetchUrl.FetchUrlResponse fetchResponse) throws ApiCallException;

    @SuppressWarnings("unchecked")
    public Response parseResp(Activity activity, FetchUrl.FetchUrlResponse fetchResponse) throws ApiCallException {
        String content = filterApiError(activity, fetchResponse);
        try {
            // new String(bytes) decodes with the platform's default charset. The top-level value
            // must be an object: an answer such as "[1]" parses but fails the cast, and empty or
            // broken text throws JSONException. Both cases become a network error.
            JSONObject json = (JSONObject) new JSONTokener(content != null ? content : new String(fetchResponse.content)).nextValue();
            return (Response) parseContent(activity, json);
        } catch (ClassCastException e) {
            throw new ApiCallException.ApiNetworkException(new ApiError(ApiError.ERR_NETWORK, null));
        } catch (JSONException e) {
            throw new ApiCallException.ApiNetworkException(new ApiError(ApiError.ERR_NETWORK, null));
        }
    }

    /**
     * Gives a BCP 47 tag of the device's default locale, for example "en-US".
     */
    protected String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    protected static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    protected static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    /**
     * isNull is true for a missing key as well as for a JSON null, so both give null here rather
     * than a string.
     */
    protected static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    /**
     * optInt also falls back when the value cannot be read as a number.
     */
    protected static int optInt(JSONObject json, String key, int fallback) {
        return json == null ? fallback : json.optInt(key, fallback);
    }

    protected static boolean optBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    protected static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        return json == null ? fallback : json.optBoolean(key, fallback);
    }

    protected static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    protected static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
