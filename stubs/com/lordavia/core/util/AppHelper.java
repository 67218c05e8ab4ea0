/*
 * Stand-in for the maker's core library (com.lordavia.core), which no registry serves.
 */
package com.lordavia.core.util;

import android.app.Activity;

public class AppHelper {

    public static void onActivityCreated(Activity activity) {
    }

    /** Back sends the app to the background, so running timers go on. */
    public static void handleBackPressed(Activity activity) {
        activity.moveTaskToBack(true);
    }
}
