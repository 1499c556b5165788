/*
 * Robolectric tests of TimerActivity's two limits: a maximum in minutes (timer1 field and button)
 * and a start–end schedule (timer2 fields and button). Turning one limit on switches the other
 * off. An active limit's fields are disabled and its button shows the deactivate label. Rebuilding
 * singletons and opening a new activity checks that the saved state is read back.
 */
package com.norretix.android;

import android.widget.Button;

import com.norretix.android.utils.MaxTimerManager;
import com.norretix.android.utils.ScheduleTimerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    private static TimerActivity open() {
        return Robolectric.buildActivity(TimerActivity.class).setup().get();
    }

    /**
     * Toasts are reset first so that an earlier click's toast cannot be mistaken for this one;
     * null means this click showed no toast.
     */
    private static String click(Button button) {
        ShadowToast.reset();
        button.performClick();
        return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
    }

    private static String schedule(TimerActivity t, String start, String end) {
        t.timer2EditText1.setText(start);
        t.timer2EditText2.setText(end);
        return click(t.timer2Button);
    }

    private static boolean maxActive() {
        return MaxTimerManager.getInstance().isMaxTimerManagerActive();
    }

    private static boolean scheduleActive() {
        return ScheduleTimerManager.getInstance().isScheduleTimerManagerActive();
    }

    @Test
    public void maxTimer_rejectsZerosAndTooMany_savesLocksAndUnlocks() throws Exception {
        TimerActivity t = open();
        // The schedule is activated first so that the later max-timer activation can be seen
        // switching it off.
        assertEquals(t.getString(R.string.activated), schedule(t, "08:00", "09:00"));
        // Empty input and "0", "00" and "000" are refused silently with no toast, 1440 gets
        // please_enter_smaller, and 1439 is accepted.
        for (String text : new String[]{"", "0", "00", "000"}) {
            t.timer1EditText.setText(text);
            assertNull(click(t.timer1Button));
        }
        t.timer1EditText.setText("1440");
        assertEquals(t.getString(R.string.please_enter_smaller), click(t.timer1Button));
        assertFalse(maxActive());

        t.timer1EditText.setText("1439");
        assertEquals(t.getString(R.string.activated), click(t.timer1Button));
        assertFalse(scheduleActive());
        assertTrue(t.timer2EditText1.isEnabled() && t.timer2EditText2.isEnabled());

        // After a reload the max timer is still active with 1439 shown, its field disabled and its
        // button labelled deactivate; one click re-enables the field, switches the timer off and
        // restores the activate label.
        TestSupport.startApp();
        t = open();
        assertTrue(maxActive());
        assertEquals("1439", t.timer1EditText.getText().toString());
        assertFalse(t.timer1EditText.isEnabled());
        assertEquals(t.getString(R.string.child_behaviour_report_deactivate), t.timer1Button.getText().toString());
        click(t.timer1Button);
        assertTrue(t.timer1EditText.isEnabled());
        assertFalse(maxActive());
        assertEquals(t.getString(R.string.activate), t.timer1Button.getText().toString());
    }

    @Test
    public void schedule_rejectsBadTimesAndOrder_savesLocksAndUnlocks() throws Exception {
        TimerActivity t = open();
        // The max timer is activated at 30 minutes so that the schedule can be seen switching it
        // off.
        t.timer1EditText.setText("30");
        click(t.timer1Button);
        // "9:00" and "1000" fail the time format check, and 10:00 to 09:00 fails the order check;
        // none of them changes either limit.
        assertEquals(t.getString(R.string.please_enter_valid_time), schedule(t, "9:00", "10:00"));
        assertEquals(t.getString(R.string.please_enter_valid_time), schedule(t, "09:00", "1000"));
        assertEquals(t.getString(R.string.start_time_must_be_smaller_than_end_time), schedule(t, "10:00", "09:00"));
        assertFalse(scheduleActive());
        assertTrue(maxActive());

        // A valid 09:00 to 10:30 activates the schedule, turns the max timer off and re-enables
        // its field, and disables both time fields.
        assertEquals(t.getString(R.string.activated), schedule(t, "09:00", "10:30"));
        assertFalse(maxActive());
        assertTrue(t.timer1EditText.isEnabled());
        assertFalse(t.timer2EditText1.isEnabled() || t.timer2EditText2.isEnabled());

        // After a reload the saved times and the locked state come back; the deactivate click
        // unlocks the fields and switches the schedule off.
        TestSupport.startApp();
        t = open();
        assertTrue(scheduleActive());
        assertEquals("09:00-10:30", t.timer2EditText1.getText() + "-" + t.timer2EditText2.getText());
        assertFalse(t.timer2EditText1.isEnabled() || t.timer2EditText2.isEnabled());
        assertEquals(t.getString(R.string.child_behaviour_report_deactivate), t.timer2Button.getText().toString());
        click(t.timer2Button);
        assertTrue(t.timer2EditText1.isEnabled() && t.timer2EditText2.isEnabled());
        assertFalse(scheduleActive());
    }
}
