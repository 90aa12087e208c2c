/*
 * Accumulates all text in one StringBuilder. build returns the same builder, so getMessage reads
 * whatever has been appended so far.
 */
package com.netease.mpay.oversea.common.error;

import android.content.Context;
import android.text.TextUtils;

/**
 * Builds the text of a login error: the texts added, one per line, and the error code in brackets.
 */
public class ErrorMessageBuilder {
    private final String appId;
    private final StringBuilder message = new StringBuilder();

    public ErrorMessageBuilder(String appId) {
        this.appId = appId;
    }

    public ErrorMessageBuilder addText(Context context, int textId) {
        return addText(context, context.getString(textId));
    }

    public ErrorMessageBuilder addText(Context context, String text) {
        // Null or empty text is skipped, so no blank lines appear; a newline goes only before
        // pieces after the first.
        if (!TextUtils.isEmpty(text)) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(text);
        }
        return this;
    }

    public ErrorMessageBuilder addCode(Context context, int code) {
        // Appended with no newline: for example, text "Timeout" followed by code 5 gives "Timeout
        // (5)".
        message.append(" (").append(code).append(')');
        return this;
    }

    public ErrorMessageBuilder build() {
        return this;
    }

    public String getMessage() {
        return message.toString();
    }
}
