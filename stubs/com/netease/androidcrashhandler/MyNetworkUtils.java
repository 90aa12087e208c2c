/* Replacement for the crash reporter's uploader: sends each report as a multipart/form-data POST
 * (its params, then its files) to the report's url, one after another on a worker thread. */
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyNetworkUtils {
    private static final String TAG = "CrashHandler";
    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void post(final MyPostEntity entity) {
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                send(entity);
            }
        });
    }

    public void postScriptError(MyPostEntity entity) {
        entity.setParam("error_type", "SCRIPT");
        post(entity);
    }

    /** Sends at once on the calling thread; answers the http status, or -1. */
    int send(MyPostEntity entity) {
        if (entity.url == null || entity.url.isEmpty()) {
            Log.w(TAG, "no upload url, report dropped");
            return -1;
        }
        String boundary = "----report" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : entity.params.entrySet()) {
            body.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n")
                    .append(param.getValue()).append("\r\n");
        }
        for (Map.Entry<String, String[]> file : entity.files.entrySet()) {
            body.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getKey()).append("\"\r\n")
                    .append("Content-Type: ").append(file.getValue()[1]).append("\r\n\r\n")
                    .append(file.getValue()[0]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entity.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.i(TAG, "report sent to " + entity.url + ": " + code);
            return code;
        } catch (Exception e) {
            Log.w(TAG, "report not sent to " + entity.url + ": " + e);
            return -1;
        }
    }
}
