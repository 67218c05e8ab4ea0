/*
 * Stand-in for the maker's app-store helper (com.lordavia.core), which no registry serves: opens
 * store pages with the system's ACTION_VIEW.
 */
package com.lordavia.core.market;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {

    private static final MarketHelper INSTANCE = new MarketHelper();

    public static MarketHelper getInstance() {
        return INSTANCE;
    }

    public boolean canShowChina() {
        return true;
    }

    public boolean isHideDeveloper() {
        return true;
    }

    public void openAppInMarket(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void openDeveloperApps(Activity activity, String developerName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(developerName))));
    }
}
