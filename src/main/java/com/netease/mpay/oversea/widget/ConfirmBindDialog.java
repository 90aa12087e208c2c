/*
 * Builds the confirm text from a fixed string resource and hands it to ErrorDialogHelper as an
 * alert with ok and cancel buttons and an optional FAQ link. For a known login type it adds a line
 * with the channel's label and, when one is given, the channel value.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.LoginTypeHolder;

/**
 * Asks before leaving an account that is bound to a channel, naming the channel and its account.
 */
public class ConfirmBindDialog {
    private final Activity activity;
    private final LoginType loginType;
    private final String channelValue;

    public ConfirmBindDialog(Activity activity, String gameId, LoginType loginType, String channelValue) {
        this.activity = activity;
        this.loginType = loginType;
        this.channelValue = channelValue;
    }

    public void show(String ok, DialogInterface.OnClickListener okListener, String cancel, DialogInterface.OnClickListener cancelListener,
                     String faqUrl, boolean cancelable) {
        String message = activity.getString(R.string.netease_mpay_oversea__create_new_guest_confirm);
        // A null or UNKNOWN login type leaves the message as the bare resource text, with no
        // account line.
        if (loginType != null && LoginType.UNKNOWN != loginType) {
            String account = LoginTypeHolder.getLoginInfo(activity, loginType).getLabel();
            // Example: label X with value Y adds the line "X: Y"; an empty value adds just "X".
            message = message + "\n" + account + (TextUtils.isEmpty(channelValue) ? "" : ": " + channelValue);
        }
        // The listeners go to the buttons unchanged; the cancel button appears only when the
        // cancel text is non-empty.
        ErrorDialogHelper.Builder.create(activity, message, ok, okListener, cancel, cancelListener, faqUrl).show();
    }
}
