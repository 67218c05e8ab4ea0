/*
 * Robolectric tests that drive the timer list through its own widgets and then check what the rest
 * of the app saw: row text, the store's records, prefs, scheduled alarms, started activities and
 * services, toasts and the wake lock. The shared fields and helpers (launch, store, prefs,
 * rowText, tapRow, click, idle, alarms) come from AppTestBase. pick and answer act on whichever
 * dialog opened last, so each must follow right after the click that opens its dialog. idle lets
 * the given milliseconds pass, which is what moves the countdowns between assertions.
 */
package com.lordavia.timerhelper;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.lordavia.timerhelper.activity.MainActivity;
import com.lordavia.timerhelper.activity.SettingActivity;
import com.lordavia.timerhelper.activity.SplashActivity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.lordavia.timerhelper.model.TimerRecord;
import com.lordavia.timerhelper.util.TimeUtil;
import com.lordavia.timerhelper.view.RoundProgressBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /** The README's start command runs this: it prints the rows the launcher screen shows. */
    @Test
    public void startShowsSeededTimersOnceAndSplashOnce() throws Exception {
        MainActivity main = launch();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getCount() - 1; i++) {
            rows.add(rowText(main, i));
        }
        System.out.println("Timers shown:\n  " + String.join("\n  ", rows));
        // Seeded rows show the unit form of the duration, a "|" and the message, and appear in the
        // order 15 min, 30 min, 40 min, 1 hour, 2 hours.
        assertEquals(Arrays.asList("15min |Apply a mask", "30min |Take a nap", "40min |Exercise", "1hour |Read",
                "2hour |Cook"), rows);
        assertEquals(SplashActivity.class.getName(), nextActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.share).getVisibility());
        // With no ad placement, every ad view stays GONE while the share button stays visible.
        assertEquals(View.GONE, main.findViewById(R.id.ad).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_float).getVisibility());

        MainActivity again = launch();
        // A second launch still shows 6 entries, so the seeded timers are not inserted again.
        assertEquals(6, list(again).getAdapter().getCount());
        assertNull(nextActivity());
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash screen finishes itself once a second has passed.
        idle(1000);
        assertTrue(splash.isFinishing());
    }

    /** Sets the picker's wheels and message the way a user does, then confirms. */
    private static void pick(int hours, int minutes, int seconds, String message) {
        // Reads the latest dialog, so a picker must have just been opened by a click.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View root = picker.getWindow().getDecorView();
        // The wheels are taken in layout order as hours, minutes, seconds.
        List<NumberPicker> wheels = views(root, NumberPicker.class);
        wheels.get(0).setValue(hours);
        wheels.get(1).setValue(minutes);
        wheels.get(2).setValue(seconds);
        List<EditText> fields = views(root, EditText.class);
        // NumberPicker holds an EditText of its own, so the message field is the last EditText
        // found, not the first.
        fields.get(fields.size() - 1).setText(message);
        click(root, "OK");
        assertFalse(picker.isShowing());
    }

    @Test
    public void addAppendsTimersWithNextIdsAndKeepsLastMessageWhenEmpty() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.add_new_timer).performClick();
        // The new timers take clock ids 5 and 6, right after the seeded ids 0 to 4.
        pick(0, 20, 0, "Tea");
        main.findViewById(R.id.add_new_timer).performClick();
        // An empty message here still yields "Tea", so an empty message reuses the last one
        // entered.
        pick(1, 0, 5, "");
        // Rows added through the picker show the colon form (hh:mm:ss) rather than the unit form
        // of seeded rows.
        assertEquals("00:20:00|Tea", rowText(main, 5));
        assertEquals("01:00:05|Tea", rowText(main, 6));
        assertEquals("Tea", store.findByClockId(6).getMsg());
        // The clock_id pref holds the next id to hand out: 7 after ids 5 and 6 were used.
        assertEquals(7, prefs.getInt("clock_id", 0));
    }

    @Test
    public void editPresetsPickerWithRowAndRewritesIt() throws Exception {
        MainActivity main = launch();
        // Row 3 is the seeded "1hour |Read" timer, so the picker opens preset to 1, 0, 0 with
        // "Read".
        click(tapRow(main, 3), R.id.edit_timer);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(wheels.get(0).getValue(), wheels.get(1).getValue(), wheels.get(2).getValue()));
        List<EditText> fields = views(picker, EditText.class);
        assertEquals("Read", fields.get(fields.size() - 1).getText().toString());
        pick(1, 30, 0, "Read more");
        assertEquals("01:30:00|Read more", rowText(main, 3));
        assertEquals("01:30:00", store.findByClockId(3).getBeginTime());
        // Still 5 records, so an edit rewrites the record in place instead of adding one.
        assertEquals(5, store.loadAll().size());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    @Test
    public void deleteAsksFirstThenRemovesRowStopsAlarmAndSaysSo() throws Exception {
        MainActivity main = launch();
        // Starting the timer first means an alarm is scheduled, so the delete can be seen to
        // cancel it.
        click(tapRow(main, 1), R.id.start_timer);
        click(tapRow(main, 1), R.id.delete_timer);
        // The negative button leaves row 1 and its record as they were.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("30min |Take a nap", rowText(main, 1));

        click(tapRow(main, 1), R.id.delete_timer);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Once row 1 is deleted, the next seeded timer moves up into position 1.
        assertEquals("40min |Exercise", rowText(main, 1));
        assertNull(store.findByClockId(1));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Timer deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runCountsDownSchedulesAlarmAndStartsNotification() throws Exception {
        MainActivity main = launch();
        View row = row(main, 0);
        long now = System.currentTimeMillis();
        // Row 0 is the 15-minute timer: 15 × 60000 = 900000 ms.
        click(tapRow(main, 0), R.id.start_timer);
        idle(1000);
        assertEquals("14min 59s ", text(row, R.id.tv_show_time));
        // One second into 900 leaves 899, and the ring shows 99.
        assertEquals(99, ((RoundProgressBar) row.findViewById(R.id.circle_seekbar)).getProgress());
        long started = store.findByClockId(0).getStartMillis();
        assertEquals("Started at " + TimeUtil.formatClockTime(app, started), text(row, R.id.tv_currentTime));
        assertEquals(TimeUtil.formatClockTime(app, started + 900000), text(row, R.id.tv_after_time));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm fires 900000 ms after the start, give or take 2 s for the time the click
        // takes.
        assertEquals(now + 900000, alarm.triggerAtTime, 2000);
        // The alarm's intent carries the clock id, 0 for this row.
        assertEquals(0, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
        assertEquals("15min ", shadowOf(app).getNextStartedService().getStringExtra("time"));
        assertEquals(1, store.findByClockId(0).getTimerState());
    }

    @Test
    public void pauseStoresShownTimeAndGoOnResumesFromIt() throws Exception {
        MainActivity main = launch();
        View row = row(main, 0);
        click(tapRow(main, 0), R.id.start_timer);
        idle(60000);
        click(tapRow(main, 0), R.id.pause_timer);
        // The five seconds after the pause must not move the display, which stays at the value
        // shown when paused.
        idle(5000);
        assertEquals("14min ", text(row, R.id.tv_show_time));
        assertEquals(2, store.findByClockId(0).getTimerState());
        // The pause stores the shown unit-form text as the stop time, and that text is what a
        // resume counts down from.
        assertEquals("14min ", store.findByClockId(0).getStopTime());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        Dialog options = tapRow(main, 0);
        // A paused row's options dialog relabels the start button "Go on".
        assertEquals("Go on", text(options.findViewById(R.id.start_timer), R.id.start_timer));
        long now = System.currentTimeMillis();
        click(options, R.id.start_timer);
        idle(1000);
        assertEquals("13min 59s ", text(row, R.id.tv_show_time));
        // The resumed alarm is set for the 14 minutes left, not the 15 the timer began with.
        assertEquals(now + 14 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime, 2000);
        assertEquals(1, store.findByClockId(0).getTimerState());
    }

    @Test
    public void cancelFromIconOrOptionsResetsToIdle() throws Exception {
        MainActivity main = launch();
        View row = row(main, 0);
        // Tapping the timer icon starts an idle timer, and tapping it again cancels a running one.
        row.findViewById(R.id.timer_img).performClick();
        idle(3000);
        assertEquals(1, store.findByClockId(0).getTimerState());
        assertEquals(1, alarms().getScheduledAlarms().size());
        row.findViewById(R.id.timer_img).performClick();
        // A cancel puts the full duration back in the row, empties the ring and clears the alarm.
        assertEquals("15min ", text(row, R.id.tv_show_time));
        assertEquals(0, store.findByClockId(0).getTimerState());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        click(tapRow(main, 0), R.id.start_timer);
        idle(3000);
        click(tapRow(main, 0), R.id.cancel_timer);
        idle(3000);
        assertEquals("15min ", text(row, R.id.tv_show_time));
        assertEquals(0, ((RoundProgressBar) row.findViewById(R.id.circle_seekbar)).getProgress());
        assertEquals(0, store.findByClockId(0).getTimerState());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void reopenContinuesRunningShowsPausedAndResetsExpired() throws Exception {
        // Turning isFirstUsed off keeps the seeded timers out, so only the four records below
        // exist.
        prefs.edit().putBoolean("isFirstUsed", false).apply();
        long now = System.currentTimeMillis();
        // The argument order is clock id, state, begin time, stop time, message, start, pause,
        // continue and after millis. Record 0 is a 1-minute timer started 10 minutes ago, so it
        // has run out.
        store.insert(new TimerRecord(0, 1, "1min ", "", "expired", now - 10 * 60000, 0, 0, 0));
        store.insert(new TimerRecord(1, 1, "15min ", "", "running", now - 5 * 60000, 0, 30000, 0));
        // Record 2 is paused with "2min " left of "8min ", which the ring shows as 25 (2 of 8).
        store.insert(new TimerRecord(2, 2, "8min ", "2min ", "paused", now - 960000, now - 600000, 0, 0));
        // A second expired record checks that the reset applies to each expired timer, not just
        // the first.
        store.insert(new TimerRecord(3, 1, "1min ", "", "expired too", now - 10 * 60000, 0, 0, 0));
        MainActivity main = launch();
        // An expired timer opens reset to state 0, still showing its full duration.
        assertEquals("1min |expired", rowText(main, 0));
        assertEquals(0, store.findByClockId(0).getTimerState());
        long left = TimeUtil.parseDurationToMillis(app, text(row(main, 1), R.id.tv_show_time));
        assertEquals(10 * 60000 + 30000, left, 5000);
        assertEquals(now + 10 * 60000 + 30000, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);
        idle(2000);
        // Two more seconds take two seconds off the shown remaining time, so the reopened timer
        // keeps counting.
        assertEquals(TimeUtil.formatLocalizedDuration(app, left / 1000 - 2) + "|running", rowText(main, 1));
        assertEquals("2min |paused", rowText(main, 2));
        assertEquals(25, ((RoundProgressBar) row(main, 2).findViewById(R.id.circle_seekbar)).getProgress());
        assertEquals("1min |expired too", rowText(main, 3));
        assertEquals(0, store.findByClockId(3).getTimerState());
    }

    @Test
    public void shareSheetBackWakeLockAndSplashOnReturn() throws Exception {
        ActivityController<MainActivity> controller = launchController();
        MainActivity main = controller.get();
        // Takes the splash start out of the way so that later nextActivity calls see only new
        // starts.
        nextActivity();
        // The screen_on setting defaults to on, so the main screen holds a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Timer Helper https://play.google.com/store/apps/details?id=com.lordavia.timerhelper",
                send.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.add_new_timer).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the picker open, Back closes the dialog and consumes the key without leaving the
        // screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // A second Back moves the task to the background instead of finishing the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(main).isTaskMovedToBack());

        controller.pause().resume().pause();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.switch_screen_on).performClick();
        // Once both screens are stopped, BaseActivity's count of started screens is zero.
        controller.stop();
        settings.pause().stop();
        assertNull(nextActivity());
        // Restarting a screen from that zero count makes BaseActivity call onAppForeground, and
        // the splash screen starts on the return.
        settings.restart().start().resume().pause();
        assertEquals(SplashActivity.class.getName(), nextActivity());
        controller.restart().start().resume().pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
