/*
 * Builds URL-encoded form text from request parameters, which FetchUrl uses for both query strings
 * and POST bodies.
 */
package com.netease.mpay.oversea.task.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetUtils {
    /**
     * Encodes the pairs as "k=v&k2=v2" in UTF-8; a null value is sent empty, and no pairs give "".
     */
    public static String encodeQs(ArrayList<NameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (NameValuePair pair : params) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                // URLEncoder uses form encoding, so a space becomes "+". For example, pairs (a,"x
                // y") and (b,null) give "a=x+y&b=". A name must not be null.
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=");
                if (pair.getValue() != null) {
                    builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present in Java, so this branch is not expected to run.
            return "";
        }
        return builder.toString();
    }
}
