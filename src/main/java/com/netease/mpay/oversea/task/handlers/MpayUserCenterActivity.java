/*
 * Starts this activity for one of seven pages and builds the handler that runs the chosen page.
 * Each public launcher passes a page constant's name as a string, with that page's request code,
 * to the parent class's five-argument launch. createHandler maps that same name back to a
 * constant. The string must stay an exact constant name, so renaming a constant changes what is
 * sent and what is matched.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

/**
 * Host of the pages with a screen of their own: user centre, account switch, bind centre and the
 * web pages.
 */
public class MpayUserCenterActivity extends MpayInterimActivity {

    /**
     * The request codes are all distinct. For example, STEAM launches with the name "STEAM" and
     * code 21.
     */
    private enum Page {
        SELECT_BIND(8), SELECT_SWITCH(9), WEB_VIEW(12), INHERIT(16), STEAM(21), PSN(22), USER_CENTER(23);

        final int requestCode;

        Page(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    private static void launch(Activity activity, Intent intent, Page page) {
        launch(activity, MpayUserCenterActivity.class, intent, page.name(), page.requestCode);
    }

    public static void launchUserCenter(Activity activity, Intent intent) {
        launch(activity, intent, Page.USER_CENTER);
    }

    public static void launchSelectSwitch(Activity activity, Intent intent) {
        launch(activity, intent, Page.SELECT_SWITCH);
    }

    public static void launchSelectBind(Activity activity, Intent intent) {
        launch(activity, intent, Page.SELECT_BIND);
    }

    public static void launchWebView(Activity activity, Intent intent) {
        launch(activity, intent, Page.WEB_VIEW);
    }

    public static void launchSteamLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.STEAM);
    }

    public static void launchPsnLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.PSN);
    }

    public static void launchInheritLogin(Activity activity, Intent intent) {
        launch(activity, intent, Page.INHERIT);
    }

    @Override
    protected ActivityHandler createHandler(String page) {
        // Page.valueOf throws IllegalArgumentException for any string that is not an exact
        // constant name, such as "steam". Every constant has its own case, so no constant reaches
        // the default null.
        switch (Page.valueOf(page)) {
            case USER_CENTER:
                return new UserCenterHandler(this);
            case SELECT_SWITCH:
                return new SelectLoginHandler(this);
            case SELECT_BIND:
                return new SelectBindHandler(this);
            case WEB_VIEW:
                return new WebLoginHandler(this);
            case STEAM:
                return new SteamLoginHandler(this);
            case PSN:
                return new PsnLoginHandler(this);
            case INHERIT:
                return new InheritLoginHandler(this);
            default:
                return null;
        }
    }
}
