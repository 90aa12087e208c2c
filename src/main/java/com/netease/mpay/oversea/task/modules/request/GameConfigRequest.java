/*
 * Reads the game configuration into a ChannelResponse: debug and verify flags, UI texts,
 * per-login-type settings, a server domain list with its expiry and version, and two whitelists.
 * Every section is optional, and a missing section keeps the ChannelResponse defaults. Each login
 * type found under account_type is merged into its channel entry by parseAccountConfig, which uses
 * the stored activity to check whether that type is enabled for the current language.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.LanguageUtil;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.ChannelResponse;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches game configuration with a GET and no body fields.
 */
public class GameConfigRequest extends BaseApiRequest {
    public GameConfigRequest(Activity activity) {
        super(FetchUrl.GET, "/api/games/config");
        // The activity is kept only for the language check in parseAccountConfig.
        this.activity = activity;
    }

    protected ChannelResponse parseGameConfig(Context context, JSONObject json) throws JSONException {
        // When game_config is missing, every derived section below is null, and only the flag
        // fields are set.
        JSONObject gameConfigObj = json.optJSONObject("game_config");
        JSONObject textObj = gameConfigObj != null ? gameConfigObj.optJSONObject("text") : null;
        JSONObject channelObj = gameConfigObj != null ? gameConfigObj.optJSONObject("account_type") : null;
        JSONObject addressListObj = gameConfigObj != null ? gameConfigObj.optJSONObject("server_list") : null;
        JSONArray jsBridgeWhitelistArray = gameConfigObj != null ? gameConfigObj.optJSONArray("jsbridge_whitelist") : null;
        JSONArray schemeWhitelistArray = gameConfigObj != null ? gameConfigObj.optJSONArray("urlscheme_whitelist") : null;
        final ChannelResponse channelResp = new ChannelResponse();
        channelResp.debugMode = optBoolean(gameConfigObj, "debug_mode");
        // verify_status defaults to true and api_logout to false when absent.
        channelResp.verifyStatus = optBoolean(gameConfigObj, "verify_status", true);
        channelResp.apiLogout = optBoolean(gameConfigObj, "api_logout", false);
        // This parser never sets enabledFlag to true.
        channelResp.enabledFlag = false;
        if (textObj != null) {
            // All three texts are set together, and only when the text object exists.
            channelResp.texts = new ChannelResponse.Texts(optString(textObj, "bind_user_description"),
                    optString(textObj, "switch_account_description"), optString(textObj, "load_user_confirm"));
        }

        if (channelObj != null) {
            // Each key is looked up separately, so a missing provider is skipped and existing
            // entries stay untouched.
            parseAccountConfig(channelResp, channelObj.optJSONObject("google"), LoginType.GOOGLE);
            parseAccountConfig(channelResp, channelObj.optJSONObject("facebook"), LoginType.FACEBOOK);
            parseAccountConfig(channelResp, channelObj.optJSONObject("twitter"), LoginType.TWITTER);
            parseAccountConfig(channelResp, channelObj.optJSONObject("line"), LoginType.LINE);
            parseAccountConfig(channelResp, channelObj.optJSONObject("line_v1"), LoginType.LINE_GAME);
            parseAccountConfig(channelResp, channelObj.optJSONObject("steam"), LoginType.STEAM);
            parseAccountConfig(channelResp, channelObj.optJSONObject("psn"), LoginType.PSN);
            parseAccountConfig(channelResp, channelObj.optJSONObject("dmm"), LoginType.DMM);
            parseAccountConfig(channelResp, channelObj.optJSONObject("amazon"), LoginType.AMAZON);
            JSONObject unbindAccountObj = channelObj.optJSONObject("unbind_account");
            if (unbindAccountObj != null) {
                // unbind_account sets authorized from its own enable flag, which defaults to
                // false, and it is not stored as a channel.
                channelResp.authorized = unbindAccountObj.optBoolean("enable", false);
            }
            // The migrate_code settings are filed under LoginType.INHERIT.
            parseAccountConfig(channelResp, channelObj.optJSONObject("migrate_code"), LoginType.INHERIT);
        }

        if (addressListObj != null) {
            // A missing expire reads as 0 and a missing version as an empty string.
            long expire = addressListObj.optLong("expire");
            channelResp.serverList.expire = expire;
            String version = addressListObj.optString("version");
            channelResp.serverList.version = version;
            JSONArray addressListArray = addressListObj.optJSONArray("domains");
            if (addressListArray != null) {
                int length = addressListArray.length();
                for (int i = 0; i < length; i++) {
                    String url = addressListArray.optString(i);
                    // Empty or non-string domain entries are dropped, so the list holds only
                    // non-empty values.
                    if (!TextUtils.isEmpty(url)) {
                        channelResp.serverList.domains.add(url);
                    }
                }
            }
        }

        if (jsBridgeWhitelistArray != null) {
            int length = jsBridgeWhitelistArray.length();
            for (int i = 0; i < length; i++) {
                String value = jsBridgeWhitelistArray.optString(i);
                // Empty whitelist entries are skipped.
                if (!TextUtils.isEmpty(value)) {
                    channelResp.jsBridgeWhitelist.add(value);
                }
            }
        }

        if (schemeWhitelistArray != null) {
            int length = schemeWhitelistArray.length();
            for (int i = 0; i < length; i++) {
                String value = schemeWhitelistArray.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    channelResp.schemeWhitelist.add(value);
                }
            }
            // The scheme whitelist is logged only when the array exists.
            Logging.log("scheme whitelist:" + channelResp.schemeWhitelist.toString());
        }
        return channelResp;
    }

    private void parseAccountConfig(final ChannelResponse channelResp, JSONObject accountInfoObj, LoginType channel) {
        if (accountInfoObj != null) {
            // An entry already in the response is updated in place, and otherwise a new entry is
            // made.
            ChannelResponse.ChannelEntry config = channelResp.getChannel(channel);
            if (config == null) {
                config = new ChannelResponse.ChannelEntry(true);
            }

            // A missing url or api_type is passed on as null.
            String webUrl = accountInfoObj.optString("url", null);
            config.setId(webUrl);
            String style = accountInfoObj.optString("api_type", null);
            config.setMode(style);

            // A channel is enabled only if the server does not disable it (enable defaults to
            // true) and the language rules allow this type with its api_type.
            boolean enable = accountInfoObj.optBoolean("enable", true) &&
                    LanguageUtil.isLoginTypeEnabled(activity, channel, style);
            config.setEnabled(enable);
            // Style is set only when an icon object exists, and each of its five fields may be
            // null.
            JSONObject styleObj = accountInfoObj.optJSONObject("icon");
            if (styleObj != null) {
                final ChannelResponse.StyleConfig styleConfig = new ChannelResponse.StyleConfig(
                        styleObj.optString("background", null),
                        styleObj.optString("color", null),
                        styleObj.optString("text", null),
                        styleObj.optString("bind_text", null),
                        styleObj.optString("small", null));

                config.setStyle(styleConfig);
            }

            JSONArray permissionsArray = accountInfoObj.optJSONArray("permissions");
            if (permissionsArray != null) {
                int length = permissionsArray.length();
                for (int i = 0; i < length; i++) {
                    String value = permissionsArray.optString(i);
                    if (!TextUtils.isEmpty(value)) {
                        // Each non-empty permission string is added as a tag on the entry.
                        config.addTag(value);
                    }
                }
            }

            // Writing the entry back covers the case of a newly created entry.
            channelResp.putChannel(channel, config);
        }
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        // The body is empty because this request is a GET and sends only the shared query
        // parameters.
        return new ArrayList<NameValuePair>();
    }

    @Override
    protected Object parseContent(Context context, JSONObject json) throws JSONException {
        return parseGameConfig(context, json);
    }

    private Activity activity;
}
