package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;

import java.util.concurrent.CountDownLatch;

/**
 * Opens the server's verification page and waits, on the request's worker thread, for the page to
 * answer; its JSON then takes the place of the server's answer.
 */
public class VerifyHandler {

    public interface Callback {
        void verify(String json);

        void cancel();
    }

    private ApiError err;
    private Activity activity;

    public VerifyHandler(ApiError err, Activity activity) {
        this.err = err;
        this.activity = activity;
    }

    /**
     * A cancelled page throws the verification error itself.
     */
    public String verify(String verifyUrl) throws ApiCallException {
        // The call blocks until the page calls verify or cancel, so it must run off the main
        // thread, as the class comment states.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand back the JSON. It stays null on
        // cancel.
        final String[] result = new String[1];
        WebLoginHandler.startWebView(activity, new LoginTasks.AccountCallbackTask(SdkContext.getInstance().getAppId(),
                verifyUrl, new Callback() {
            @Override
            public void verify(String json) {
                result[0] = json;
                done.countDown();
            }

            @Override
            public void cancel() {
                done.countDown();
            }
        }));
        try {
            // There is no timeout: the thread waits until one of the callbacks runs.
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early. With no JSON yet, it ends in the verification
            // error below.
            Thread.currentThread().interrupt();
        }
        if (result[0] == null) {
            throw new ApiCallException(err);
        }
        return result[0];
    }
}
