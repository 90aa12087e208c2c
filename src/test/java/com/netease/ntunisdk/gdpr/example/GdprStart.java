package com.netease.ntunisdk.gdpr.example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs GdprExample under Robolectric and prints what the ads SDK finds stored.
 * Run: mvn -B -q test -Dtest=GdprStart
 */
@RunWith(RobolectricTestRunner.class)
public class GdprStart {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GdprExample.passConsent(context, true);
        // getAll prints the whole store, so the consent key shows up just as the ads SDK reads it.
        System.out.println("ads metadata: " + context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getAll());
    }
}
