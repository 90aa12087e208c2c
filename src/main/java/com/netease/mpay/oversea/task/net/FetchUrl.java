/*
 * Performs one blocking HTTP request and returns its status code and full body bytes. Query
 * parameters, and for GET also the body parameters, are appended to the URL; POST writes the body
 * parameters as the request body. Both a status outside 200–299 and any I/O failure surface as
 * FetchUrlException, and the connection is disconnected on every path.
 */
package com.netease.mpay.oversea.task.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP(S) call on the caller's thread: method 0 is GET with every parameter in the query,
 * method 1 is POST with the body parameters sent form-encoded.
 */
public class FetchUrl {
    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * code is set before the status check, but a response is only returned for a 2xx status, with
     * content holding the whole body.
     */
    public static class FetchUrlResponse {
        public int code;
        public byte[] content;
    }

    public static class FetchUrlException extends Exception {
        public FetchUrlException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static FetchUrlResponse fetchUrl(int method, String url, HashMap<String, String> headers,
                                            ArrayList<NameValuePair> queryParams, ArrayList<NameValuePair> bodyParams,
                                            int connectTimeout, int socketTimeout) throws FetchUrlException {
        // Works on a new list, so adding the body parameters for GET leaves the caller's query
        // list unchanged.
        ArrayList<NameValuePair> query = new ArrayList<NameValuePair>();
        if (queryParams != null) {
            query.addAll(queryParams);
        }
        if (method == GET && bodyParams != null) {
            query.addAll(bodyParams);
        }
        String qs = NetUtils.encodeQs(query);
        String fullUrl = qs.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + qs;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (method == POST) {
                // A null body list encodes to "", so POST then sends an empty body. The fixed
                // length lets the connection stream a body of known size without chunking.
                byte[] body = NetUtils.encodeQs(bodyParams).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            FetchUrlResponse response = new FetchUrlResponse();
            response.code = conn.getResponseCode();
            if (response.code < 200 || response.code >= 300) {
                // The message names the URL without its query string. This exception is not an
                // IOException, so it passes the catch below unchanged, and finally still
                // disconnects.
                throw new FetchUrlException("HTTP " + response.code + " from " + url, null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            response.content = buffer.toByteArray();
            return response;
        } catch (IOException e) {
            throw new FetchUrlException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
