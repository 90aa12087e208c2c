// Stand-in for the Facebook SDK's FacebookSdk: initialisation, which the stand-in finishes at once.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    /**
     * Does nothing here, unlike the Facebook SDK, which sets itself up from the app's id.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
