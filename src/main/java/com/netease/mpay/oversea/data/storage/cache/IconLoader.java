/*
 * Caches server icons under the app's cache directory, with one folder per game id and one file
 * per URL. preload checks the disk and, when the icon is missing, downloads it on a new thread
 * into a ".part" file that is renamed into place only after the whole body is read. loadIcon only
 * reads what is already on disk and never fetches, so calling it before the download ends returns
 * null.
 */
package com.netease.mpay.oversea.data.storage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.mpay.oversea.tools.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Icons from the server, downloaded in the background into the app's cache, one folder per game.
 */
public class IconLoader {

    /**
     * The file name is the URL's hashCode in hex, e.g. a hash of 255 gives "ff", and a negative
     * hash gives eight hex digits from its two's complement.
     */
    private static File getFile(Context context, String gameId, String url) {
        File dir = new File(new File(context.getCacheDir(), "mpay_icons"), gameId);
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    /**
     * Returns at once; the icon is fetched on its own thread unless it is cached already.
     */
    public static void preload(Context context, String gameId, final String url) {
        if (null == context || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(url)) {
            return;
        }
        final File file = getFile(context, gameId, url);
        // Only complete downloads are renamed to this path, so an existing file counts as a
        // finished icon.
        if (file.isFile()) {
            return;
        }
        // Each call that finds no file starts its own thread, and the method returns before the
        // download begins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try {
                        // A non-200 reply leaves nothing on disk; the outer finally still
                        // disconnects.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        file.getParentFile().mkdirs();
                        // Writing to a side file keeps a half-read icon from passing the isFile
                        // checks in preload and loadIcon.
                        File part = new File(file.getPath() + ".part");
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        // If the rename fails, the final file is absent, so a later preload
                        // downloads the icon again.
                        part.renameTo(file);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Logging.logStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * The cached icon scaled to width x height, or null when it is not cached (yet).
     */
    public static Bitmap loadIcon(Context context, String gameId, String url, int width, int height) {
        if (null == context || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(url)) {
            return null;
        }
        File file = getFile(context, gameId, url);
        Bitmap bitmap = null;
        if (file.isFile()) {
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Logging.logStackTrace(e);
            }
        }
        // With no decoded bitmap, or a zero or negative size, the result is returned as it is,
        // unscaled or null.
        if (null == bitmap || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Filtered scaling gives a new bitmap of exactly width by height, without keeping the
        // aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
