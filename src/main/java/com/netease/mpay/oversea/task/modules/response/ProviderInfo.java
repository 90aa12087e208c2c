/*
 * Carries one login provider's name, app and client identifiers, secret, icon URL, notice, enabled
 * flag and platform list. platform is not a constructor argument and starts as LoginType.UNKNOWN.
 */
package com.netease.mpay.oversea.task.modules.response;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;

public class ProviderInfo extends Response {
    public String name;
    public String appId;
    public String clientId;
    public String secret;
    public String iconUrl;
    public String notice;
    public LoginType platform;
    public ArrayList<LoginType> platforms;
    public boolean enabled;

    public ProviderInfo(String name, String appId, String clientId,
                        String secret, String iconUrl, String noticeUrl,
                        boolean isEnabled, ArrayList<LoginType> platforms) {
        this.platform = LoginType.UNKNOWN;
        this.enabled = false;
        this.name = name;
        this.appId = appId;
        this.clientId = clientId;
        this.secret = secret;
        this.platforms = platforms;
        // The noticeUrl argument is stored in the field named notice.
        this.notice = noticeUrl;
        this.enabled = isEnabled;
        this.iconUrl = iconUrl;
    }
}
