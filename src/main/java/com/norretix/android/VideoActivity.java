/*
 * Screen that plays one YouTube video in a WebView, chosen from the JSON category, gender and
 * optional video id in its intent. play() decodes these into fields and loads the embed URL. The
 * favorite button saves those same fields. Picking a favorite in FavoritesActivity comes back
 * through onActivityResult and calls play() again, so the fields always describe the video now
 * loaded. Each button also plays a short click sound from a MediaPlayer that is released in
 * onDestroy.
 */
package com.norretix.android;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.norretix.android.models.Category;
import com.norretix.android.models.Favorite;
import com.norretix.android.utils.FavoritesManager;

import java.util.List;
import java.util.Random;

/**
 * Plays a video of the category it is started with: the one under "VIDEO_KEY", or a random one.
 * The video can be saved as a favorite, and a favorite picked in FavoritesActivity plays here.
 */
public class VideoActivity extends AppCompatActivity {
    private final int REQ_CODE_FAVORITES = 103;
    /**
     * The click sound, created once and restarted on each button press.
     */
    MediaPlayer mPlayer2;
    WebView webView;
    Category category;
    String gender;
    String videoKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.button_click);
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                onBackPressed();
            }
        });

        // Saves whatever play() last stored. Each press appends a new Favorite, so pressing twice
        // stores the video twice.
        findViewById(R.id.favoriteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                FavoritesManager.getInstance().addToFavorites(new Favorite(category, gender, videoKey));
            }
        });

        findViewById(R.id.favoritesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                // The result comes back in onActivityResult under REQ_CODE_FAVORITES.
                startActivityForResult(new Intent(VideoActivity.this, FavoritesActivity.class), REQ_CODE_FAVORITES);
            }
        });

        play(getIntent());
        App.getInstance().sendScreen("VideoActivity");
    }

    /**
     * Plays the video named in the intent's extras, or a random one of its category.
     */
    private void play(Intent intent) {
        // CATEGORY holds a Category serialized as JSON, and it is decoded with the app's shared
        // Gson.
        category = App.getInstance().getGson().fromJson(intent.getStringExtra("CATEGORY"), Category.class);
        gender = intent.getStringExtra("GENDER");
        videoKey = intent.getStringExtra("VIDEO_KEY");
        // With no id given, one is drawn at random. For example, 3 videos give nextInt(3), an
        // index from 0 to 2. An empty list makes nextInt(0) throw IllegalArgumentException.
        if (videoKey == null) {
            List<String> videos = category.getVideos();
            videoKey = videos.get(new Random().nextInt(videos.size()));
        }
        // autoplay=1 asks the embedded player to start without a tap.
        webView.loadUrl("https://www.youtube.com/embed/" + videoKey + "?autoplay=1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled return, or one without data, leaves the current video playing. Only an OK
        // result replaces it.
        if (requestCode == REQ_CODE_FAVORITES && resultCode == Activity.RESULT_OK && data != null) {
            play(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the sound player before the activity goes away; the player cannot be used after
        // release.
        mPlayer2.release();
        super.onDestroy();
    }
}
