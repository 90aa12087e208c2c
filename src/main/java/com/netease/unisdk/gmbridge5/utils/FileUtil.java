/*
 * Reads a whole asset file into a string through a 4 KB buffer and decodes it as UTF-8.
 */
package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileUtil {

    private static final String TAG = "gm_bridge#file";

    /**
     * Returns the asset's text, or null when it cannot be read.
     */
    public static String readAssetsFileAsString(Context context, String assetPath) {
        // try-with-resources closes the stream on both the success and the failure path.
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once at the end, so multi-byte characters split across buffer reads
            // stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            NgLog.w(TAG, "read " + assetPath + " : " + e.getMessage());
            // A missing or unreadable asset comes back as null after a warning, so callers must
            // check for null.
            return null;
        }
    }
}
