// Stand-in for the LINE Game SDK's LGCoreLiteListener: receives login outcomes.
package com.linecorp.lgcorelite.listener;

import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;

public interface LGCoreLiteListener {
    void onLoginResult(LGLoginState state, LGLoginData data, LGErrorResponse errorResponse);

    void onRetryLogin();
}
