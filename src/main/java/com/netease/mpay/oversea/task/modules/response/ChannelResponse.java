/*
 * Holds per-login-type channel configuration plus related settings: UI texts, a server domain
 * list, whitelists and flags. The constructor seeds a fixed set of login types with enabled,
 * style-less entries, and putChannel later replaces them with configured ones. preloadIcons runs
 * on a background thread and sets iconsReady when it finishes. Until then, getIcon and
 * getButtonIcon return null. The remaining helpers read enabled state, ids, tags, labels and
 * parsed colours from the entry for one login type.
 */
package com.netease.mpay.oversea.task.modules.response;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.storage.cache.IconLoader;
import com.netease.mpay.oversea.widget.WidgetHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 渠道配置信息
 */
public class ChannelResponse extends Response {

    /**
     * Visual settings for one channel. hasIcon and hasButton are fixed in the constructor from
     * whether iconUrl and buttonIcon are non-empty, and no setter recomputes them.
     */
    public static class StyleConfig {
        private String buttonIcon;
        private String color;
        private String label;
        private String subLabel;
        private String iconUrl;

        private boolean hasIcon = false;
        private boolean hasButton = false;

        public StyleConfig(String button_icon, String color, String label, String sub_label, String icon_url) {
            this.buttonIcon = button_icon;
            this.color = color;
            this.label = label;
            this.subLabel = sub_label;
            this.iconUrl = icon_url;
            // TextUtils.isEmpty treats both null and "" as empty, so either value leaves the flag
            // false and the icon getters skip loading.
            this.hasIcon = !TextUtils.isEmpty(icon_url);
            this.hasButton = !TextUtils.isEmpty(buttonIcon);
        }

        public boolean hasIconFlag() {
            return this.hasIcon;
        }

        public String getButtonIcon() {
            return this.buttonIcon;
        }

        public String getIconUrl() {
            return this.iconUrl;
        }
    }

    /**
     * Per-login-type settings. Everything except enabled starts null and is filled through the
     * setters.
     */
    public static class ChannelEntry {
        private boolean enabled;
        private ArrayList<String> tags;
        private String id;
        private StyleConfig style;
        private String mode;

        public ChannelEntry(boolean enableFlag) {
            enabled = enableFlag;
            tags = null;
            id = null;
            style = null;
            mode = null;
        }

        public void setStyle(StyleConfig style) {
            this.style = style;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Null or empty tags are dropped. The list is created on the first accepted tag, so a
         * channel that never got one has null tags.
         */
        public void addTag(String tag) {
            if (!TextUtils.isEmpty(tag)) {
                if (tags == null) {
                    tags = new ArrayList<String>();
                }
                tags.add(tag);
            }
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Set by the preloadIcons thread after the loop over entries. Both icon getters check it
     * first.
     */
    public boolean iconsReady = false;
    public Texts texts = new Texts(null, null, null);
    public boolean authorized;
    public boolean enabledFlag = true;
    public boolean verifyStatus = true;
    public boolean apiLogout = false;
    public ServerList serverList;
    public ArrayList<String> jsBridgeWhitelist;
    public ArrayList<String> schemeWhitelist;
    /**
     * preloadIcons and putChannel lock on this map; the lookup methods read it without the lock.
     */
    private HashMap<LoginType, ChannelEntry> channelMap;
    public boolean debugMode;

    public ChannelResponse() {
        authorized = false;
        debugMode = false;
        channelMap = new HashMap<LoginType, ChannelEntry>();
        serverList = new ServerList();
        jsBridgeWhitelist = new ArrayList<String>();
        schemeWhitelist = new ArrayList<String>();
        // Because of this seeding, isChannelEnabled returns true for every listed login type
        // before any configuration arrives.
        initChannels();
    }

    public static class Texts {
        public String bindUserDescription, switchAccountDescription, loadUserConfirm;

        public Texts(String bindUserDescription, String switchAccountDescription,
                     String loadUserConfirm) {
            this.bindUserDescription = bindUserDescription;
            this.switchAccountDescription = switchAccountDescription;
            this.loadUserConfirm = loadUserConfirm;
        }
    }

    public static class ServerList {
        public long expire;
        public String version;
        public ArrayList<String> domains;

        public ServerList() {
            expire = 0;
            version = null;
            domains = new ArrayList<String>();
        }
    }

    /**
     * Returns null unless icons are ready, the context and channel are non-null, gameId is
     * non-empty and the style has an icon URL. Otherwise it loads the icon square, using the
     * icon_30 dimension for both width and height, and wraps the bitmap as a Drawable.
     */
    public Drawable getIcon(Context ctx, final String gameId, final LoginType channel) {
        Drawable icon = null;
        if (iconsReady && ctx != null && !TextUtils.isEmpty(gameId) && channel != null) {
            ChannelEntry entry = channelMap.get(channel);
            if (entry != null) {
                StyleConfig style = entry.style;
                if (style != null && style.hasIconFlag()) {
                    Bitmap bm = IconLoader.loadIcon(ctx, gameId, style.getIconUrl(), ctx.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_30), ctx.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_30));
                    icon = WidgetHelper.toDrawable(ctx, bm);
                }
            }
        }
        return icon;
    }

    public ChannelEntry getChannel(final LoginType channel) {
        return channelMap.get(channel);
    }

