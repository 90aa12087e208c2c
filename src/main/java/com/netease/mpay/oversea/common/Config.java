package com.netease.mpay.oversea.common;

import android.text.TextUtils;

import com.netease.mpay.oversea.MpayConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's process-wide settings and state.
 */
public class Config {
    public static final String EXT_CONFIG_FOR_LOGOUT = "logout";
    /**
     * Pages navigate to a URL with this prefix when the user cancels them.
     */
    public static final String CANCEL_URL_PREFIX = "mpay://cancel";

    public static boolean initialized = false;
    public static String clientId;
    public static String clientSecret;
    /**
     * The API server, from the stored SdkConfig: a host, or a base URL with its scheme.
     */
    public static String apiHost;
    public static boolean permissionRequired = false;
    /**
     * Null until set; LanguageUtil then reads it as EN.
     */
    public static MpayConfig.GameLanguage language;
    public static boolean debugMode = false;
    public static boolean logEnabled = false;
    public static boolean trialPlay = false;
    public static boolean apiConnectEnabled = false;
    public static boolean ext_config_enable_gg = false;
    public static String appChannel;
    public static String customUuid;
    public static int networkErrorState = 0;
    public static int defaultNetworkErrorState = 0;
    public static final AtomicBoolean autoLoginEnabled = new AtomicBoolean(true);
    public static final AtomicBoolean loginRecorded = new AtomicBoolean(false);
    public static final AtomicBoolean retryOnFail = new AtomicBoolean(false);

    /**
     * The base URL that requests start with, made from apiHost: https when it names no scheme,
     * without a trailing slash. Null while no host is set.
     */
    public static String getApiUrl() {
        // A null or empty host both give null.
        if (TextUtils.isEmpty(apiHost)) {
            return null;
        }
        // A host that carries its own scheme keeps it.
        String url = apiHost.contains("://") ? apiHost : "https://" + apiHost;
        // Only one trailing slash is removed.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
