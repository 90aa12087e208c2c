// Stand-in for the LINE Game SDK's API object. Initialisation needs a channel id. A login signs in
// the device's LINE user, made from the channel id, keeps it as the saved auth and reports it to
// the listener on the main thread; when a test sets cancelNext or failNext (each used once) it
// reports a cancel (code 1) or a failure (code 2) instead. isAuthValid answers whether auth is
// saved.
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;

public class LGCoreLiteAPI {
    public static boolean cancelNext;
    public static boolean failNext;
    private static LGLoginData savedAuth;

    private final String channelId;
    private final LGCoreLiteListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    LGCoreLiteAPI(String channelId, LGCoreLiteListener listener) {
        this.channelId = channelId;
        this.listener = listener;
    }

    public LGInitState init() {
        return TextUtils.isEmpty(channelId) ? LGInitState.FAIL : LGInitState.SUCCESS;
    }

    public void deleteAuthInfo() {
        savedAuth = null;
    }

    public void isAuthValid(final LGCoreLiteSocialGraphListener socialGraphListener) {
        final boolean valid = savedAuth != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                socialGraphListener.onIsAuthValidAsyncComplete(valid ? 200 : 401, valid ? "OK" : "no auth", valid);
            }
        });
    }

    public void login(Activity activity) {
        final LGLoginState state = cancelNext ? LGLoginState.CANCEL : failNext ? LGLoginState.FAIL : LGLoginState.SUCCESS;
        cancelNext = failNext = false;
        if (state == LGLoginState.SUCCESS) {
            String mid = "u" + Integer.toHexString(channelId.hashCode());
            savedAuth = new LGLoginData(mid, "lg-" + mid);
        }
        final LGLoginData data = state == LGLoginState.SUCCESS ? savedAuth : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginResult(state, data, data != null ? null : new LGErrorResponse(state.getCode()));
            }
        });
    }
}
