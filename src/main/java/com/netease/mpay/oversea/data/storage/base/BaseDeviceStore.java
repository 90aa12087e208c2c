package com.netease.mpay.oversea.data.storage.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the stores kept in this app's preferences, one preference file per store key. Values are
 * encrypted with a key that is the same for every app and store, so records copied to the shared
 * file can be read back when the preferences are gone.
 */
public abstract class BaseDeviceStore {
    private static final String STORE_KEY = "mpay_oversea_store";
    /**
     * The IV is 12 bytes. encrypt writes it in front of the cipher text, and decrypt reads the
     * same count back.
     */
    private static final int IV_LENGTH = 12;

    protected SharedPreferences prefs;
    protected String cipherKey;
    protected String storeId;

    protected BaseDeviceStore(Context context, String storeKey) {
        // One preference file per store key; for example, store key "login" uses the file
        // "mpay_oversea_login".
        this.prefs = context.getSharedPreferences("mpay_oversea_" + storeKey, Context.MODE_PRIVATE);
        this.cipherKey = STORE_KEY;
        this.storeId = storeKey;
    }

    private static SecretKeySpec toSecretKey(String key) throws GeneralSecurityException {
        // The AES key is the first 16 bytes of the string's SHA-256, so this is AES-128, and any
        // string gives a valid key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    /**
     * AES-GCM with a random IV written in front of the cipher text. Returns null on failure.
     */
    protected static byte[] encrypt(String key, byte[] plain) {
        if (null == key || null == plain) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call, so the same plain text encrypts differently each
            // time. GCM needs an IV that never repeats under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, toSecretKey(key), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Null, short or tampered input, or another key, gives null.
     */
    protected static byte[] decrypt(String key, byte[] data) {
        // Rejects data with nothing after the IV. Anything shorter than the IV plus the 16-byte
        // tag then fails in doFinal and also gives null.
        if (null == key || null == data || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Layout: the first 12 bytes are the IV, and the rest is cipher text followed by the
            // 128-bit tag, the same as encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, toSecretKey(key), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
