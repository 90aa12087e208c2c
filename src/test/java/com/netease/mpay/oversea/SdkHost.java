package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.SdkConfig;
import com.netease.mpay.oversea.example.MpayExample;
import com.netease.mpay.oversea.storage.DeviceInfoStore;
import com.netease.mpay.oversea.storage.LoginStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Does under Robolectric what Android does for the SDK: stores the API server setting, starts the
 * game, opens the SDK pages the game asks for and runs the main looper until the answers arrive.
 */
public class SdkHost {
    /**
     * Starts the game as a new process would: the process-wide stores are made again.
     */
    public static MpayExample startGame(String apiServer) throws Exception {
        // Clearing the "instance" fields makes the next use build these stores again from storage.
        // The field name has to match the class.
        for (Class<?> c : new Class<?>[]{LoginStore.class, DeviceInfoStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Drops the cached game config so the new game loads it again. The config test needs this
        // to pick up the server's new flags.
        Field gameConfig = SdkContext.class.getDeclaredField("config");
        gameConfig.setAccessible(true);
        gameConfig.set(SdkContext.getInstance(), null);
        AccountManager manager = new AccountManager(org.robolectric.RuntimeEnvironment.getApplication(), MpayExample.APP_ID);
        SdkConfig config = manager.configStore().getConfig();
        // Stored before the game starts, so the SDK sends its calls to the test's server.
        config.apiHost = apiServer;
        manager.configStore().saveConfig(config);
        return Robolectric.buildActivity(MpayExample.class).setup().get();
    }

    public static void await(MpayExample game, int results) throws InterruptedException {
        // A ten-second limit. On timeout it returns quietly, and the caller's next assert fails
        // instead.
        long end = System.currentTimeMillis() + 10000;
        while (game.results.size() < results && System.currentTimeMillis() < end) {
            idle();
        }
    }

    public static void idle() throws InterruptedException {
        // Runs the tasks queued on the main looper. The sleep gives background threads, such as
        // server calls, time to move on.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Waits for the SDK's dialog and presses one of its buttons, as the user would.
     */
    public static AlertDialog answerDialog(int button) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // a loading dialog is an alert too, with its buttons hidden
        while ((dialog == null || !dialog.isShowing() || dialog.getButton(button).getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end) {
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        dialog.getButton(button).performClick();
        // Lets the click's handler run before returning.
        idle();
        return dialog;
    }

    /**
     * Waits until the SDK has started a page from the activity.
     */
    public static void awaitPage(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        long end = System.currentTimeMillis() + 10000;
        while (shadow.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            idle();
        }
    }

    /**
     * Opens the SDK page that the activity started, once the SDK has started one.
     */
    public static Activity openPage(Activity from) throws InterruptedException {
        awaitPage(from);
        // Taking the intent removes it from the queue, so the next call sees the next page
        // started.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built with the started intent, so the page gets the extras the SDK gave it.
            return Robolectric.buildActivity(page, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the sign-in page that the SDK page started and hands its answer back to the SDK page.
     */
    public static void signIn(Activity page) throws InterruptedException {
        Activity signIn = openPage(page);
        // Hands the sign-in page's result back as Android would when that page finishes.
        shadowOf(page).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /** Reads a page of the API server as the web view would. */
    public static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A server that sends nothing makes the read fail after five seconds instead of hanging.
        connection.setReadTimeout(5000);
        InputStream in = connection.getInputStream();
        try {
            // "\\A" makes the whole body a single token. An empty body makes next() throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
