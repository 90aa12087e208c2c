package com.netease.mpay.oversea.web;

/**
 * What a web page of the SDK is told about its host: orientation, SDK version and base URL.
 */
public class Config {
    /**
     * Set once at construction. WebViewEx puts landscape and sdkVersion into the user agent.
     */
    public final boolean landscape;
    public final String sdkVersion;
    public final String baseUrl;

    public Config(boolean landscape, String sdkVersion, String baseUrl) {
        this.landscape = landscape;
        this.sdkVersion = sdkVersion;
        this.baseUrl = baseUrl;
    }
}
