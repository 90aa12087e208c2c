// Stand-in for Amazon's sign-in SDK (Login with Amazon): authorize opens its sign-in page
// (AuthorizeActivity), whose activity result, handed to onActivityResult, gives the signed-in
// Amazon user and access token; they stay current until signOut.
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Intent;

public class AuthorizationManager {
    public interface AuthorizeListener {
        void onSuccess(String userId, String accessToken);

        void onCancel();

        void onError(String message);
    }

    private static final int REQUEST_CODE = 2711;
    private static String userId;
    private static String accessToken;

    public static void authorize(Activity activity, String[] scopes) {
        activity.startActivityForResult(new Intent(activity, AuthorizeActivity.class).putExtra("scopes", scopes), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, AuthorizeListener listener) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data == null || data.hasExtra("error")) {
            listener.onError(data == null ? null : data.getStringExtra("error"));
        } else {
            userId = data.getStringExtra("user_id");
            accessToken = data.getStringExtra("access_token");
            listener.onSuccess(userId, accessToken);
        }
        return true;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void signOut() {
        userId = null;
        accessToken = null;
    }
}
