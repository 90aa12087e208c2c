// Stand-in for Google Play services' Result: the outcome of a Play services call.
package com.google.android.gms.common.api;

public interface Result {
}
