package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.handlers.ActivityCallback;
import com.netease.mpay.oversea.task.handlers.ActivityHandler;

/**
 * Amazon sign-in: the Amazon sign-in page answers on request code 35 with the account and its
 * access token; a page closed without them is a cancel.
 */
public class AmazonLoginHelper implements LoginSession {
    private static final int REQUEST_CODE = 35;

    @Override
    public void login(final Activity activity, ActivityHandler host, boolean reuse, final LoginCallback callback) {
        host.setLifecycleListener(new ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (REQUEST_CODE != requestCode) {
                    return;
                }
                String account = data == null ? null : data.getStringExtra("account");
                String token = data == null ? null : data.getStringExtra("access_token");
                if (Activity.RESULT_OK == resultCode && !TextUtils.isEmpty(token)) {
                    LoginNotifier.notifySuccess(account, token, callback);
                } else {
                    LoginNotifier.notifyFailure(new LoginError(LoginError.ErrorType.LOGIN_CANCEL), callback);
                }
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
            }
        });
        activity.startActivityForResult(new Intent("com.amazon.identity.auth.SIGN_IN"), REQUEST_CODE);
    }

    @Override
    public void logout() {
    }
}
