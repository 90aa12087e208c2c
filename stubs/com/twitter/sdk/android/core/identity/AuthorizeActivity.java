// Stand-in for Twitter Kit's authorisation page: authorises the app (its consumer key) for the
// device's Twitter user, made from that key, and returns the user's token; or cancels or fails
// when a test sets cancelNext or failNext (each used once).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthorizeActivity extends Activity {
    public static boolean cancelNext;
    public static boolean failNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelNext || failNext) {
            setResult(cancelNext ? RESULT_CANCELED : RESULT_FIRST_USER);
        } else {
            String consumerKey = getIntent().getStringExtra("consumer_key");
            long userId = String.valueOf(consumerKey).hashCode() & 0x7fffffffL;
            Intent data = new Intent();
            data.putExtra("user_id", userId);
            data.putExtra("token", userId + "-" + Integer.toHexString((consumerKey + userId).hashCode()));
            data.putExtra("secret", Integer.toHexString(("secret" + userId).hashCode()));
            setResult(RESULT_OK, data);
        }
        cancelNext = failNext = false;
        finish();
    }
}
