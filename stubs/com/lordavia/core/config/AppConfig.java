/*
 * Stand-in for the maker's remote config (com.lordavia.core), which no registry serves: the config
 * counts as loaded, with sharing on and no ads or promotions.
 */
package com.lordavia.core.config;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isConfigLoaded() {
        return true;
    }

    public boolean isShareEnabled() {
        return true;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public boolean isPromotionEnabled() {
        return false;
    }

    /** No banner is configured. */
    public Object getBannerOption() {
        return null;
    }
}
