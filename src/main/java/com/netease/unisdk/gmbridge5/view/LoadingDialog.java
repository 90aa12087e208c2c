/*
 * Shows a title-less, non-cancellable dialog that holds only a ProgressBar; destroy dismisses it
 * only while it is showing.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading界面, gen_token请求期间显示
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }

    public void destroy() {
        if (isShowing()) {
            dismiss();
        }
    }
}
