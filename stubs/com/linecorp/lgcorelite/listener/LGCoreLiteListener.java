// Stand-in for LINE Game's LGCoreLiteListener (sign-in SDK, not rebuilt here).
package com.linecorp.lgcorelite.listener;

import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;

public interface LGCoreLiteListener {
    void onLoginResult(LGLoginState state, LGLoginData data, LGErrorResponse errRes);

    void onRetryLogin();
}
