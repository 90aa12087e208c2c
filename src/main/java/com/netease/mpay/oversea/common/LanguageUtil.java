/*
 * Resolves UI text through Utils using the language held in Config, and falls back to EN for the
 * language code. It reads channel credentials from manifest meta-data to decide which login types
 * are usable. It also reports Google Play services status through GoogleApiAvailability.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.netease.mpay.oversea.MpayConfig;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.tools.Utils;

/**
 * Texts in the game's language, and the channel ids the app declares in its manifest meta-data.
 */
public class LanguageUtil {
    public static final String META_GOOGLE_SERVER_CLIENT_ID = "mpay_google_server_client_id";
    public static final String META_TWITTER_CONSUMER_KEY = "mpay_twitter_consumer_key";
    public static final String META_TWITTER_CONSUMER_SECRET = "mpay_twitter_consumer_secret";
    public static final String META_LINE_CHANNEL_ID = "mpay_line_channel_id";
    public static final String META_LINE_GAME_CHANNEL_ID = "mpay_line_game_channel_id";

    /**
     * The language is read from Config.language at call time, so a setLanguage made before this
     * call changes the result.
     */
    public static String getString(Context context, int resId) {
        return Utils.getString(context, Config.language, resId);
    }

    /**
     * resId must be non-null, because it unboxes to int on the way to getString.
     */
    public static String getErrorString(Context context, Integer resId) {
        return getString(context, resId);
    }

    /**
     * The game language's code, EN when none is set.
     */
    public static String getLanguage() {
        return (null == Config.language ? MpayConfig.GameLanguage.EN : Config.language).getLanguage();
    }

    /**
     * A channel whose login needs an id from the app is enabled only when the app declares it.
     */
    public static boolean isLoginTypeEnabled(Activity activity, LoginType loginType, String apiType) {
        // Example: GOOGLE without mpay_google_server_client_id meta-data gives false, while GUEST
        // or FACEBOOK fall through to the final true.
        if (LoginType.GOOGLE == loginType) {
            return !TextUtils.isEmpty(getGoogleServerClientId(activity));
        } else if (LoginType.TWITTER == loginType) {
            // Twitter needs both the key and the secret; if either is missing, the login type is
            // disabled.
            return !TextUtils.isEmpty(getTwitterConsumerKey(activity)) && !TextUtils.isEmpty(getTwitterConsumerSecret(activity));
        } else if (LoginType.LINE == loginType) {
            return !TextUtils.isEmpty(getLineChannelId(activity));
        } else if (LoginType.LINE_GAME == loginType) {
            return !TextUtils.isEmpty(getLineGameChannelId(activity));
        }
        return true;
    }

    public static String getGoogleServerClientId(Context context) {
        return Utils.getMetaData(context, META_GOOGLE_SERVER_CLIENT_ID);
    }

    public static String getTwitterConsumerKey(Activity activity) {
        return Utils.getMetaData(activity, META_TWITTER_CONSUMER_KEY);
    }

    public static String getTwitterConsumerSecret(Activity activity) {
        return Utils.getMetaData(activity, META_TWITTER_CONSUMER_SECRET);
    }

    public static String getLineChannelId(Context context) {
        return Utils.getMetaData(context, META_LINE_CHANNEL_ID);
    }

    public static String getLineGameChannelId(Context context) {
        return Utils.getMetaData(context, META_LINE_GAME_CHANNEL_ID);
    }

    /**
     * True unless the result is SERVICE_MISSING, so an outdated or disabled install still counts
     * as present.
     */
    public static boolean hasGooglePlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SERVICE_MISSING;
    }

    /**
     * Only SERVICE_VERSION_UPDATE_REQUIRED gives false; a missing service still returns true here.
     */
    public static boolean isGooglePlayServicesUpToDate(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * The strictest of the three checks: only SUCCESS counts.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
