package com.netease.mpay.oversea.example;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.MpayConfig;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part of the login SDK: its activity creates MpayOverseaApi and calls it; what the SDK
 * answers is kept in results.
 */
public class MpayExample extends Activity {
    public static final String APP_ID = "example_app";

    public MpayOverseaApi api;
    public final List<String> results = new ArrayList<>();
    public final MpayLoginCallback callback = new MpayLoginCallback() {
        @Override
        public void onLoginSuccess(User user) {
            results.add("login " + user.uid + " type " + user.loginType);
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add("failure " + code + " " + msg);
        }

        @Override
        public void onUserLogout() {
            results.add("logout");
        }

        @Override
        public void onDialogFinish(User user) {
            results.add("closed " + (user == null ? null : user.uid));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new MpayOverseaApi(this, APP_ID, "example_key", "example_game", MpayConfig.GameLanguage.EN);
    }
}
