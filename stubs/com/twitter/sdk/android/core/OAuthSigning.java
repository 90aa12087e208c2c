// Stand-in for Twitter Kit's OAuthSigning: the OAuth Echo headers with which a server checks a
// user's credentials, signed (HMAC-SHA1) with the consumer secret and the token secret.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs anew on each call, rethrowing any signing error as TwitterException.
 */
public class OAuthSigning {
    private static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        // Unlike Twitter Kit, this base string is not percent-encoded and lacks a nonce, timestamp
        // and version.
        String base = "GET&" + VERIFY_CREDENTIALS_URL + "&oauth_consumer_key=" + authConfig.consumerKey
                + "&oauth_token=" + authToken.token;
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((authConfig.consumerSecret + "&" + authToken.secret).getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new TwitterException(e.toString());
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", "OAuth oauth_consumer_key=\"" + authConfig.consumerKey
                + "\", oauth_token=\"" + authToken.token + "\", oauth_signature_method=\"HMAC-SHA1\", oauth_signature=\""
                + signature + "\"");
        return headers;
    }
}
