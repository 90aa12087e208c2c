package com.netease.mpay.oversea;

public class MpayConfig {

    /**
     * The language the game runs in; the SDK's texts and server requests follow it.
     */
    public enum GameLanguage {
        /**
         * Only English is defined; LanguageUtil also falls back to EN when no language is set.
         */
        EN("en", "US");

        private final String language;
        private final String region;

        GameLanguage(String language, String region) {
            this.language = language;
            this.region = region;
        }

        public String getLanguage() {
            return language;
        }

        public String getRegion() {
            return region;
        }
    }
}
