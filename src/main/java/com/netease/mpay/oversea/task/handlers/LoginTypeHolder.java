/*
 * Works out how each login type is shown: an icon and a label, plus a text colour for switch
 * buttons. Both static lookups first ask the SDK config for per-app overrides, then fall back
 * field by field to built-in resources chosen by LoginTypeStyle.forLoginType. That method picks a
 * drawable pair, title string and colour for each type, and for GOOGLE it also checks the Google
 * Games mode flag. getLoginInfo uses the small icon and sub label; getLoginInfoWithColor uses the
 * switch icon, main label and a colour. The holder pairs a LoginType with arbitrary data, and
 * SimpleLoginInfo and BindLoginInfo wrap a LoginTypeInfo with an extra label and, for binding,
 * enabled and visible flags.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.widget.WidgetHelper;

/**
 * Generic over the per-entry payload; loginType is fixed at construction, while data is public and
 * not final, so callers may replace it.
 */
public class LoginTypeHolder<Data> {
    public Data data;
    public final LoginType loginType;

    /**
     * Result of both lookups; its fields are set only in the constructors and read through
     * getters.
     */
    public static class LoginTypeInfo {
        private Drawable icon;
        private String label;
        /**
         * The text colour set by getLoginInfoWithColor; -1 for plain entries.
         */
        private int color;

        public LoginTypeInfo(String label, Drawable icon) {
            this(label, icon, -1);
        }

        public LoginTypeInfo(String label, Drawable icon, int color) {
            this.icon = icon;
            this.label = label;
            this.color = color;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }
    }

