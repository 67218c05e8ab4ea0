/*
 * Stand-in for the maker's ad service (com.lordavia.ad), which is not rebuilt: no placement is
 * configured, so no ad shows and nothing is fetched.
 */
package com.lordavia.ad;

import android.view.ViewGroup;

public class BaseAd {

    public void show(ViewGroup container) {
    }

    public void destroy() {
    }
}
