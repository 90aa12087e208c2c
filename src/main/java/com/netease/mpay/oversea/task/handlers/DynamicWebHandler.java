package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

/**
 * Web pages opened from the user centre's entries; they run in the SDK's web page.
 */
public class DynamicWebHandler {

    /**
     * Told what the page's verification gave, or that the page closed without one.
     */
    public interface OrderCallback {
        void cancel();

        void verify(String json);
    }

    public static void launch(Activity activity, LoginTasks.WebLoginTask task) {
        WebLoginHandler.startWebView(activity, task);
    }
}
