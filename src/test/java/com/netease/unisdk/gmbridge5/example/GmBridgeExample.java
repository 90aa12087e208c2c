/*
 * Runs a GmBridge inside an activity the way a game's SDK layer would. onCreate sets the bridge up
 * and registers a token request, which answers gen_token later from the main thread with a random
 * token, a URL and two menus. It also counts closed web pages. The lifecycle methods then pass
 * resume, pause and destroy on to the bridge. The fields are public so that GmBridgeStart can
 * drive the bridge and read the results.
 */
package com.netease.unisdk.gmbridge5.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;

import java.util.UUID;

/**
 * The game's SDK layer as GmBridge's caller: creates the bridge, answers its gen_token requests
 * through setGenTokenResponse and forwards its own lifecycle. Run: mvn -B -q test -Dtest=GmBridgeStart
 */
public class GmBridgeExample extends Activity {
    /**
     * Created in onCreate, so it is null until the activity has been created.
     */
    public GmBridge bridge;
    public String lastToken;
    public int closedPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new GmBridge(this);
        bridge.setDebug(true);
        bridge.setRoleId("role-1001");
        bridge.setTokenRequest(new ITokenRequest() {
            @Override
            public void doRequest() {
                // the game server's gen_token answer arrives later on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh UUID is made on each request and kept, so a caller can compare
                        // it with the token the bridge sends on.
                        lastToken = UUID.randomUUID().toString();
                        // Two menus are in the answer: menu_id "1" with refer "faq" and menu_id
                        // "2" with refer "contact"; GmBridgeStart opens "faq" and marks menu "2".
                        bridge.setGenTokenResponse("{\"url\":\"https://gm.example.org/\",\"token\":\"" + lastToken
                                + "\",\"menus\":[{\"menu_id\":\"1\",\"name\":\"FAQ\",\"refer\":\"faq\"},"
                                + "{\"menu_id\":\"2\",\"name\":\"Contact us\",\"refer\":\"contact\"}]}");
                    }
                });
            }
        });
        bridge.setWebCloseListener(new IWebCloseListener() {
            @Override
            public void onWebClose() {
                // Counts each onWebClose call the bridge makes.
                closedPages++;
            }
        });
        bridge.setFloatBtnVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.sdkOnResume();
    }

    @Override
    protected void onPause() {
        // The bridge is paused before the activity's own pause, the reverse of onResume's order.
        bridge.sdkOnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The bridge is torn down before super.onDestroy, while the activity still exists.
        bridge.destroy();
        super.onDestroy();
    }
}
