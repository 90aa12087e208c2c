// Stand-in for Google Play services' Result (sign-in SDK, not rebuilt here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
