/*
 * Posts the app's single ongoing notification and takes its text from the "time" extra of each
 * start intent. Every onStartCommand rebuilds the notification and reposts it under the same id,
 * which replaces the previous one, and onDestroy cancels it. On Android O and later the
 * low-importance channel is created first, because a notification cannot be posted to a channel
 * that does not exist.
 */
package com.lordavia.timerhelper.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lordavia.timerhelper.R;
import com.lordavia.timerhelper.activity.MainActivity;

/**
 * Shows an ongoing notification with the given "time" while timers are active; stopping the
 * service removes it.
 */
public class NotificationService extends Service {

    /**
     * A fixed id, so repeated starts update one notification and onDestroy knows what to cancel.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "timers";

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one that already exists does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification opens MainActivity; the intent carries no extras.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.alarm_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("time"))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        // START_NOT_STICKY means the system does not restart the service after killing it, so
        // onStartCommand never gets a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