    /**
     * Each entry starts enabled with no id, tags, style or mode. Calling this again replaces any
     * configured entries.
     */
    public void initChannels() {
        channelMap.put(LoginType.GOOGLE, new ChannelEntry(true));
        channelMap.put(LoginType.FACEBOOK, new ChannelEntry(true));
        channelMap.put(LoginType.TWITTER, new ChannelEntry(true));
        channelMap.put(LoginType.GUEST, new ChannelEntry(true));
        channelMap.put(LoginType.STEAM, new ChannelEntry(true));
        channelMap.put(LoginType.LINE, new ChannelEntry(true));
        channelMap.put(LoginType.LINE_GAME, new ChannelEntry(true));
        channelMap.put(LoginType.AMAZON, new ChannelEntry(true));
        channelMap.put(LoginType.INHERIT, new ChannelEntry(true));
        channelMap.put(LoginType.DMM, new ChannelEntry(true));
        channelMap.put(LoginType.PSN, new ChannelEntry(true));
    }

    /**
     * Starts a new thread on each call and returns at once. Inside the map lock it passes both the
     * button image and the icon URL of every styled entry to IconLoader.preload, then sets
     * iconsReady.
     */
    public void preloadIcons(final Activity ctx, final String gameId) {
        Thread preload = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (channelMap) {
                    for (ChannelEntry entry : channelMap.values()) {
                        if (entry != null) {
                            final StyleConfig style = entry.style;
                            if (style != null) {
                                IconLoader.preload(ctx, gameId, style.buttonIcon);
                                IconLoader.preload(ctx, gameId, style.iconUrl);
                            }
                        }
                    }
                    iconsReady = true;
                }
            }
        });
        preload.start();
    }

    /**
     * Both arguments are still checked at run time despite the annotation; a null in either makes
     * the call do nothing.
     */
    public void putChannel(@NonNull final LoginType channel, final ChannelEntry entry) {
        if (channel != null && entry != null) {
            // Replacing under the map lock keeps this from interleaving with the preload loop.
            synchronized (channelMap) {
                channelMap.remove(channel);
                channelMap.put(channel, entry);
            }
        }
    }

    /**
     * Same gating as getIcon, but uses the button image URL and the button width and height
     * dimensions instead of a square size.
     */
    public Drawable getButtonIcon(Context ctx,
                                  final String gameId, final LoginType channel) {
        Drawable icon = null;
        if (iconsReady && ctx != null && !TextUtils.isEmpty(gameId) && channel != null) {
            ChannelEntry entry = channelMap.get(channel);
            if (entry != null) {
                StyleConfig style = entry.style;
                if (style != null && style.hasButton) {
                    Bitmap bm = IconLoader.loadIcon(ctx, gameId, style.getButtonIcon(),
                            ctx.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__button_width_254),
                            ctx.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__button_height_44));
                    icon = WidgetHelper.toDrawable(ctx, bm);
                }
            }
        }
        return icon;
    }

    /**
     * True only when the Google entry is enabled and its mode is exactly "games"; a mode of
     * "Games" or null gives false.
     */
    public boolean isGoogleGamesMode() {
        ChannelEntry entry = channelMap.get(LoginType.GOOGLE);
        return !TextUtils.isEmpty(entry.mode) && entry.mode.equals("games") ? entry.enabled : false;
    }

    /**
     * A login type with no entry counts as disabled.
     */
    public boolean isChannelEnabled(final LoginType channel) {
        return channelMap.get(channel) == null ? false : channelMap.get(channel).enabled;
    }

    public String getInheritId() {
        return getChannelId(LoginType.INHERIT);
    }

    /**
     * Null both for a login type with no entry and for an entry whose id was never set.
     * getInheritId, getSteamId, getPsnId and getDmmId all delegate here.
     */
    public String getChannelId(final LoginType channel) {
        ChannelEntry entry = channelMap.get(channel);
        return entry == null ? null : entry.id;
    }

    public String getSteamId() {
        return getChannelId(LoginType.STEAM);
    }

    /**
     * Null when the entry exists but never received a non-empty tag.
     */
    public ArrayList<String> getChannelTags(final LoginType channel) {
        return channelMap.get(channel).tags;
    }

    public String getPsnId() {
        return getChannelId(LoginType.PSN);
    }

    /**
     * A null channel, a missing entry and a missing style all yield null.
     */
    public String getSubLabel(final LoginType channel) {
        if (channel == null) {
            return null;
        }
        ChannelEntry entry = channelMap.get(channel);
        return entry != null && entry.style != null ? entry.style.subLabel : null;
    }

    public String getDmmId() {
        return getChannelId(LoginType.DMM);
    }

    /**
     * Returns the style's label field.
     */
    public String getLabel(final LoginType channel) {
        // Null handling matches getSubLabel.
        if (channel == null) {
            return null;
        }
        ChannelEntry entry = channelMap.get(channel);
        return entry != null && entry.style != null ? entry.style.label : null;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; for example, "#FF0000"
     * becomes 0xFFFF0000 with full alpha added.
     */
    public Integer getColor(final LoginType channel) {
        if (channel == null) {
            return null;
        }
        ChannelEntry entry = channelMap.get(channel);
        Integer color = null;
        if (entry != null && entry.style != null && !TextUtils.isEmpty(entry.style.color)) {
            // Any parse failure is swallowed and color stays null, so an unparseable string looks
            // the same to callers as a missing colour.
            try {
                color = Color.parseColor(entry.style.color);
            } catch (IllegalArgumentException iae) {
            } catch (Exception e) {
            }
        }
        return color;
    }
}
