package com.lordavia.timerhelper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lordavia.timerhelper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Duration and clock texts, and the alarm that ends a timer. Durations are written in two forms
 * that parseDurationToMillis reads back: units ("1hour 2min 5s ") and colons ("01:02:05").
 */
public class TimeUtil {

    private static final Pattern UNIT = Pattern.compile("(\\d+)\\s*([^\\d\\s]+)");

    /** Each non-zero unit as number, unit word and one space: 3725 gives "1hour 2min 5s ", 0 "0s ". */
    public static String formatLocalizedDuration(Context context, long seconds) {
        StringBuilder text = new StringBuilder();
        if (seconds >= 3600) {
            text.append(seconds / 3600).append(context.getString(R.string.unit_hour)).append(' ');
        }
        if (seconds / 60 % 60 > 0) {
            text.append(seconds / 60 % 60).append(context.getString(R.string.unit_minute)).append(' ');
        }
        if (seconds % 60 > 0 || text.length() == 0) {
            text.append(seconds % 60).append(context.getString(R.string.unit_second)).append(' ');
        }
        return text.toString();
    }

    /** HH:mm:ss of a duration: 900 gives "00:15:00". */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Local wall-clock HH:mm:ss. */
    public static String formatClockTime(Context context, long epochMillis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(epochMillis));
    }

    /** The clock time five minutes after epochMillis, when a snoozed or follow-up alarm rings. */
    public static String formatTimeWithOffset(Context context, long epochMillis) {
        return formatClockTime(context, epochMillis + 5 * 60 * 1000);
    }

    /** Reads both duration forms, as hours, minutes and seconds; unknown words count nothing. */
    public static long parseDurationToMillis(Context context, String duration) {
        long seconds = 0;
        if (duration.contains(":")) {
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } else {
            Matcher unit = UNIT.matcher(duration);
            while (unit.find()) {
                long count = Long.parseLong(unit.group(1));
                String word = unit.group(2);
                if (word.equals(context.getString(R.string.unit_hour))) {
                    seconds += count * 3600;
                } else if (word.equals(context.getString(R.string.unit_minute))) {
                    seconds += count * 60;
                } else if (word.equals(context.getString(R.string.unit_second))) {
                    seconds += count;
                }
            }
        }
        return seconds * 1000;
    }

    /** Sets, or replaces, the alarm of clockId to ring when the duration from now is over. */
    public static void scheduleAlarm(Context context, String duration, int clockId, String msg) {
        Intent intent = new Intent("com.example.alarm.clock").putExtra("id", clockId).putExtra("msg", msg);
        PendingIntent alarm = AlarmHelper.alarmIntent(context, intent, clockId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + parseDurationToMillis(context, duration), alarm);
    }
}
