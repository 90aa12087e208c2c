/*
 * Maps each login channel and the permission page to a page name and a request code, starts the
 * shared host for one of them, and builds that page's handler when the host is created. The launch
 * side and createHandler meet only through the enum constant's name carried in the intent, so both
 * sides always agree on the set of pages.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.SdkContext;

/**
 * Host of the login and permission pages; it shows no page of its own, only the handler's dialogs.
 */
public class MpayActivity extends MpayInterimActivity {

    /**
     * Request codes must stay distinct from each other and from other screens started from the
     * same page, such as 24 for payment, because the caller tells results apart by code.
     */
    private enum Page {
        GOOGLE(10), FACEBOOK(11), TWITTER(13), LINE(14), GUEST(15), TOKEN(17), LINE_GAME(18), DMM(19), PERMISSION(20), AMAZON(25);

        final int requestCode;

        Page(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    private static void launch(Activity activity, Intent intent, Page page) {
        // page.name() is what createHandler parses back with valueOf, e.g. Page.LINE travels as
        // "LINE" under request code 14.
        launch(activity, MpayActivity.class, intent, page.name(), page.requestCode);
    }

    public static void launchGuestLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.GUEST);
    }

    public static void launchGoogleLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.GOOGLE);
    }

    public static void launchTokenLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.TOKEN);
    }

    public static void launchFacebookLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.FACEBOOK);
    }

    public static void launchDmmLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.DMM);
    }

    public static void launchLineLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.LINE);
    }

    public static void launchLineGameLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.LINE_GAME);
    }

    public static void launchAmazonLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.AMAZON);
    }

    public static void launchTwitterLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.TWITTER);
    }

    public static void launchPermission(Activity activity, Intent intent) {
        launch(activity, intent, Page.PERMISSION);
    }

    @Override
    protected ActivityHandler createHandler(String page) {
        // valueOf throws on a missing or unknown name rather than returning null, so such an
        // intent fails here before the host's finish check.
        switch (Page.valueOf(page)) {
            case GUEST:
                return new GuestHandler(this);
            case GOOGLE:
                // The config's "games" mode signs in through Google Play Games.
                return SdkContext.getInstance().getConfig().isGoogleGamesMode() ? new GooglePlayGamesHandler(this) : new GoogleHandler(this);
            case TOKEN:
                return new TokenLoginHandler(this);
            case FACEBOOK:
                return new FacebookLoginHandler(this);
            case DMM:
                return new DmmLoginHandler(this);
            case LINE:
                return new LineHandler(this);
            case LINE_GAME:
                return new LineGameHandler(this);
            case AMAZON:
                return new AmazonLoginHandler(this);
            case TWITTER:
                return new TwitterLoginHandler(this);
            case PERMISSION:
                return new PermissionHandler(this);
            default:
                return null;
        }
    }
}
