// Stand-in for LINE Game's LGCoreLiteSocialGraphListener (sign-in SDK, not rebuilt here).
package com.linecorp.lgcorelite.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public interface LGCoreLiteSocialGraphListener {
    void onGetMyFriendsAsyncComplete(int statusCode, String message, Users users);

    void onGetMyGameFriendsAsyncComplete(int statusCode, String message, Users users);

    void onGetMyNonGameFriendsAsyncComplete(int statusCode, String message, Users users);

    void onGetMyProfileAsyncComplete(int statusCode, String message, Profile profile);

    void onGetProfilesAsyncComplete(int statusCode, String message, Users users);

    void onIsAuthValidAsyncComplete(int statusCode, String message, boolean isValid);

    void onSendMessageAsyncComplete(int statusCode, String message);
}
