/*
 * Stores and loads TimerRecord rows in the single table that TimerDatabase creates, one row per
 * clock id. insert, update and deleteByClockId open the writable database, and the finders open
 * the readable one. Writes go through values(), and reads go through query(); both use the same
 * nine column names, so a record survives a round trip field for field. Callers pass in a
 * TimerDatabase, usually the TimerDatabase.getInstance singleton, and the DAO keeps no state of
 * its own.
 */
package com.lordavia.timerhelper.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lordavia.timerhelper.database.TimerDatabase;
import com.lordavia.timerhelper.model.TimerRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes TimerRecords; every value goes in as a parameter.
 */
public class TimerDao {

    /**
     * The shared open helper; each call fetches the database from it instead of keeping an
     * SQLiteDatabase in a field.
     */
    private final TimerDatabase database;

    public TimerDao(TimerDatabase database) {
        this.database = database;
    }

    public void insert(TimerRecord record) {
        // clock_id is the primary key, so inserting an id that already exists makes
        // SQLiteDatabase.insert return -1 and the stored row stays as it was.
        database.getWritableDatabase().insert(TimerDatabase.TABLE, null, values(record));
    }

    /** Writes every field of the record with its clock id. */
    public void update(TimerRecord record) {
        // Matches on the key only; if no row has this clock id, zero rows change and nothing is
        // added.
        database.getWritableDatabase().update(TimerDatabase.TABLE, values(record), "clock_id = ?",
                new String[]{String.valueOf(record.getClockId())});
    }

    public void deleteByClockId(int clockId) {
        // Deleting an id that has no row changes nothing.
        database.getWritableDatabase().delete(TimerDatabase.TABLE, "clock_id = ?",
                new String[]{String.valueOf(clockId)});
    }

    /** The record with this clock id, or null when there is none. */
    public TimerRecord findByClockId(int clockId) {
        // The primary key allows at most one match, so the list holds zero or one record.
        List<TimerRecord> records = query("clock_id = ?", new String[]{String.valueOf(clockId)});
        return records.isEmpty() ? null : records.get(0);
    }

    /** Every record, ordered by clock id. */
    public List<TimerRecord> loadAll() {
        return query(null, null);
    }

    /**
     * A null selection and null args return every row; all results are sorted by clock_id
     * ascending.
     */
    private List<TimerRecord> query(String selection, String[] args) {
        List<TimerRecord> records = new ArrayList<>();
        // Null columns fetch all nine, which the loop below reads by name.
        Cursor cursor = database.getReadableDatabase().query(TimerDatabase.TABLE, null, selection, args,
                null, null, "clock_id");
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if a column is missing, so the names must stay in step
            // with the CREATE TABLE in TimerDatabase.
            records.add(new TimerRecord(cursor.getInt(cursor.getColumnIndexOrThrow("clock_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("timer_state")),
                    cursor.getString(cursor.getColumnIndexOrThrow("begin_time")),
                    cursor.getString(cursor.getColumnIndexOrThrow("stop_time")),
                    cursor.getString(cursor.getColumnIndexOrThrow("msg")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("start_millis")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("pause_millis")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("continue_millis")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("after_millis"))));
        }
        // Closing the cursor here releases it once all rows have been copied into records.
        cursor.close();
        return records;
    }

    /**
     * clock_id is written too, so update rewrites the key with the same value it matched on.
     */
    private static ContentValues values(TimerRecord record) {
        ContentValues values = new ContentValues();
        values.put("clock_id", record.getClockId());
        values.put("timer_state", record.getTimerState());
        values.put("begin_time", record.getBeginTime());
        values.put("stop_time", record.getStopTime());
        values.put("msg", record.getMsg());
        values.put("start_millis", record.getStartMillis());
        values.put("pause_millis", record.getPauseMillis());
        values.put("continue_millis", record.getContinueMillis());
        values.put("after_millis", record.getAfterMillis());
        return values;
    }
}
