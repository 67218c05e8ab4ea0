package com.lordavia.timerhelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordavia.timerhelper.activity.ClockActivity;
import com.lordavia.timerhelper.dao.TimerDao;
import com.lordavia.timerhelper.database.TimerDatabase;
import com.lordavia.timerhelper.model.TimerRecord;

/**
 * A timer's alarm: marks the timer finished (4) and opens the alarm screen for it.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int clockId = intent.getIntExtra("id", 0);
        TimerDao timerDao = new TimerDao(TimerDatabase.getInstance(context));
        TimerRecord record = timerDao.findByClockId(clockId);
        // The timer may have been deleted while its follow-up alarm was pending.
        if (record == null) {
            return;
        }
        record.setTimerState(4);
        timerDao.update(record);
        context.startActivity(new Intent(context, ClockActivity.class).putExtra("id", clockId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
