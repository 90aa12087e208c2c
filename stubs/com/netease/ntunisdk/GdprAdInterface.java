// Stand-in for the vendor base SDK's GDPR module interface: each ads plug-in implements it and
// the module hands it the user's consent.
package com.netease.ntunisdk;

import android.content.Context;

public interface GdprAdInterface {

    void set(Context context, boolean consent);
}
