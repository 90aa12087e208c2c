// Stand-in for Google Play services' GoogleApiAvailability (sign-in SDK, not rebuilt here). The
// services are taken as installed and current; a run can set another status code (1 missing,
// 2 update required, 3 disabled).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public synchronized int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
