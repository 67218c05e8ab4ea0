/*
 * Stand-in for the maker's ad service (com.lordavia.ad), which is not rebuilt: no placement is
 * configured, so no ad shows and nothing is fetched.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.provider.AdProvider;
import com.lordavia.ad.strategy.AdStrategy;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** No placement is configured. */
    public AdStrategy getStrategy(String placement) {
        return null;
    }

    /** No provider is configured. */
    public AdProvider getAdProvider(String name) {
        return null;
    }

    public void openAdPage(Activity activity) {
    }
}
