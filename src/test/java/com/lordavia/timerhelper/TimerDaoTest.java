/*
 * Tests the timer store's insert, update, lookup, listing and delete, all keyed by clock id. An
 * update replaces every field of the record with the same clock id, and loadAll returns records in
 * ascending clock-id order.
 */
package com.lordavia.timerhelper;

import com.lordavia.timerhelper.model.TimerRecord;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TimerDaoTest extends AppTestBase {

    @Test
    public void storesEveryFieldByClockIdInOrder() {
        store.insert(new TimerRecord(7, 0, "5min ", "", "b", 0, 0, 0, 0));
        store.insert(new TimerRecord(2, 2, "1hour ", "40min ", "a", 11, 22, 33, 44));
        TimerRecord changed = new TimerRecord(7, 3, "6min ", "1min ", "c", 1, 2, 3, 4);
        store.update(changed);
        TimerRecord found = store.findByClockId(7);
        // The double spaces come from the durations' own trailing spaces; the values then follow
        // in constructor order.
        assertEquals("3 6min  1min  c 1 2 3 4", found.getTimerState() + " " + found.getBeginTime() + " " + found.getStopTime()
                + " " + found.getMsg() + " " + found.getStartMillis() + " " + found.getPauseMillis() + " "
                + found.getContinueMillis() + " " + found.getAfterMillis());
        // Clock id 2 comes before 7 although 7 was inserted first, so loadAll orders by clock id.
        assertEquals(2, store.loadAll().get(0).getClockId());
        assertEquals(7, store.loadAll().get(1).getClockId());
        store.deleteByClockId(2);
        assertNull(store.findByClockId(2));
        // Deleting id 2 leaves only the record with id 7.
        assertEquals(1, store.loadAll().size());
    }
}
