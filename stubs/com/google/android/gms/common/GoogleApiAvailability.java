// Stand-in for Google Play services' GoogleApiAvailability: answers whether Play services can be
// used on this device. It is usable (0) unless a test sets `status` to a Play services error code
// (1 missing, 2 update required, 3 disabled, ...).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static int status = ConnectionResult.SUCCESS;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
