// Stand-in for Twitter Kit's OAuthSigning (sign-in SDK, not rebuilt here): OAuth 1.0a echo headers
// for verify_credentials, signed with HMAC-SHA1 from the app's and the user's keys.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    private static final String VERIFY_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
    private final TwitterAuthConfig config;
    private final TwitterAuthToken token;

    public OAuthSigning(TwitterAuthConfig config, TwitterAuthToken token) {
        this.config = config;
        this.token = token;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("oauth_consumer_key", config.consumerKey);
        params.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("oauth_token", token.token);
        params.put("oauth_version", "1.0");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        String base = "GET&" + enc(VERIFY_URL) + "&" + enc(query.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(config.consumerSecret) + "&" + enc(token.secret)).getBytes("UTF-8"), "HmacSHA1"));
            params.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : params.entrySet()) {
            header.append(header.length() == 6 ? "" : ", ").append(enc(e.getKey())).append("=\"").append(enc(e.getValue())).append('"');
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_URL);
        headers.put("X-Verify-Credentials-Authorization", header.toString());
        return headers;
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
