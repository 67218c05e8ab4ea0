/*
 * Opens the app's SQLite file and creates its one timer table on first use. A single helper is
 * kept per process and built from the application context, which TimerDao then uses for every read
 * and write.
 */
package com.lordavia.timerhelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The timers' store: one table, a column per TimerRecord field, the clock id as key.
 */
public class TimerDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "timer";

    /**
     * Set by the first getInstance call and reused after that.
     */
    private static TimerDatabase instance;

    private TimerDatabase(Context context) {
        // Schema version 1; a changed table needs a higher number here, because SQLite runs
        // onCreate only for a new file.
        super(context, "timer.db", null, 1);
    }

    public static synchronized TimerDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to whichever Activity or
            // receiver called first.
            instance = new TimerDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // clock_id INTEGER PRIMARY KEY makes the clock id the row key, so two rows can never share
        // an id.
        db.execSQL("CREATE TABLE " + TABLE + " (clock_id INTEGER PRIMARY KEY, timer_state INTEGER,"
                + " begin_time TEXT, stop_time TEXT, msg TEXT, start_millis INTEGER,"
                + " pause_millis INTEGER, continue_millis INTEGER, after_millis INTEGER)");
    }

    /**
     * SQLite calls this only when the version given in the constructor is higher than the one
     * stored in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
