/*
 * Plays the game's side of the login SDK. onCreate builds the MpayOverseaApi, and each callback
 * object appends one line of text to results, so tests can wait on results.size() and compare the
 * text. The login callback also keeps the last user in user.
 */
package com.netease.mpay.oversea.example;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayConfig;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's part of the login SDK: its activity creates MpayOverseaApi and calls it; what the SDK
 * answers is kept in results.
 */
public class MpayExample extends Activity {
    /**
     * SdkHost.startGame saves the SDK config, with the API server setting, under this same id
     * before the activity is built.
     */
    public static final String APP_ID = "example_app";

    public MpayOverseaApi api;
    /**
     * Holds one entry per answer, in arrival order, e.g. "login <uid> type <loginType>" or
     * "failure <code> <msg>". All three callbacks write a bare "logout", so the text alone doesn't
     * tell which one reported it.
     */
    public final List<String> results = new ArrayList<>();
    public final MpayLoginCallback callback = new MpayLoginCallback() {
        @Override
        public void onLoginSuccess(User user) {
            MpayExample.this.user = user;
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
            // A null user is recorded as "closed null" instead of failing on user.uid.
            results.add("closed " + (user == null ? null : user.uid));
        }
    };
    /** The user of the last login. */
    public User user;
    public final MpayBindCallback bindCallback = new MpayBindCallback() {
        @Override
        public void onBindSuccess(User user) {
            // Arrays.toString renders the bound types in brackets, so an entry reads like "bound
            // u1 types [GOOGLE]".
            results.add("bound " + user.uid + " types " + Arrays.toString(user.boundTypes));
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add("bind failure " + code + " " + msg);
        }

        @Override
        public void onUserLogout() {
            results.add("logout");
        }
    };
    public final UnBindCallback unBindCallback = new UnBindCallback() {
        @Override
        public void onSuccess(User user) {
            results.add("unbound " + user.uid + " types " + Arrays.toString(user.boundTypes));
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add("unbind failure " + code + " " + msg);
        }

        @Override
        public void onLogout() {
            results.add("logout");
        }
    };
    public final PaymentCallback paymentCallback = new PaymentCallback() {
        @Override
        public void onPaymentFinish(int code) {
            results.add("payment " + code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api is set only here, so it stays null until onCreate has run; SdkHost builds the
        // activity with setup(), which runs onCreate.
        api = new MpayOverseaApi(this, APP_ID, "example_key", "example_game", MpayConfig.GameLanguage.EN);
    }
}
