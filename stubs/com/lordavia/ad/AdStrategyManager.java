/*
 * Stand-in for the maker's ad service (com.lordavia.ad), which is not rebuilt: no placement is
 * configured, so no ad shows and nothing is fetched.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdStrategyManager {

    private static final AdStrategyManager INSTANCE = new AdStrategyManager();

    public static AdStrategyManager getInstance() {
        return INSTANCE;
    }

    /** No placement is configured. */
    public AdStrategy getStrategy(String placement) {
        return null;
    }
}
