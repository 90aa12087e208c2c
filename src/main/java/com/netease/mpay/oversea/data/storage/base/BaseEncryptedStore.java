package com.netease.mpay.oversea.data.storage.base;

import android.content.Context;
import android.os.Environment;

import com.netease.mpay.oversea.tools.Logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the encrypted files on external storage that hold one list shared by every app with
 * this SDK. They outlive the app's own data, so a wiped app can recover its records from them.
 */
public abstract class BaseEncryptedStore {
    protected String storeId;
    private final File file;

    /**
     * An internal store keeps its file in the app's own files directory instead.
     */
    protected BaseEncryptedStore(Context context, String storeKey, String fileName, boolean internal) {
        this.storeId = storeKey;
        // A non-internal file sits at the root of external storage, not in an app folder, which is
        // how other apps reach the same file.
        this.file = new File(internal ? context.getFilesDir() : Environment.getExternalStorageDirectory(), fileName);
    }

    /**
     * Returns null when the file is absent or unreadable.
     */
    protected byte[] readBytes() {
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logging.logStackTrace(e);
            return null;
        }
    }

    protected void writeBytes(byte[] data) {
        // Null, for example from a failed encrypt, leaves the existing file as it is.
        if (null == data) {
            return;
        }
        try {
            // The result of mkdirs is not checked. A missing folder shows up as the IOException
            // from opening the stream, which is logged.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logging.logStackTrace(e);
        }
    }

    /**
     * Same cipher and layout as the preference stores, so bytes move between the two kinds of
     * store unchanged when the key is the same.
     */
    protected byte[] encrypt(String key, byte[] data) {
        return BaseDeviceStore.encrypt(key, data);
    }

    protected byte[] decrypt(String key, byte[] data) {
        return BaseDeviceStore.decrypt(key, data);
    }
}
