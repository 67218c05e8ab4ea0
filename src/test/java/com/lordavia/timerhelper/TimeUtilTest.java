/*
 * Tests TimeUtil's two duration forms and its clock-time formats. The unit form writes each
 * non-zero unit followed by a space, and parsing it back gives the same seconds × 1000. The colon
 * form is hh:mm:ss, and the picker's time format reads it.
 */
package com.lordavia.timerhelper;

import com.lordavia.pickerview.util.PickerFormats;
import com.lordavia.timerhelper.util.TimeUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeUtilTest extends AppTestBase {

    @Test
    public void unitFormRoundTrips() {
        assertEquals("15min ", TimeUtil.formatLocalizedDuration(app, 900));
        assertEquals("2hour ", TimeUtil.formatLocalizedDuration(app, 7200));
        assertEquals("1hour 2min 5s ", TimeUtil.formatLocalizedDuration(app, 3725));
        // Zero still prints a seconds unit rather than an empty string.
        assertEquals("0s ", TimeUtil.formatLocalizedDuration(app, 0));
        for (long seconds : new long[]{0, 59, 900, 3725, 7200, 86399}) {
            // 86399 is the largest value tried: 23 hours, 59 minutes, 59 seconds.
            assertEquals(seconds * 1000, TimeUtil.parseDurationToMillis(app, TimeUtil.formatLocalizedDuration(app, seconds)));
        }
    }

    @Test
    public void colonFormIsThePickersAndReadsBack() throws Exception {
        assertEquals("00:15:00", TimeUtil.formatDuration(900));
        // Read back with the picker's format, 00:15:00 gives 15 minutes, and 15 × 60 = 900
        // seconds.
        assertEquals(900, PickerFormats.timeFormat.parse(TimeUtil.formatDuration(900)).getMinutes() * 60);
        // The parser takes the colon form too: 10 × 3600 + 30 × 60 = 37800 s, or 37800000 ms.
        assertEquals(37800000, TimeUtil.parseDurationToMillis(app, "10:30:00"));
        assertEquals(3725000, TimeUtil.parseDurationToMillis(app, TimeUtil.formatDuration(3725)));
    }

    @Test
    public void clockTimesAreLocalAndOffsetByFiveMinutes() {
        long now = System.currentTimeMillis();
        String clock = TimeUtil.formatClockTime(app, now);
        assertEquals(String.format("%tT", now), clock);
        // The offset form adds 300000 ms, five minutes, before formatting.
        assertEquals(String.format("%tT", now + 300000), TimeUtil.formatTimeWithOffset(app, now));
    }
}
