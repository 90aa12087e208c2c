/*
 * Gives static entry points for each sign-in, bind, account-switch, user-center and payment flow.
 * Each method passes the activity and the caller's task object straight to the matching handler's
 * launch method and adds no logic of its own. Payment is the only case where this class builds the
 * task object itself.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.payment.PaymentLauncher;
import com.netease.mpay.oversea.task.handlers.AmazonLoginHandler;
import com.netease.mpay.oversea.task.handlers.DmmLoginHandler;
import com.netease.mpay.oversea.task.handlers.FacebookLoginHandler;
import com.netease.mpay.oversea.task.handlers.GoogleHandler;
import com.netease.mpay.oversea.task.handlers.GuestHandler;
import com.netease.mpay.oversea.task.handlers.InheritLoginHandler;
import com.netease.mpay.oversea.task.handlers.LineGameHandler;
import com.netease.mpay.oversea.task.handlers.LineHandler;
import com.netease.mpay.oversea.task.handlers.LoginTasks;
import com.netease.mpay.oversea.task.handlers.PsnLoginHandler;
import com.netease.mpay.oversea.task.handlers.SelectBindHandler;
import com.netease.mpay.oversea.task.handlers.SelectLoginHandler;
import com.netease.mpay.oversea.task.handlers.SteamLoginHandler;
import com.netease.mpay.oversea.task.handlers.TokenLoginHandler;
import com.netease.mpay.oversea.task.handlers.TwitterLoginHandler;
import com.netease.mpay.oversea.task.handlers.UserCenterHandler;

public class TaskLauncher {
    public static void startInheritLogin(Activity activity, LoginTasks.InheritLoginTask task) {
        InheritLoginHandler.launch(activity, task);
    }

    /**
     * Guest login and forced guest login call the same handler method; only the boolean passed
     * second differs, false here and true in startGuestLoginForced.
     */
    public static void startGuestLogin(Activity activity, LoginTasks.CallbackTask task) {
        GuestHandler.launchGuestLogin(activity, false, task);
    }

    /**
     * Account switching and binding go through the selection handlers, which take their own task
     * types rather than CallbackTask.
     */
    public static void startSelectSwitch(Activity activity, LoginTasks.SwitchAccountTask task) {
        SelectLoginHandler.launchSelectSwitch(activity, task);
    }

    public static void startTokenLogin(Activity activity, LoginTasks.TokenLoginTask task) {
        TokenLoginHandler.startTokenLogin(activity, task);
    }

    public static void startUserCenter(Activity activity, LoginTasks.ThirdPartyLoginTask task) {
        UserCenterHandler.launchUserCenter(activity, task);
    }

    /**
     * Steam and PSN both take a WebLoginTask and go to their own handlers.
     */
    public static void startSteamLogin(Activity activity, LoginTasks.WebLoginTask task) {
        SteamLoginHandler.startSteamLogin(activity, task);
    }

    public static void startPayment(Activity activity, String gameId, String orderId, PaymentCallback paymentCallback) {
        // Payment wraps the game id, order id and callback in a new task object and needs no login
        // task from the caller.
        PaymentLauncher.launch(activity, new LoginTasks.PaymentTask(gameId, orderId, paymentCallback));
    }

    public static void startGuestLoginForced(Activity activity, LoginTasks.CallbackTask task) {
        GuestHandler.launchGuestLogin(activity, true, task);
    }

    public static void startSelectBind(Activity activity, LoginTasks.ThirdPartyLoginTask task) {
        SelectBindHandler.launchSelectBind(activity, task);
    }

    public static void startPsnLogin(Activity activity, LoginTasks.WebLoginTask task) {
        PsnLoginHandler.launch(activity, task);
    }

    public static void startGoogleLogin(Activity activity, LoginTasks.CallbackTask task) {
        GoogleHandler.launchGoogleLogin(activity, task);
    }

    public static void startTwitterLogin(Activity activity, LoginTasks.CallbackTask task) {
        TwitterLoginHandler.startTwitterLogin(activity, task);
    }

    public static void startFacebookLogin(Activity activity, LoginTasks.CallbackTask task) {
        FacebookLoginHandler.launch(activity, task);
    }

    public static void startLineLogin(Activity activity, LoginTasks.CallbackTask task) {
        LineHandler.launch(activity, task);
    }

    public static void startLineGameLogin(Activity activity, LoginTasks.CallbackTask task) {
        LineGameHandler.launch(activity, task);
    }

    public static void startDmmLogin(Activity activity, LoginTasks.CallbackTask task) {
        DmmLoginHandler.launch(activity, task);
    }

    public static void startAmazonLogin(Activity activity, LoginTasks.CallbackTask task) {
        AmazonLoginHandler.startAmazonLogin(activity, task);
    }

}
