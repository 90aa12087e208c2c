/*
 * Loads the GDPR plug-in through GdprExample and checks that the consent it passes lands under
 * "gdpr.consent" in the "unityads-metadata" preferences, both for true and for false.
 */
package com.netease.ntunisdk.gdpr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.gdpr.example.GdprExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consent the vendor SDK passes (GdprExample) reaches the ads SDK's metadata store. */
@RunWith(RobolectricTestRunner.class)
public class GdprUnityAdTest {
    @Test
    public void consentIsStoredThroughMetaData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences adsMetaData = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE);
        GdprExample.passConsent(context, true);
        assertTrue(adsMetaData.getBoolean("gdpr.consent", false));
        GdprExample.passConsent(context, false);
        // contains, together with a read that defaults to true yet returns false, shows that false
        // was written and the key was not removed.
        assertTrue(adsMetaData.contains("gdpr.consent"));
        assertFalse(adsMetaData.getBoolean("gdpr.consent", true));
    }
}
