// Stand-in for the LINE Game SDK's LGCoreLiteAPIFactory: holds the one SDK instance, made for the
// game's channel id with the listener that gets login outcomes.
package com.linecorp.lgcorelite;

import android.app.Activity;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;

public class LGCoreLiteAPIFactory {
    private static LGCoreLiteAPI instance;

    public static void createInstance(Activity activity, String channelId, String mode, String environment,
                                      LGCoreLiteListener listener) {
        instance = new LGCoreLiteAPI(channelId, listener);
    }

    public static LGCoreLiteAPI getInstance() {
        return instance;
    }
}
