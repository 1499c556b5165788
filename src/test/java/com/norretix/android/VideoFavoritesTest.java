/*
 * Robolectric tests of saving a favorite from VideoActivity and then, in FavoritesActivity,
 * listing it, playing it back in the calling video screen, swiping it away and leaving with back.
 * Image requests are recorded and server data is loaded before any screen is built. video() passes
 * one category from getGirls() as Gson JSON along with a GENDER extra. Results from the favorites
 * screen are handed back with receiveResult, and playing() reads the current video id from the web
 * view.
 */
package com.norretix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norretix.android.models.Favorite;
import com.norretix.android.utils.FavoritesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFavoritesTest {
    /**
     * Filled with the URIs that Picasso is asked to load; it is set up before loadServerData so
     * requests made while loading are caught too.
     */
    private List<Uri> picassoRequests;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        picassoRequests = MainActivityTest.offlinePicasso();
        TestSupport.loadServerData();
    }

    /**
     * The category JSON is always looked up by key in getGirls(); the gender travels separately in
     * the GENDER extra.
     */
    private static VideoActivity video(String key, String gender) {
        Intent intent = new Intent(App.getInstance(), VideoActivity.class).putExtra("GENDER", gender)
                .putExtra("CATEGORY", App.getInstance().getGson().toJson(App.getInstance().getData().getGirls().get(key)));
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static String playing(VideoActivity video) {
        // The id is the last path segment of the last loaded URL: for a URL ending in /x/ID it
        // returns ID.
        return Uri.parse(shadowOf(video.webView).getLastLoadedUrl()).getLastPathSegment();
    }

    private static FavoritesActivity openFavorites(VideoActivity video) {
        video.findViewById(R.id.favoritesButton).performClick();
        // The favorites screen is requested for result; the test builds it from the captured
        // intent itself.
        Intent intent = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
    }

    /** Touches the first row: down and up at two xs is a tap; more xs, a swipe. */
    private static void gesture(FavoritesActivity favorites, float... xs) {
        // All events share one down time and are 20 ms apart with y at 10: for xs 10, 200, 400
        // that is DOWN at 10, MOVE at 200 and UP at 400 after 40 ms. The looper then advances one
        // second so delayed work posted by the touch has run.
        View row = favorites.favoritesLinearLayout.getChildAt(0).findViewById(R.id.item_favorite);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            shadowOf(row).getOnTouchListener().onTouch(row, MotionEvent.obtain(down, down + 20 * i, action, xs[i], 10, 0));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void favoriteIsSavedListedAndPlayedFromList() {
        VideoActivity ballet = video("ballet", "girl");
        // The favorite button saves the currently playing video, which becomes the first entry.
        ballet.findViewById(R.id.favoriteButton).performClick();
        Favorite saved = FavoritesManager.getInstance().getFavorites().get(0);
        assertEquals(playing(ballet), saved.getVideoID());

        VideoActivity songs = video("songs", "boy");
        // Opened from a different category screen, the list shows the one favorite under "Ballet",
        // Picasso was asked for its thumbnail URI built from the saved id, and the banner padding
        // is ad_padding_50.
        FavoritesActivity favorites = openFavorites(songs);
        assertEquals(1, favorites.favoritesLinearLayout.getChildCount());
        assertEquals("Ballet", ((TextView) favorites.findViewById(R.id.categoryNameTextView)).getText().toString());
        assertTrue(picassoRequests.contains(Uri.parse("https://i1.ytimg.com/vi/" + saved.getVideoID() + "/0.jpg")));
        assertEquals("Ad", ((TextView) favorites.findViewById(R.id.adView)).getText().toString());
        assertEquals((int) favorites.getResources().getDimension(R.dimen.ad_padding_50),
                favorites.findViewById(R.id.container).getPaddingBottom());

        // A tap finishes favorites with RESULT_OK. Handing that result to the songs screen makes
        // it play the saved video and switch to the Ballet category and the "girl" gender.
        gesture(favorites, 10, 10);
        assertTrue(favorites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
        shadowOf(songs).receiveResult(new Intent(songs, FavoritesActivity.class), Activity.RESULT_OK,
                shadowOf(favorites).getResultIntent());
        assertEquals(saved.getVideoID(), playing(songs));
        assertEquals("Ballet", songs.category.getName());
        assertEquals("girl", songs.gender);
    }

    @Test
    public void swipeDeletesFavorite_backReturnsNothing() throws Exception {
        VideoActivity dolls = video("dolls", "girl");
        dolls.findViewById(R.id.favoriteButton).performClick();
        String played = playing(dolls);
        FavoritesActivity favorites = openFavorites(dolls);
        // A swipe from 10 to 400 removes the row and keeps the screen open; after the singletons
        // are rebuilt the saved list is empty, so the removal was stored.
        gesture(favorites, 10, 200, 400);
        assertEquals(0, favorites.favoritesLinearLayout.getChildCount());
        assertFalse(favorites.isFinishing());
        TestSupport.startApp();
        assertTrue(FavoritesManager.getInstance().getFavorites().isEmpty());

        // Back finishes with RESULT_CANCELED and no data, and the video screen keeps playing the
        // same video.
        favorites.findViewById(R.id.backImageView).performClick();
        assertTrue(favorites.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(favorites).getResultCode());
        assertNull(shadowOf(favorites).getResultIntent());
        shadowOf(dolls).receiveResult(new Intent(dolls, FavoritesActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(played, playing(dolls));
    }
}
