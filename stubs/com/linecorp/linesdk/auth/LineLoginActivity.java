// Stand-in for the LINE SDK's login page: signs the device's LINE user, made from the channel id,
// in to the channel and returns it; or cancels or fails when a test sets cancelNext or failNext
// (each used once).
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LineLoginActivity extends Activity {
    public static boolean cancelNext;
    public static boolean failNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelNext) {
            setResult(RESULT_CANCELED);
        } else if (failNext) {
            setResult(RESULT_OK, new Intent());
        } else {
            String channelId = getIntent().getStringExtra("channel_id");
            String userId = "U" + Integer.toHexString(String.valueOf(channelId).hashCode());
            LineLoginApi.signIn(channelId, userId);
            setResult(RESULT_OK, new Intent().putExtra("user_id", userId));
        }
        cancelNext = failNext = false;
        finish();
    }
}
