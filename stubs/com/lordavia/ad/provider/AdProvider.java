/*
 * Stand-in for the maker's ad service (com.lordavia.ad), which is not rebuilt: no placement is
 * configured, so no ad shows and nothing is fetched.
 */
package com.lordavia.ad.provider;

import android.app.Activity;

public class AdProvider {

    public void openLink(Activity activity, String url) {
    }
}
