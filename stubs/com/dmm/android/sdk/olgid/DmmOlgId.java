// Stand-in for the DMM OLG ID SDK (sign-in SDK, not rebuilt here). login opens the DMM login page
// (request code 975914) for a local user; publishing the internal session needs that login, and
// the OLG id answer names the user and the game's OLG id.
package com.dmm.android.sdk.olgid;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.UUID;

public class DmmOlgId {
    private static final DmmOlgId INSTANCE = new DmmOlgId();

    private String loggedInUser;
    private String sessionToken;

    public static DmmOlgId getInstance() {
        return INSTANCE;
    }

    public synchronized void logout() {
        loggedInUser = null;
        sessionToken = null;
    }

    /**
     * False when a user is already logged in, so no page is needed.
     */
    public boolean login(Activity activity) {
        synchronized (this) {
            if (loggedInUser != null) {
                return false;
            }
            loggedInUser = "dmm-" + UUID.randomUUID().toString().substring(0, 8);
        }
        activity.startActivityForResult(new Intent("com.dmm.android.sdk.olgid.LOGIN"), 975914);
        return true;
    }

    public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {
        synchronized (this) {
            if (loggedInUser == null) {
                callback.onFailure(this, DmmOlgIdAccessTokenCallback.Kind.INTERNAL_SESSION, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                return;
            }
            sessionToken = UUID.randomUUID().toString();
        }
        callback.onSuccess(this, DmmOlgIdAccessTokenCallback.Kind.INTERNAL_SESSION);
    }

    public void getOlgId(DmmGetOlgIdCallback callback, String olgId) {
        String user;
        String token;
        synchronized (this) {
            user = loggedInUser;
            token = sessionToken;
        }
        if (token == null) {
            callback.onFailure(this, DmmGetOlgIdProgress.CHECK_USER, new DmmOlgIdResult(DmmOlgIdResult.ErrorKind.NotPublishedIntSession, 1000, null));
            return;
        }
        try {
            JSONObject body = new JSONObject().put("olg_id", olgId).put("user_id", user).put("session", token);
            callback.onSuccess(this, new DmmOlgIdResult(null, 0, body));
        } catch (Exception e) {
            callback.onFailure(this, DmmGetOlgIdProgress.GET_OLG_ID, new DmmOlgIdResult(DmmOlgIdResult.ErrorKind.OlgIdValidityError, 1001, null));
        }
    }

    public boolean registerProfile(Activity activity) {
        return false;
    }
}
