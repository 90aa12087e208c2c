/*
 * Passes a GDPR consent flag to Unity Ads through metadata that is committed on each call.
 */
package com.netease.ntunisdk.gdpr;

import android.content.Context;

import com.netease.ntunisdk.GdprAdInterface;
import com.unity3d.ads.metadata.MetaData;

public class GdprUnityAd implements GdprAdInterface {

    @Override
    public void set(Context context, boolean consent) {
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", consent);
        // The consent value set above reaches the ads SDK only once commit runs.
        gdprMetaData.commit();
    }
}
