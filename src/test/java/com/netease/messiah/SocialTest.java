/*
 * Checks that each Social share, token fetch and install query reports through NativeOnShareEnd
 * engine calls, which carry a status pair and a message. It covers link and local-image shares, an
 * unknown platform number, and a templated share built from a loose JSON string. Installed-package
 * checks become true once a package is registered with Robolectric's PackageManager.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    @Test
    public void sharesReachTheEngine() throws Exception {
        Robolectric.buildActivity(MessiahActivity.class).setup();
        Social social = Social.getInstance();

        social.shareToFriend(Social.SOCIAL_FACEBOOK, "Hero", "Join me", "", "", "https://game.test/join", false);
        assertEquals("Social.NativeOnShareEnd(0, 0, shared to Facebook)", EngineTest.lastCall("Social.NativeOnShareEnd"));
        // a local image: WeChat gets a scaled bitmap and a thumbnail, Facebook the bitmap and the file
        String image = writeImage();
        social.shareToFriend(Social.SOCIAL_WEIXIN, "Hero", "Join me", image, "", "", false);
        assertEquals("Social.NativeOnShareEnd(0, 0, shared to Weixin)", EngineTest.lastCall("Social.NativeOnShareEnd"));
        social.shareToFriend(Social.SOCIAL_FACEBOOK, "Hero", "Join me", image, "", "", false);
        assertEquals("Social.NativeOnShareEnd(0, 0, shared to Facebook)", EngineTest.lastCall("Social.NativeOnShareEnd"));
        // An unknown platform echoes its number as both codes, together with a refusal message.
        social.shareToFriend(999, "Hero", "Join me", "", "", "", false);
        assertEquals("Social.NativeOnShareEnd(999, 999, Do not support such share platform)",
                EngineTest.lastCall("Social.NativeOnShareEnd"));

        // The payload uses unquoted keys and single quotes, and the share still succeeds.
        social.share(Social.SOCIAL_LINE_GAME, "{templateId:'t1', userId:'u1', textMsgKey:'k', textMsgVal:'v',"
                + " subTextMsgKey:'k', subTextMsgVal:'v', linkTextMsgKey:'k', linkTextMsgVal:'v',"
                + " aLinkParamsKey:'k', aLinkParamsVal:'v', iLinkParamsKey:'k', iLinkParamsVal:'v'}");
        assertEquals("Social.NativeOnShareEnd(0, 0, template t1 shared to [u1])", EngineTest.lastCall("Social.NativeOnShareEnd"));

        social.fetchToken(Social.SOCIAL_FACEBOOK);
        String token = EngineTest.lastCall("Social.NativeOnShareEnd");
        // The pattern accepts any stream key; only the rtmp prefix on the loopback host is fixed.
        assertTrue(token, token.matches("Social\\.NativeOnShareEnd\\(0, 0, rtmp://127\\.0\\.0\\.1/live/\\S+\\)"));
        social.fetchToken(Social.SOCIAL_FACEBOOK);
        // A second fetch must produce a different key from the first.
        assertFalse(token.equals(EngineTest.lastCall("Social.NativeOnShareEnd")));

        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_WEIXIN));
        // The platform is not reported as installed until its package is registered below.
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_LINE));
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering the package with the shadow PackageManager makes the same check turn true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_LINE));
    }

    /** A small JPEG on disk, larger than a thumbnail. */
    private static String writeImage() throws Exception {
        // A temp file outside the app directories; deleteOnExit removes it when the JVM exits.
        File file = File.createTempFile("share", ".jpg");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }
}
