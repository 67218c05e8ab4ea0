package com.lordavia.timerhelper.util;

import android.app.Activity;
import android.content.Intent;

import com.lordavia.timerhelper.R;

public class ActivityHelper {

    private static final ActivityHelper INSTANCE = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the system share sheet with a text naming the app and its store page. */
    public void bindActivity(Activity activity) {
        String text = activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
