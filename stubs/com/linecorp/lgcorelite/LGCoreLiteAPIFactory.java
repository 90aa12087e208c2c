// Stand-in for LINE Game's LGCoreLite SDK (sign-in SDK, not rebuilt here). One instance per app:
// init succeeds when a channel id was given; login signs in a local user made from the channel id
// and keeps it as the auth info until deleteAuthInfo.
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;

import java.util.UUID;

public class LGCoreLiteAPIFactory {
    private static LGCoreLiteAPIFactory instance;

    private final String channelId;
    private final LGCoreLiteListener listener;
    private LGLoginData authInfo;

    private LGCoreLiteAPIFactory(String channelId, LGCoreLiteListener listener) {
        this.channelId = channelId;
        this.listener = listener;
    }

    public static synchronized void createInstance(Activity activity, String channelId, String mode, String environment, LGCoreLiteListener listener) {
        instance = new LGCoreLiteAPIFactory(channelId, listener);
    }

    public static synchronized LGCoreLiteAPIFactory getInstance() {
        return instance;
    }

    public LGInitState init() {
        return TextUtils.isEmpty(channelId) ? LGInitState.FAIL : LGInitState.SUCCESS;
    }

    public synchronized void deleteAuthInfo() {
        authInfo = null;
    }

    public void isAuthValid(LGCoreLiteSocialGraphListener socialGraphListener) {
        boolean valid;
        synchronized (this) {
            valid = authInfo != null;
        }
        socialGraphListener.onIsAuthValidAsyncComplete(0, valid ? "OK" : "no auth", valid);
    }

    public void login(Activity activity) {
        LGLoginData data;
        synchronized (this) {
            if (authInfo == null) {
                authInfo = new LGLoginData(channelId + "-" + UUID.randomUUID().toString().substring(0, 8), UUID.randomUUID().toString());
            }
            data = authInfo;
        }
        listener.onLoginResult(LGLoginState.SUCCESS, data, null);
    }
}
