/* Stand-in for the vendor base SDK's share listener: told whether a share went through. */
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}
