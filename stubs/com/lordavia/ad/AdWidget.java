/*
 * Stand-in for the maker's ad service (com.lordavia.ad), which is not rebuilt: no placement is
 * configured, so no ad shows and nothing is fetched.
 */
package com.lordavia.ad;

import android.view.ViewGroup;

public class AdWidget {

    public void setOption(Object option) {
    }

    public void attach(ViewGroup container) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