    public static LoginTypeInfo getLoginInfo(Activity activity, LoginType loginType) {
        // An icon configured for this app id wins; the built-in small icon is loaded only when the
        // config returns null.
        Drawable icon = SdkContext.getInstance().getConfig().getIcon(activity, SdkContext.getInstance().getAppId(), loginType);
        // forLoginType returns null for types it does not handle, and the fallback below then
        // throws NullPointerException. INHERIT has no small icon of its own and uses its switch
        // icon.
        LoginTypeStyle loginTypeStyle = LoginTypeStyle.forLoginType(loginType);
        if (icon == null) {
            // Activity.getDrawable exists from API 21 (LOLLIPOP); older releases go through
            // Resources.getDrawable with the same resource id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = activity.getDrawable(loginTypeStyle.smallIconRes);
            } else {
                icon = activity.getResources().getDrawable(loginTypeStyle.smallIconRes);
            }
        }
        String label = SdkContext.getInstance().getConfig().getSubLabel(loginType);
        // A null or empty configured sub label both fall back to the style's title string, so the
        // config can override the text and the icon separately.
        if (TextUtils.isEmpty(label)) {
            label = activity.getString(loginTypeStyle.titleRes);
        }
        return new LoginTypeInfo(label, icon);
    }

    /**
     * Same lookup as getLoginInfo, but using the switch icon and label, and with a text colour.
     */
    public static LoginTypeInfo getLoginInfoWithColor(Activity activity, LoginType loginType) {
        // Uses the config's button icon rather than the small icon that getLoginInfo asks for.
        Drawable icon = SdkContext.getInstance().getConfig().getButtonIcon(activity, SdkContext.getInstance().getAppId(), loginType);
        LoginTypeStyle loginTypeStyle = LoginTypeStyle.forLoginType(loginType);
        if (icon == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = activity.getDrawable(loginTypeStyle.switchIconRes);
            } else {
                icon = activity.getResources().getDrawable(loginTypeStyle.switchIconRes);
            }
        }
        String label = SdkContext.getInstance().getConfig().getLabel(loginType);
        if (TextUtils.isEmpty(label)) {
            label = activity.getString(loginTypeStyle.titleRes);
        }
        // The config returns an Integer, so null means no override; the fallback resolves colorRes
        // through WidgetHelper, e.g. AMAZON without a configured colour gets button_font_01 and
        // FACEBOOK gets button_font_03. The value is unboxed into the int constructor argument.
        Integer color = SdkContext.getInstance().getConfig().getColor(loginType);
        if (color == null) {
            color = new Integer(WidgetHelper.getColor(activity, loginTypeStyle.colorRes));
        }
        return new LoginTypeInfo(label, icon, color);
    }

    /**
     * Bundles the four resource ids for one login type; a new instance is built on every lookup
     * and none is cached.
     */
    static class LoginTypeStyle {
        public final int smallIconRes;
        public final int switchIconRes;
        public final int titleRes;
        public final int colorRes;

        /**
         * Parameters come in the order small icon, switch icon, title, colour; the assignments use
         * a different order, but each field gets its own argument.
         */
        LoginTypeStyle(int smallIconRes, int switchIconRes, int titleRes, int colorRes) {
            this.smallIconRes = smallIconRes;
            this.titleRes = titleRes;
            this.switchIconRes = switchIconRes;
            this.colorRes = colorRes;
        }

        public static LoginTypeStyle forLoginType(LoginType loginType) {
            switch (loginType) {
                case GOOGLE:
                    // GOOGLE is the only case whose style depends on config: in Google Games mode
                    // it uses the games icons, the Play Games title and button_font_03, otherwise
                    // the plain Google icons, title and button_font_02.
                    if (SdkContext.getInstance().getConfig().isGoogleGamesMode()) {
                        return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_google_games_small,
                                R.drawable.netease_mpay_oversea__ic_switch_google_games,
                                R.string.netease_mpay_oversea__google_play_games,
                                R.color.netease_mpay_oversea__button_font_03);
                    } else {
                        return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_google_auth_small,
                                R.drawable.netease_mpay_oversea__ic_switch_google,
                                R.string.netease_mpay_oversea__google,
                                R.color.netease_mpay_oversea__button_font_02);
                    }

                case FACEBOOK:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_facebook_small,
                            R.drawable.netease_mpay_oversea__ic_switch_facebook,
                            R.string.netease_mpay_oversea__facebook,
                            R.color.netease_mpay_oversea__button_font_03);
                case TWITTER:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_twitter_small,
                            R.drawable.netease_mpay_oversea__ic_switch_twitter,
                            R.string.netease_mpay_oversea__twitter,
                            R.color.netease_mpay_oversea__button_font_03);
                case LINE:
                // LINE and LINE_GAME share one style, so both show the same icons, title and
                // colour.
                case LINE_GAME:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_line_small,
                            R.drawable.netease_mpay_oversea__ic_switch_line,
                            R.string.netease_mpay_oversea__line,
                            R.color.netease_mpay_oversea__button_font_03);
                case STEAM:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_steam_small,
                            R.drawable.netease_mpay_oversea__ic_switch_steam,
                            R.string.netease_mpay_oversea__steam,
                            R.color.netease_mpay_oversea__button_font_03);
                case DMM:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_dmm_small,
                            R.drawable.netease_mpay_oversea__ic_switch_dmm,
                            R.string.netease_mpay_oversea__dmm,
                            R.color.netease_mpay_oversea__button_font_03);
                case PSN:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_psn_small,
                            R.drawable.netease_mpay_oversea__ic_switch_psn,
                            R.string.netease_mpay_oversea__psn,
                            R.color.netease_mpay_oversea__button_font_03);
                case AMAZON:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_amazon_small,
                            R.drawable.netease_mpay_oversea__ic_switch_amazon,
                            R.string.netease_mpay_oversea__amazon,
                            R.color.netease_mpay_oversea__button_font_01);
                case INHERIT:
                    return new LoginTypeStyle(R.drawable.netease_mpay_oversea__ic_switch_inherit,
                            R.drawable.netease_mpay_oversea__ic_switch_inherit,
                            R.string.netease_mpay_oversea__inherit,
                            R.color.netease_mpay_oversea__button_font_03);
                default:
                    return null;
            }
        }
    }

    public LoginTypeHolder(LoginType loginType, Data data) {
        this.data = data;
        this.loginType = loginType;
    }

    /**
     * A LoginTypeInfo with an optional extra label; the one-argument constructor leaves label
     * null.
     */
    public static class SimpleLoginInfo {
        public final String label;
        public final LoginTypeInfo info;

        public SimpleLoginInfo(LoginTypeInfo info) {
            this(info, null);
        }

        public SimpleLoginInfo(LoginTypeInfo info, String label) {
            this.label = label;
            this.info = info;
        }
    }

    /**
     * Entry for binding screens: info supplies the icon and text, label is an extra string from
     * the caller, and enabled and visible are independent flags.
     */
    public static class BindLoginInfo {
        public final LoginTypeInfo info;
        public final boolean enabled;
        public final boolean visible;
        public final String label;

        public BindLoginInfo(LoginTypeInfo info, String label, boolean enabled, boolean visible) {
            this.info = info;
            this.label = label;
            this.enabled = enabled;
            this.visible = visible;
        }
    }
}
