package com.lordavia.timerhelper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {

    /** Cancels the alarm that TimeUtil.scheduleAlarm set for clockId. */
    public static void cancelAlarm(Context context, String action, int clockId) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent alarm = PendingIntent.getBroadcast(context, clockId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
    }
}
