/*
 * Stand-in for the maker's ad service (com.lordavia.ad), which is not rebuilt: no placement is
 * configured, so no ad shows and nothing is fetched.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdWidgetFactory {

    public static AdWidget create(AdStrategy strategy) {
        return new AdWidget();
    }
}
