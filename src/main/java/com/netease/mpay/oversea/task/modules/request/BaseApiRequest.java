/*
 * Supplies what every JSON API request shares: form-encoded headers with a User-agent string, a
 * common set of query parameters, the full URL from the configured base, and the reading of the
 * server's status envelope. filterApiError decides whether a reply counts as success (null), needs
 * verification (handled by VerifyHandler), or fails with an exception. Subclasses add the body
 * fields and the content parsing.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.AppInfo;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.common.ParamFormats;
import com.netease.mpay.oversea.device.DeviceIdProvider;
import com.netease.mpay.oversea.task.LoginErrorException;
import com.netease.mpay.oversea.task.handlers.VerifyHandler;
import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseApiRequest<Response> extends Request<Response> {
    public BaseApiRequest(int method, String apiSuffix) {
        super(method, apiSuffix);
    }

    @Override
    public HashMap<String,String> createHeaders(Context context) {
        // Each call builds a new map, so headers are never shared between requests.
        HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept-Language", getLocale());
        // Anything that fails while reading device or app info falls through to the catch, where
        // the User-agent shrinks to the client name and version alone.
        try {
            String deviceModel = Build.MODEL;
            String androidOSSdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            String clientName = "NeteaseMobileGame";
            String clientVersion = "a1.21.1";
            AppInfo app = AppInfo.getInstance(context);
            String appName = app.getAppName();
            String appVersion = app.getAppVersion();
            String appInfo = new StringBuilder().append(appName).append("/").append(appVersion).toString();

            // device model is cut to at most 50 characters
            String useragent = new StringBuilder().append(appInfo)
                    .append(" ").append(clientName).append("/").append(clientVersion)
                    .append(" ").append("(").append(deviceModel.length() > 50 ? deviceModel.substring(0, 50) : deviceModel).append(";").append(androidOSSdkVersion).append(")").toString();

            headers.put("User-agent", useragent);
        } catch (Exception e) {
            String clientName = "NeteaseMobileGame";
            String clientVersion = "a1.21.1";
            String appInfo = new StringBuilder().append(clientName).append("/").append(clientVersion).toString();
            headers.put("User-agent", appInfo);
        }
        return headers;
    }

    @Override
    public ArrayList<NameValuePair> createQueryDatas(Context context, String gameId) {
        // The order of parameters is fixed here, and optional ones such as gv, time_zone and
        // app_channel are left out when empty instead of being sent blank.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("game_id", gameId));
        params.add(new BasicNameValuePair("cp", "a"));
        boolean isDebug = Config.debugMode;
        params.add(new BasicNameValuePair("debug_mode", ParamFormats.DebugModeFormatter.format(isDebug)));
        params.add(new BasicNameValuePair("cv", "1.21.1"));
        String version = AppInfo.getInstance(context).getAppVersion();
        if (!TextUtils.isEmpty(version)) {
            params.add(new BasicNameValuePair("gv", version));
        }

        String timeZone = Utils.getTimeZone();
        if (!TextUtils.isEmpty(timeZone)) {
            params.add(new BasicNameValuePair("time_zone", timeZone));
        }
        String timeOffset = Utils.getTimeOffset();
        // time_offset and lang are always sent, even if empty.
        params.add(new BasicNameValuePair("time_offset", timeOffset));
        params.add(new BasicNameValuePair("lang", LanguageUtil.getLanguage()));

        if (!TextUtils.isEmpty(Config.appChannel)) {
            params.add(new BasicNameValuePair("app_channel", Config.appChannel));
        }
        // A configured custom UUID takes the place of the provider's device id as the client
        // identifier. DeviceInitRequest uses the same rule for its uuid field.
        params.add(new BasicNameValuePair("ci", TextUtils.isEmpty(Config.customUuid) ? DeviceIdProvider.getDeviceId(context) : Config.customUuid));
        return params;
    }

    @Override
    public String getURL() {
        // apiSuffix is added directly after the configured base URL, so every suffix starts with a
        // slash, as in "/api/devices/init".
        return Config.getApiUrl() + apiSuffix;
    }

    @Override
    public String filterApiError(Activity activity, FetchUrl.FetchUrlResponse fetchResponse) throws ApiCallException {
        // This default error is what gets thrown if parsing fails before the real error is built.
        ApiError err = new ApiError();
        try {
            // A body whose top-level value is not a JSON object throws ClassCastException here and
            // is treated as a network error.
            JSONObject json = (JSONObject) new JSONTokener(new String(fetchResponse.content)).nextValue();
            ArrayList<Integer> boundAccountTypes = new ArrayList<>();
            // Each bound type must be an int. A non-numeric entry throws JSONException and the
            // whole reply is treated as a network error.
            JSONArray accountTypes = optJSONArray(json, "bound_account_types");
            if(null != accountTypes) {
                for(int i = 0; i < accountTypes.length(); i++) {
                    boundAccountTypes.add(accountTypes.getInt(i));
                }
            }
            // code is read as a string and parsed, so both 0 and "0" are accepted, while a body
            // such as {"code":"abc"} ends as a network error with the default message.
            int code = Integer.valueOf(getString(json, "code"));
            // The error keeps the mapped code, but the branches below test the raw server code.
            err = new ApiError(LoginErrorException.mapErrorCode(code), optString(json, "msg"),
                    AlertType.convert(optInt(json, "alert_type", -1)), optString(json, "help_url"),
                    optString(json, "verify_url"), boundAccountTypes);

            // Returning null tells the caller that the envelope reports success.
            if(0 == code) {
                return null;
            } else if(4000 == code) {
                // Code 4000 hands the verify URL to VerifyHandler, and its result becomes this
                // method's result.
                return new VerifyHandler(err, activity).verify(err.verifyUrl);
            } else {
                // Every other non-zero code is thrown with both the raw code and the parsed error.
                throw new LoginErrorException(code, err);
            }
        } catch (ClassCastException e) {
            // All three parse failures have the same outcome: code 10004 is set on the error, and
            // the throw below raises it as a network exception.
            err.code = ApiError.ERR_NETWORK;
        } catch (JSONException e) {
            err.code = ApiError.ERR_NETWORK;
        } catch (NumberFormatException e) {
            err.code = ApiError.ERR_NETWORK;
        }
        throw new ApiCallException.ApiNetworkException(err);
    }
}
