/*
 * Drives the alarm flow through Robolectric: AlarmReceiver firing, the ringing ClockActivity
 * screen, and its close and snooze buttons. Each test starts from AppTestBase's fresh store and
 * statics, seeds timers either through the UI or with store.insert, and then checks the database
 * state, the scheduled alarms, the media players and the activities started. The state numbers
 * checked are those listed in TimerRecord: 4 finished, 3 snoozed, 0 idle.
 */
package com.lordavia.timerhelper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.lordavia.timerhelper.activity.ClockActivity;
import com.lordavia.timerhelper.activity.MainActivity;
import com.lordavia.timerhelper.model.TimerRecord;
import com.lordavia.timerhelper.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTestBase {

    /**
     * Opens the ringing screen directly with an "id" extra, the same way AlarmReceiver's intent
     * does.
     */
    private ActivityController<ClockActivity> openAlarmScreen(int clockId) {
        return Robolectric.buildActivity(ClockActivity.class,
                new Intent(app, ClockActivity.class).putExtra("id", clockId)).setup();
    }

    @Test
    public void firedAlarmMarksTimerFinishedAndOpensRingingScreen() throws Exception {
        // Without a default alarm sound the screen shows a toast and finishes, as the second test
        // checks.
        defaultAlarmSound();
        MainActivity main = launch();
        // Starting the first row's timer schedules the alarm that is fired below.
        click(tapRow(main, 0), R.id.start_timer);
        nextActivity();
        // Firing the pending broadcast runs AlarmReceiver, which sets state 4 and starts
        // ClockActivity.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle(0);
        assertEquals(4, store.findByClockId(0).getTimerState());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), opened.getComponent().getClassName());

        long now = System.currentTimeMillis();
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class, opened).setup();
        idle(0);
        // The title combines the timer's begin text "15min " with a prefix.
        assertEquals("Timer-15min ", text(screen.get(), R.id.dialog_title));
        assertEquals("Apply a mask", text(screen.get(), R.id.dialog_message));
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying() && player.isLooping());
        // The pattern, not isVibrating: a closed screen's watchdog may still cancel the shared vibrator.
        assertArrayEquals(new long[]{100, 10, 100, 600}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // Ringing schedules a follow-up alarm five minutes out; 5000 ms of tolerance covers the
        // time the setup takes.
        assertEquals(now + 5 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);
        // afterMillis records when the screen rang.
        assertEquals(now, store.findByClockId(0).getAfterMillis(), 5000);
        screen.destroy();
    }

    @Test
    public void withoutDefaultAlarmSoundScreenSaysSoAndCloses() {
        // State 4 as if AlarmReceiver had already run, without a sound file being set up.
        store.insert(new TimerRecord(0, 4, "15min ", "", "tea", 0, 0, 0, 0));
        ActivityController<ClockActivity> screen = openAlarmScreen(0);
        assertEquals("Get alarm path failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void closeTurnsTimerIdleAndCancelsItsAlarm() throws Exception {
        defaultAlarmSound();
        store.insert(new TimerRecord(0, 4, "15min ", "", "tea", 0, 0, 0, 0));
        ActivityController<ClockActivity> screen = openAlarmScreen(0);
        idle(0);
        screen.get().findViewById(R.id.close_alarm).performClick();
        // Closing stops the ringing player and the timer's alarm, and then returns to
        // MainActivity.
        assertFalse(players.get(0).isPlaying());
        assertEquals(0, store.findByClockId(0).getTimerState());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(MainActivity.class.getName(), nextActivity());
        screen.destroy();
    }

    @Test
    public void snoozeRingsAgainInFiveMinutesAndListOpensSilentScreen() throws Exception {
        // Noon here, so the ring time five minutes on falls on the same day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 12 - System.currentTimeMillis() / 3600000 % 24)));
        defaultAlarmSound();
        // Clears the first-use flag in the "CountDown" preferences before MainActivity is launched
        // below.
        prefs.edit().putBoolean("isFirstUsed", false).apply();
        store.insert(new TimerRecord(0, 4, "15min ", "", "tea", 0, 0, 0, 0));
        store.insert(new TimerRecord(1, 4, "5min ", "", "nap", 0, 0, 0, 0));
        ActivityController<ClockActivity> screen = openAlarmScreen(0);
        long now = System.currentTimeMillis();
        // Snooze sets state 3 and a new alarm five minutes from now.
        screen.get().findViewById(R.id.alarm_later).performClick();
        screen.destroy();
        assertEquals(3, store.findByClockId(0).getTimerState());
        assertEquals(now + 5 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);

        MainActivity main = launch();
        View row = row(main, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.after_alarm_icon).getVisibility());
        // The row shows the snooze ring time computed from afterMillis plus five minutes.
        assertEquals(TimeUtil.formatTimeWithOffset(app, store.findByClockId(0).getAfterMillis()), text(row, R.id.tv_after_time));
        // Tapping a finished timer in the list snoozes it too, and opens the alarm screen.
        tapRow(main, 1);
        assertEquals(3, store.findByClockId(1).getTimerState());
        while (!ClockActivity.class.getName().equals(nextActivity())) ;

        // Counting players first means an unchanged count proves the screen for a snoozed timer
        // made no MediaPlayer.
        int players = this.players.size();
        ClockActivity silent = openAlarmScreen(1).get();
        assertEquals(players, this.players.size());
        assertEquals(View.VISIBLE, silent.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, silent.findViewById(R.id.alarm_later).getVisibility());
        // Back is consumed and the screen stays open; only the cancel button leaves it.
        assertTrue(silent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(silent.isFinishing());
        silent.findViewById(R.id.cancel).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        // Cancelling leaves the timer snoozed, unlike close_alarm.
        assertEquals(3, store.findByClockId(1).getTimerState());
    }
}
