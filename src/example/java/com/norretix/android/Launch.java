/*
 * Runs the app's launch the way a device would, outside the normal test run. Robolectric builds
 * SplashActivity, the splash video is made to finish, and the looper is drained so any follow-on
 * activity gets started. If the splash started an activity, that activity is built from the same
 * intent. The text of the resulting screen and of any showing dialog is printed. The screen is
 * then drawn into a PNG.
 */
package com.norretix.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches SplashActivity as the device would, plays the splash video to its end,
 * then prints the screen the app shows and saves a picture of it as target/start.png.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // The device decodes the bundled sounds and video.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // setup() drives the activity through create, start and resume, so its views exist and are
        // laid out.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks posted to the main looper during startup, which Robolectric holds until
        // idled.
        shadowOf(getMainLooper()).idle();
        VideoView videoView = splash.findViewById(R.id.videoView);
        // Calls the completion listener directly instead of waiting for playback, and passes null
        // as the player.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        shadowOf(getMainLooper()).idle();

        Activity shown = splash;
        // This is null when the splash started nothing, in which case the splash itself stays the
        // shown screen.
        android.content.Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            // Passing the intent to buildActivity lets the new activity read the same extras the
            // splash put in it.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(getMainLooper()).idle();
        }
        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(screen);
        // A dialog draws in its own window, so its views are not under the activity's decor view
        // and are printed separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog:");
            printTexts(dialogView);
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogView != null) {
            // Centres the dialog on the screen. For example, a 1080x1920 screen and an 800x400
            // dialog give an offset of (140, 760).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView's text, including buttons. A
     * view that is not VISIBLE is skipped along with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
