package com.netease.mpay.oversea.data.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.data.Serializer;
import com.netease.mpay.oversea.task.TaskType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The stored login: the server's user, its token and the channels bound to it.
 */
public class LoginInfo implements Serializable {
    /**
     * Records are stored serialized, so renaming or retyping fields breaks those already saved.
     */
    private static final long serialVersionUID = 1L;

    public String userId;
    public String token;
    /**
     * The server's login_token; stored records carry it under this field name.
     */
    public String nickname;
    public String account;
    public LoginType loginType;
    public String boundAccountIds;
    public ArrayList<LoginType> boundTypes;
    public String credential;
    public String extra;
    public UserProfile profile;
    public boolean loggedOut;
    /**
     * A new record starts with a valid token; a refused token makes isExpired true.
     */
    public boolean tokenValid = true;
    public boolean autoLogin;

    public static class UserProfile implements Serializable {
        private static final long serialVersionUID = 1L;

        public String userId;
        public String email;

        public UserProfile(String userId, String email) {
            this.userId = userId;
            this.email = email;
        }
    }

    public static class Builder {
        private final LoginInfo info = new LoginInfo();

        public Builder(String userId, String token, String loginToken, String account, LoginType loginType,
                       String boundAccountIds, ArrayList<LoginType> boundTypes) {
            info.userId = userId;
            info.token = token;
            // loginToken goes into nickname, the field the stored form keeps it in.
            info.nickname = loginToken;
            info.account = account;
            info.loginType = loginType;
            info.boundAccountIds = boundAccountIds;
            info.boundTypes = boundTypes;
        }

        /**
         * Fills what the new login lacks from the previous login of the same user; null is
         * ignored.
         */
        public Builder from(LoginInfo previous) {
            // Only a previous record of the same user id is used, so another user's data is never
            // copied.
            if (null != previous && TextUtils.equals(previous.userId, info.userId)) {
                // Empty strings count as missing, as do null lists and a null profile.
                if (TextUtils.isEmpty(info.nickname)) {
                    info.nickname = previous.nickname;
                }
                if (TextUtils.isEmpty(info.account)) {
                    info.account = previous.account;
                }
                if (TextUtils.isEmpty(info.boundAccountIds)) {
                    info.boundAccountIds = previous.boundAccountIds;
                }
                if (null == info.boundTypes) {
                    info.boundTypes = previous.boundTypes;
                }
                if (null == info.profile) {
                    info.profile = previous.profile;
                }
            }
            return this;
        }

        /**
         * A login made by the auto-login flow is refreshed in the background later.
         */
        public Builder setTaskType(TaskType taskType) {
            // Any other task type clears the flag.
            info.autoLogin = TaskType.AUTO_LOGIN == taskType;
            return this;
        }

        public Builder withLoginType(LoginType loginType) {
            info.loginType = loginType;
            return this;
        }

        public Builder setProfile(UserProfile profile) {
            info.profile = profile;
            return this;
        }

        public LoginInfo build() {
            return info;
        }
    }

    /**
     * A known user: one with a user id.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * A logged-out record, or one whose token the server refused, can't log in by itself.
     */
    public boolean isExpired() {
        return loggedOut || !tokenValid;
    }

    public boolean isLoggedIn() {
        // Needs a token as well as not being expired; a cleared session reads as logged out.
        return !isExpired() && !TextUtils.isEmpty(token);
    }

    /**
     * Makes the record ready for a login by its type: a missing type reads as UNKNOWN.
     */
    public void reload() {
        if (null == loginType) {
            loginType = LoginType.UNKNOWN;
        }
    }

    /**
     * A saved record always has a type and a list of bound types.
     */
    public void prepareSave() {
        // Sets UNKNOWN for a missing type before the list is checked.
        reload();
        if (null == boundTypes) {
            boundTypes = new ArrayList<LoginType>();
        }
    }

    /**
     * Drops the secrets of the session and keeps who the user is.
     */
    public void clearSession() {
        // userId, account and loginType stay, so the record still names the user.
        token = null;
        credential = null;
    }

    public byte[] toBytes() {
        return Serializer.serialize(this);
    }

    public static LoginInfo fromBytes(byte[] data) {
        Object o = Serializer.deserialize(data);
        return o instanceof LoginInfo ? (LoginInfo) o : null;
    }

    @Override
    public String toString() {
        // The token is masked; only whether one exists shows.
        return "LoginInfo{userId=" + userId + ", token=" + (TextUtils.isEmpty(token) ? "" : "******")
                + ", loginType=" + loginType + ", account=" + account + ", nickname=" + nickname
                + ", boundTypes=" + boundTypes + ", loggedOut=" + loggedOut + ", tokenValid=" + tokenValid + "}";
    }
}
