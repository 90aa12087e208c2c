package com.netease.mpay.oversea.example;

import com.netease.mpay.oversea.SdkHost;
import com.netease.mpay.oversea.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the SDK's example under Robolectric against the API server stand-in: a login (with the
 * game's Google id, through the Google sign-in page), then an auto login with the stored account.
 * Run: mvn -B -q test -Dtest=MpayExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class MpayExampleStart {
    @Test
    public void run() throws Exception {
        // start() returns the host that the game is pointed at, so the game is started only after
        // the server is up.
        ApiServer server = new ApiServer(0);
        try {
            MpayExample game = SdkHost.startGame(server.start());
            game.api.login(game.callback);
            // the Google sign-in page answers the login page
            SdkHost.signIn(SdkHost.openPage(game));
            // The auto login must add a second answer, so the wait for 2 also requires the first
            // login's line to be there.
            SdkHost.await(game, 1);
            game.api.autoLogin(game.callback);
            SdkHost.openPage(game);
            SdkHost.await(game, 2);
            for (String result : game.results) {
                System.out.println("game <- " + result);
            }
        } finally {
            // Stopped in finally, so a failing step does not leave the server running into later
            // tests.
            server.stop();
        }
    }
}
