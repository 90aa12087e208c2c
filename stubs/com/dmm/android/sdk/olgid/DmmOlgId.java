// Stand-in for the DMM OLG ID SDK's DmmOlgId. login opens the login page (DmmLoginActivity, request
// code 975914) unless a user is signed in; publishing the internal session needs a signed-in user;
// the OLG ID answer is made from that user and the game's OLG ID, which must be given.
package com.dmm.android.sdk.olgid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DmmOlgId {
    private static final DmmOlgId instance = new DmmOlgId();

    static String signedInUser;
    private boolean sessionPublished;

    public static DmmOlgId getInstance() {
        return instance;
    }

    public void logout() {
        signedInUser = null;
        sessionPublished = false;
    }

    public boolean login(Activity activity) {
        if (signedInUser != null) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, DmmLoginActivity.class), 975914);
        return true;
    }

    public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {
        sessionPublished = signedInUser != null;
        if (sessionPublished) {
            callback.onSuccess(this, DmmOlgIdAccessTokenCallback.Kind.INTERNAL_SESSION);
        } else {
            callback.onFailure(this, DmmOlgIdAccessTokenCallback.Kind.INTERNAL_SESSION,
                    DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
        }
    }

    public void getOlgId(DmmGetOlgIdCallback callback, String olgId) {
        if (signedInUser == null || !sessionPublished) {
            callback.onFailure(this, DmmGetOlgIdProgress.CHECK_SESSION, new DmmOlgIdResult(signedInUser == null
                    ? DmmOlgIdResult.ErrorKind.RequireLogin : DmmOlgIdResult.ErrorKind.NotPublishedIntSession, 1000, null));
        } else if (TextUtils.isEmpty(olgId)) {
            callback.onFailure(this, DmmGetOlgIdProgress.CHECK_USER,
                    new DmmOlgIdResult(DmmOlgIdResult.ErrorKind.OlgIdValidityError, 3000, null));
        } else {
            try {
                String body = new JSONObject().put("dmm_user_id", signedInUser).put("olg_id", olgId)
                        .put("olg_user_id", Integer.toHexString((olgId + signedInUser).hashCode())).toString();
                callback.onSuccess(this, new DmmOlgIdResult(null, 0, body));
            } catch (JSONException e) {
                callback.onFailure(this, DmmGetOlgIdProgress.CHECK_USER,
                        new DmmOlgIdResult(DmmOlgIdResult.ErrorKind.CheckUserError, 1, null));
            }
        }
    }

    public boolean registerProfile(Activity activity) {
        // the stand-in's users have a profile already: there is nothing to register
        return false;
    }
}
