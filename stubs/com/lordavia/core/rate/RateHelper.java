/*
 * Stand-in for the maker's rating helper (com.lordavia.core), which no registry serves: opens this
 * app's store page.
 */
package com.lordavia.core.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateHelper {

    public static void rate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
