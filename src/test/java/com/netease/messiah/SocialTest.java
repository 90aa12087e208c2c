package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    @Test
    public void sharesReachTheEngine() {
        Robolectric.buildActivity(MessiahActivity.class).setup();
        Social social = Social.getInstance();

        social.shareToFriend(Social.SOCIAL_FACEBOOK, "Hero", "Join me", "", "", "https://game.test/join", false);
        assertEquals("Social.NativeOnShareEnd(0, 0, shared to Facebook)", EngineTest.lastCall("Social.NativeOnShareEnd"));
        social.shareToFriend(999, "Hero", "Join me", "", "", "", false);
        assertEquals("Social.NativeOnShareEnd(999, 999, Do not support such share platform)",
                EngineTest.lastCall("Social.NativeOnShareEnd"));

        social.share(Social.SOCIAL_LINE_GAME, "{templateId:'t1', userId:'u1', textMsgKey:'k', textMsgVal:'v',"
                + " subTextMsgKey:'k', subTextMsgVal:'v', linkTextMsgKey:'k', linkTextMsgVal:'v',"
                + " aLinkParamsKey:'k', aLinkParamsVal:'v', iLinkParamsKey:'k', iLinkParamsVal:'v'}");
        assertEquals("Social.NativeOnShareEnd(0, 0, template t1 shared to [u1])", EngineTest.lastCall("Social.NativeOnShareEnd"));

        social.fetchToken(Social.SOCIAL_FACEBOOK);
        assertEquals("Social.NativeOnShareEnd(0, -1, Facebook has no live streaming service here)",
                EngineTest.lastCall("Social.NativeOnShareEnd"));

        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_WEIXIN));
        assertFalse(social.hasSharePlatformInstalled(Social.SOCIAL_LINE));
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        assertTrue(social.hasSharePlatformInstalled(Social.SOCIAL_LINE));
    }
}
