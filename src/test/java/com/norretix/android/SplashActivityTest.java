/*
 * Robolectric tests of what the splash screen does once its video ends: a disclaimer on first
 * launch, straight to MainActivity later, a password prompt while a time limit or schedule
 * applies, and closing with a message when the data cannot be read. launch() resets dialogs and
 * started intents, builds the activity, completes the video and drains the looper, so each check
 * sees only that launch's outcome. Saved state carries over between launches within one test,
 * which is how the acknowledged disclaimer and the limits take effect.
 */
package com.norretix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.VideoView;

import com.google.firebase.database.DatabaseReference;
import com.norretix.android.utils.MaxTimerManager;
import com.norretix.android.utils.PasswordManager;
import com.norretix.android.utils.ScheduleTimerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Calendar;

import static com.norretix.android.TestSupport.answerDialog;
import static com.norretix.android.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Only fresh singletons are set up here; the splash loads the server data itself during
     * launch().
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    /** Launches the splash and plays the video to its end; the data arrives meanwhile. */
    private static SplashActivity launch() {
        // Reset so that getLatestDialog returns null unless this launch shows a dialog, which the
        // second launch in the first test relies on.
        ShadowDialog.reset();
        shadowOf(App.getInstance()).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        VideoView videoView = splash.findViewById(R.id.videoView);
        // Calling the completion listener by hand ends the video at once; the idles before and
        // after let the data load and the splash react.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        idle();
        return splash;
    }

    /** The first launch, with its disclaimer acknowledged. */
    private static void firstLaunch() {
        launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertWentHome(SplashActivity splash) {
        // Going home means both that MainActivity was started and that the splash finishes itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsDisclaimerThenHome_laterLaunchGoesHome() {
        SplashActivity splash = launch();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        // While the disclaimer shows, nothing has been started; only its positive button moves on.
        assertNull(shadowOf(splash).getNextStartedActivity());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertWentHome(splash);

        // A second launch shows no dialog and goes home, so the acknowledgement was saved.
        assertWentHome(launch());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void maxTimerRunOut_asksPasswordWhenSaved() throws Exception {
        firstLaunch();
        // A one-minute limit with a password: a launch right after activation still goes home
        // because the limit has not run out.
        MaxTimerManager.getInstance().setMaxMinutes(1);
        MaxTimerManager.getInstance().setMaxTimerManagerActive(true);
        PasswordManager.getInstance().setPassword("1234");
        assertWentHome(launch());

        // Two minutes later the one-minute limit has run out.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putLong("ACTIVATION_TIME", System.currentTimeMillis() - 120000).commit();
        // The singletons are rebuilt so they read the edited ACTIVATION_TIME preference anew, as
        // on a new start.
        TestSupport.startApp();
        SplashActivity splash = launch();
        // The prompt holds the splash back. The right password goes home, "0000" finishes the
        // splash without starting anything, and an empty password skips the prompt even though the
        // limit has run out.
        assertNull(shadowOf(splash).getNextStartedActivity());
        answerDialog("1234");
        assertWentHome(splash);

        splash = launch();
        answerDialog("0000");
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        PasswordManager.getInstance().setPassword("");
        assertWentHome(launch());
    }

    @Test
    public void scheduleExcludingNow_asksPassword() {
        firstLaunch();
        // Picks a one-hour window in the other half of the day, so the current time is outside it:
        // at 09:30 the window is 13:00 to 14:00, and at 15:00 it is 01:00 to 02:00.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        ScheduleTimerManager.getInstance().setStartTime(morning ? "13:00" : "01:00");
        ScheduleTimerManager.getInstance().setEndTime(morning ? "14:00" : "02:00");
        ScheduleTimerManager.getInstance().setIsScheduleTimerManagerActive(true);
        PasswordManager.getInstance().setPassword("1234");

        SplashActivity splash = launch();
        assertNull(shadowOf(splash).getNextStartedActivity());
        answerDialog("1234");
        assertWentHome(splash);
    }

    @Test
    public void unreadableData_closesWithMessage() throws Exception {
        // Reflection builds a DatabaseReference for /missing.json and installs it as the app's
        // database. The splash then finishes, starts nothing and toasts data_load_failed.
        Constructor<DatabaseReference> reference = DatabaseReference.class.getDeclaredConstructor(String.class);
        reference.setAccessible(true);
        App.getInstance().mDatabase = reference.newInstance("/missing.json");

        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.data_load_failed), ShadowToast.getTextOfLatestToast());
    }
}
