/*
 * Answers which social-login permissions the SDK should request. Each platform's scope list is
 * read from the tag list the SDK config holds for that platform, and a scope counts as enabled
 * when the list contains exactly that string. Facebook's permission list always includes
 * "public_profile" and adds "email" only when it is configured.
 */
package com.netease.mpay.oversea.task.handlers;

import android.text.TextUtils;

import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialPermissions {

    public static boolean hasGoogleEmailScope() {
        return hasPlatformScope(LoginType.GOOGLE, "email");
    }

    /**
     * Returns false when the platform has no tags or the scope is null or empty; the match uses
     * equals, so it is exact and case-sensitive.
     */
    public static boolean hasPlatformScope(LoginType platform, String scope) {
        ArrayList<String> scopes = SdkContext.getInstance().getConfig().getChannelTags(platform);
        if (scopes != null && !scopes.isEmpty() && !TextUtils.isEmpty(scope)) {
            for (String s : scopes) {
                if (scope.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasFacebookEmailScope() {
        return hasPlatformScope(LoginType.FACEBOOK, "email");
    }

    public static List<String> getFacebookScopes() {
        if( SocialPermissions.hasFacebookEmailScope() ) {
            return Arrays.asList(new String[]{"public_profile", "email"});
        }
        else {
            return Arrays.asList(new String[]{"public_profile"});
        }
    }
}
