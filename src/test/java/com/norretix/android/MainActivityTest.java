/*
 * Robolectric tests of the home screen. They cover the four category tiles drawn from the boys and
 * girls maps while skipping bans, and reshuffling with vibration and sound. They also cover
 * releasing the sound players on destroy, the flag switching between English and Turkish, and
 * voice search mapping spoken words to a video intent or a spoken reply. The last test checks that
 * returning from a video shows an interstitial only for non-premium accounts. Picasso is replaced
 * before the data loads so image requests can be checked without network.
 */
package com.norretix.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.norretix.android.models.Category;
import com.norretix.android.utils.CategoryManager;
import com.norretix.android.utils.LocaleHelper;
import com.norretix.android.utils.Premium;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every image URI Picasso was asked to load, in request order.
     */
    private List<Uri> picassoRequests;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        // Installed before the data loads so the first tile images are already recorded.
        picassoRequests = offlinePicasso();
        TestSupport.loadServerData();
    }

    /** The device's Picasso without network; records the images asked for. */
    static List<Uri> offlinePicasso() {
        List<Uri> requests = new ArrayList<>();
        // The request transformer sees each request before loading, which is where the URI gets
        // recorded.
        Picasso.setSingletonInstance(new Picasso.Builder(App.getInstance()).requestTransformer(request -> {
            requests.add(request.uri);
            return request;
        }).downloader(new Downloader() {
            // Each load fails, so no network is used and only the request list matters.
            public Response load(Uri uri, int networkPolicy) throws IOException {
                throw new IOException("offline");
            }

            public void shutdown() {
            }
        }).build());
        return requests;
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsFourAllowedCategories_actionReshuffles() {
        // The mixed case, including lower-case "animals", checks that bans match regardless of
        // case and spaces.
        for (String banned : new String[]{"Cartoons", "animals", "Songs", "Fire Truck"}) {
            CategoryManager.getInstance().addToCategories(banned);
        }
        MainActivity main = home();
        assertEquals("Ad", main.mAdView.getText().toString());
        assertEquals((int) main.getResources().getDimension(R.dimen.ad_padding_50),
                main.findViewById(R.id.container).getPaddingBottom());

        TextView[] names = {main.textView1, main.textView2, main.textView3, main.textView4};
        Set<List<Uri>> seen = new HashSet<>();
        for (int shuffle = 0; shuffle < 20; shuffle++) {
            // Tiles 1 and 2 come from the boys map and tiles 3 and 4 from the girls map.
            Category[] shown = {main.boysCategory1, main.boysCategory2, main.girlsCategory1, main.girlsCategory2};
            List<Uri> asked = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                assertTrue((i < 2 ? App.getInstance().getData().getBoys() : App.getInstance().getData().getGirls()).containsValue(shown[i]));
                assertFalse(CategoryManager.getInstance().isBanned(shown[i].getName()));
                assertEquals(shown[i].getName(), names[i].getText().toString());
                asked.add(Uri.parse(shown[i].getIcon()));
            }
            // The four tiles never share an icon.
            assertEquals(4, new HashSet<>(asked).size());
            // The last four Picasso requests are the tiles' icons in tile order.
            assertEquals(asked, picassoRequests.subList(picassoRequests.size() - 4, picassoRequests.size()));
            seen.add(asked);
            main.actionImageButton.performClick();
        }
        // Across 20 shuffles, at least two different layouts must have appeared.
        assertTrue(seen.size() > 1);
        // The vibrator shadow reports the length of the last vibration.
        assertEquals(300, shadowOf(main.vibrator).getMilliseconds());
        assertTrue(main.mPlayer.isPlaying());
    }

    @Test
    public void leavingHomeReleasesSounds() {
        // destroy() runs onDestroy after setup, which must release all three players.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        for (MediaPlayer player : new MediaPlayer[]{main.mPlayer, main.mPlayer2, main.mPlayer3}) {
            // END is the state a MediaPlayer enters after release.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void flagSwitchesLanguage() {
        MainActivity main = home();
        // Each click toggles between en and tr, updating the saved language, the default Locale,
        // the flag image and the strings.
        main.flagImageButton.performClick();
        assertEquals("tr", LocaleHelper.getLanguage(main));
        assertEquals("tr", Locale.getDefault().getLanguage());
        assertEquals(R.drawable.tr_flag, shadowOf(main.flagImageButton.getDrawable()).getCreatedFromResId());
        assertEquals("Favoriler", main.getString(R.string.favorites));
        main.flagImageButton.performClick();
        assertEquals("en", LocaleHelper.getLanguage(main));
        assertEquals(R.drawable.en_flag, shadowOf(main.flagImageButton.getDrawable()).getCreatedFromResId());
        assertEquals("Favorites", main.getString(R.string.favorites));
    }

    /**
     * Feeds a recognizer result with one phrase back to the activity. It returns the activity
     * started in response, or null if none was started.
     */
    private static Intent hear(MainActivity main, Intent ask, String words) {
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
        return shadowOf(main).getNextStartedActivity();
    }

    private static Category category(Intent video) {
        return App.getInstance().getGson().fromJson(video.getStringExtra("CATEGORY"), Category.class);
    }

    /**
     * Builds text such as ".VideoActivity Songs boy" from the component, the decoded category name
     * and the gender.
     */
    private static String opened(Intent video) {
        return video.getComponent().getShortClassName() + " " + category(video).getName() + " " + video.getStringExtra("GENDER");
    }

    @Test
    public void voiceSearchOpensSpokenCategory() {
        MainActivity main = home();
        main.flagImageButton.performClick();
        main.actionImageButton.performLongClick();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // Clears the queue so each later getNextStartedActivity sees only what that hear call
        // started.
        shadowOf(App.getInstance()).clearNextStartedActivities();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        // The language was switched to tr just before, so recognition is asked for in Turkish.
        assertEquals("tr", ask.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        assertEquals(".VideoActivity Fire Truck boy", opened(hear(main, ask, "Fire Truck")));
        // Lower-case "songs" still matches. Songs is in both groups and opens with gender boy.
        assertEquals(".VideoActivity Songs boy", opened(hear(main, ask, "songs")));
        assertEquals(".VideoActivity Ballet girl", opened(hear(main, ask, "Ballet")));

        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // An unknown phrase starts nothing, and the app speaks its Turkish retry message instead.
        assertNull(hear(main, ask, "Space Ships"));
        assertEquals("Anlayamadım. Lütfen tekrar söyleyin.", speech.getLastSpokenText());
        CategoryManager.getInstance().addToCategories("Dolls");
        // A banned category starts nothing. The reply speaks the normalized name "dolls".
        assertNull(hear(main, ask, "Dolls"));
        assertEquals("dolls izinli değil", speech.getLastSpokenText());
    }

    @Test
    public void categoryPlaysItsVideo_returnShowsInterstitialUnlessPremium() {
        MainActivity main = home();
        // The third tile shows girlsCategory1, so its intent carries that category and gender
        // girl.
        main.categoryImageButton3.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(".VideoActivity " + main.girlsCategory1.getName() + " girl", opened(open));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        String url = shadowOf(video.webView).getLastLoadedUrl();
        // The video screen loads the embed URL of one of the category's own video ids.
        assertTrue(url, category(open).getVideos().stream()
                .anyMatch(id -> url.equals("https://www.youtube.com/embed/" + id + "?autoplay=1")));

        int[] closed = {0};
        main.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        });
        // A premium account returning from the video must not trigger the ad listener.
        Premium.getInstance().setAccountPremium(true);
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(0, closed[0]);
        Premium.getInstance().setAccountPremium(false);
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        // After premium is switched off, the same return calls onAdClosed exactly once.
        assertEquals(1, closed[0]);
    }
}
