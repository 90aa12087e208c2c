package com.netease.ntunisdk.gdpr.example;

import android.content.Context;

import com.netease.ntunisdk.GdprAdInterface;

/**
 * The vendor SDK's part for the GDPR plug-in: loads it by class name and passes the user's
 * consent. Run: mvn -B -q test -Dtest=GdprStart
 */
public class GdprExample {
    public static void passConsent(Context context, boolean consent) throws Exception {
        // Loaded by name, so this code has no compile-time tie to the plug-in. A missing class
        // throws ClassNotFoundException.
        GdprAdInterface plugin = (GdprAdInterface) Class.forName("com.netease.ntunisdk.gdpr.GdprUnityAd")
                .getDeclaredConstructor().newInstance();
        plugin.set(context, consent);
    }
}
