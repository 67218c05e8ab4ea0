package com.lordavia.timerhelper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {

    /** Cancels the alarm that TimeUtil.scheduleAlarm set for clockId. */
    public static void cancelAlarm(Context context, String action, int clockId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, new Intent(action), clockId));
    }

    /** The broadcast that rings clockId's alarm: scheduleAlarm sets it, cancelAlarm finds it again. */
    static PendingIntent alarmIntent(Context context, Intent intent, int clockId) {
        return PendingIntent.getBroadcast(context, clockId, intent.setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
