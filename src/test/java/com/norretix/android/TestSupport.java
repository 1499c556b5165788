package com.norretix.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.norretix.android.models.Data;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The device's and the servers' part, and a start of the app from its saved preferences. */
final class TestSupport {
    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * The app's singletons read their preferences anew, as on a new start; before a test that is
     * a fresh install (Robolectric keeps statics across tests, with an earlier test's preferences).
     */
    static void startApp() throws Exception {
        // Each listed class needs a no-argument constructor and a static ourInstance field. A
        // singleton left out of this list keeps the previous test's state.
        for (String name : new String[]{"Premium", "PasswordManager", "Reporter", "MaxTimerManager",
                "CategoryManager", "FavoritesManager", "ScheduleTimerManager"}) {
            Class<?> type = Class.forName("com.norretix.android.utils." + name);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = type.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
        // Cleared so the next use builds a new Picasso, in place of one a previous test installed.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Each test starts without the premium purchase.
        BillingProcessor.setPurchasedForTest("kiddy_channel_premium", false);
        // The device decodes the bundled sounds and video.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** What SplashActivity does before the home screen: the data and the remote config arrive. */
    static void loadServerData() {
        // The listener stays registered, so every data change replaces the app's data.
        // Cancellation is ignored and leaves the data as it was.
        App.getInstance().mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                App.getInstance().setData(dataSnapshot.getValue(Data.class));
                App.getInstance().getData().addBoth();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The fetched values take effect only once activated; idling delivers the data and the
        // config.
        App.getInstance().getRemoteConfig().fetch();
        App.getInstance().getRemoteConfig().activateFetched();
        idle();
    }

    /** Types into the text field of the latest dialog and presses its OK button. */
    static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth first, in child order: returns the first EditText found, or null if there is none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs only the tasks due now; delayed tasks need idleFor.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
