package com.lordavia.timerhelper.util;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenWakeHelper {

    private static final int FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    /** Shows the screen over the lock screen, turns the screen on and keeps it on. */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(FLAGS);
    }

    public static void releaseScreenOn(Activity activity) {
        activity.getWindow().clearFlags(FLAGS);
    }
}
