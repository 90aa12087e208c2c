package com.netease.mpay.oversea.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text helpers of the web pages.
 */
public class ClickableTextViewUtils {

    /**
     * Puts the text on the clipboard; false when there is no clipboard.
     */
    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return false;
            }
            // "text" is only the clip's label; the copied content is text.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
