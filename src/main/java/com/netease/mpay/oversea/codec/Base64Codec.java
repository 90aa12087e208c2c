package com.netease.mpay.oversea.codec;

import android.util.Base64;

/**
 * Text form of stored bytes. Null or malformed input decodes to null.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        // NO_WRAP keeps the text on one line, with no line breaks.
        return null == data ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (null == text) {
            return null;
        }
        try {
            // Uses the same flag as encode; bad input gives null instead of throwing.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
