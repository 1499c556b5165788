/*
 * Checks ScheduleTimerManager's time helpers under Robolectric: isValidTime accepts boundary times
 * and rejects out-of-range, one-digit, signed, non-numeric and colonless strings, and smallerThan
 * is strict.
 */
package com.norretix.android.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTimerManagerTest {

    @Test
    public void isValidTime_needsTwoDigitHoursAndMinutesInRange() {
        assertTrue(ScheduleTimerManager.isValidTime("00:00"));
        assertTrue(ScheduleTimerManager.isValidTime("23:59"));
        for (String time : new String[]{"24:00", "12:60", "9:05", "-1:30", "+1:30", "ab:cd", "1230"}) {
            // The time itself is the failure message, so a failure names the input that was
            // wrongly accepted.
            assertFalse(time, ScheduleTimerManager.isValidTime(time));
        }
    }

    @Test
    public void smallerThan_isStrict() {
        assertTrue(ScheduleTimerManager.smallerThan("08:29", "08:30"));
        assertTrue(ScheduleTimerManager.smallerThan("07:59", "08:00"));
        assertFalse(ScheduleTimerManager.smallerThan("08:30", "08:30"));
        assertFalse(ScheduleTimerManager.smallerThan("08:31", "08:30"));
        // Here 09:00 has smaller minutes than 08:59 but a larger hour, so the hour must decide
        // first.
        assertFalse(ScheduleTimerManager.smallerThan("09:00", "08:59"));
    }
}
