// Stand-in for the Facebook SDK's FacebookSdk (sign-in SDK, not rebuilt here): initialisation only.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        sdkInitialize(context);
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
