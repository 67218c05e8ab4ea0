/*
 * Base class for the app's Robolectric tests. Before each test it resets the process-wide state
 * the app keeps: the TimerDatabase singleton, MainActivity's static counters, and the media player
 * shadows. Then it opens the store and preferences that tests read and write. The helpers launch
 * MainActivity the way the launcher does, tap list rows, find views and text, run the main looper,
 * and inspect started activities and scheduled alarms, so subclasses can write tests as user
 * actions followed by assertions on stored records.
 */
package com.lordavia.timerhelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.timerhelper.activity.MainActivity;
import com.lordavia.timerhelper.dao.TimerDao;
import com.lordavia.timerhelper.database.TimerDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Each test is a new process: a new Application, an empty store and fresh app statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected SharedPreferences prefs;
    protected TimerDao store;

    /** Every media player the app makes, in order. */
    protected final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void newProcess() throws Exception {
        // Every data source reports a 60 s duration with no preparation delay, so the shadow
        // player accepts whatever sound path the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps the players in creation order, so tests can pick out the first one by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The singleton would otherwise keep a helper tied to an earlier test's Application;
        // closing it and clearing the field makes getInstance below open a new one.
        Field database = TimerDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((TimerDatabase) database.get(null)).close();
            database.set(null, null);
        }
        // Static state that would otherwise carry over between tests.
        MainActivity.countDownMap.clear();
        MainActivity.activeCount = 0;
        // The same preferences file the tests edit before launching the app.
        prefs = app.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        store = new TimerDao(TimerDatabase.getInstance(app));
    }

    /** Makes a file of the host's the default alarm sound. */
    protected File defaultAlarmSound() throws Exception {
        // An empty file is enough: the app only needs a path, since the media player is shadowed.
        File sound = new File(app.getFilesDir(), "bell.ogg");
        sound.createNewFile();
        // RingtoneManager's default alarm URI is read from this setting; the URI is a file: one,
        // so MediaPathUtil returns its path directly.
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, Uri.fromFile(sound).toString());
        return sound;
    }

    /** Starts the launcher activity from the launch intent, as Android does. */
    @SuppressWarnings("unchecked")
    protected ActivityController<MainActivity> launchController() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the class from the manifest's launch intent also checks which activity is the
        // launcher.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // The unchecked cast assumes the launcher is MainActivity; launch() would otherwise fail
        // with a ClassCastException.
        return Robolectric.buildActivity((Class<MainActivity>) launcher, intent).setup();
    }

    protected MainActivity launch() throws Exception {
        return launchController().get();
    }

    protected static ListView list(Activity main) {
        return main.findViewById(R.id.listview_timer_task);
    }

    /** The row the list shows at position (the adapter keeps one view a position). */
    protected static View row(Activity main, int position) {
        ListView list = list(main);
        // Passing no convertView makes the adapter return its view for that position.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String rowText(Activity main, int position) {
        // Joins the two texts with "|", so a time "A" and a remark "B" give "A|B".
        return text(row(main, position), R.id.tv_show_time) + "|" + text(row(main, position), R.id.tv_show_remark);
    }

    /** Taps a row and returns the dialog it opens. */
    protected static Dialog tapRow(Activity main, int position) {
        // Runs the list's item click listener as a user tap would.
        list(main).performItemClick(row(main, position), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs the tasks the click posted to the main looper without advancing the clock.
        idle(0);
    }

    /** Clicks the view that shows this text. */
    protected static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches TextViews whose text contains the given text, ignoring case; only the first
        // match is clicked, and an empty result throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(0);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The class name of the next activity started, or null. */
    protected String nextActivity() {
        // Removes the intent from Robolectric's queue of started activities, so each call returns
        // the next one, and returns null when the queue is empty.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
