// Stand-in for the LINE Game SDK's LGCoreLiteSocialGraphListener: receives the answers of the
// social-graph calls (the stand-in answers isAuthValid).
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
