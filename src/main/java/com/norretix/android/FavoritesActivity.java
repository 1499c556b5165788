/*
 * Lists the user's saved favorite videos as thumbnail rows that can be swiped away or tapped to
 * pick one. loadFavorites rebuilds the rows from FavoritesManager. A horizontal swipe deletes the
 * favorite both from the manager and from the list, and a tap returns the favorite's category,
 * gender and video id to the caller as the activity result. The back arrow returns RESULT_CANCELED
 * instead. A banner ad is added under the same remote-flag and premium rule as the other screens.
 */
package com.norretix.android;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norretix.android.models.Favorite;
import com.norretix.android.utils.AutoResizeTextView;
import com.norretix.android.utils.FavoritesManager;
import com.norretix.android.utils.OnSwipeTouchListener;
import com.norretix.android.utils.Premium;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoritesActivity extends AppCompatActivity {

    AutoResizeTextView favoritesTextView;
    MediaPlayer mPlayer2;
    LinearLayout favoritesLinearLayout;
    ImageView backButton;
    private static final String favorites_banner_ad = "favorites_banner_ad";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.button_click);
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);

        favoritesTextView = (AutoResizeTextView) findViewById(R.id.favoritesTextView);
        favoritesTextView.setTypeface(App.getInstance().getFont());

        backButton = (ImageView) findViewById(R.id.backImageView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                // The caller gets no video to play when the user leaves with the back button.
                setResult(RESULT_CANCELED);
                onBackPressed();

            }
        });

        favoritesLinearLayout = (LinearLayout) findViewById(R.id.favoritesLinearLayout);
        // Rows are built before the ad block, so the favorites list shows even when no ad is
        // requested.
        loadFavorites();

        App.getInstance().sendScreen("FavoritesActivity");

        if (App.getInstance().getRemoteConfig().getBoolean(favorites_banner_ad) && !Premium.getInstance().getIsAccountPremium()) {
            // Get the ad view from the Activity layout.
            AdView mAdView = (AdView)this.findViewById(R.id.adView);
            // Create an ad request.
            AdRequest.Builder adRequestbuilder = new AdRequest.Builder();
            // Start loading the ad in the background.
            AdRequest adRequest = adRequestbuilder.build();
            mAdView.loadAd(adRequest);

            // An 800 px tall screen at density 2.0 gives 400 dp. Since 400 is not below 400, it
            // lands in the middle band and gets ad_padding_50.
            int height_dp = (int) (this.getResources().getDisplayMetrics().heightPixels / this.getResources().getDisplayMetrics().density);
            if (height_dp < 400) {
                //small phone
                ((LinearLayout) this.findViewById(R.id.container)).setPadding(0,0,0,(int)this.getResources().getDimension(R.dimen.ad_padding_32));
            } else if (height_dp >= 400 && height_dp <= 720) {
                //normal phone
                ((LinearLayout) this.findViewById(R.id.container)).setPadding(0,0,0,(int)this.getResources().getDimension(R.dimen.ad_padding_50));
            } else {
                //large phone
                ((LinearLayout) this.findViewById(R.id.container)).setPadding(0,0,0,(int)this.getResources().getDimension(R.dimen.ad_padding_90));
            }
        }
    }

    /**
     * This can be called again at any time: it clears the container first and rebuilds one row per
     * favorite in the order getFavorites returns. An empty list leaves the container empty.
     */
    public void loadFavorites() {
        favoritesLinearLayout.removeAllViews();
        List<Favorite> favorites = FavoritesManager.getInstance().getFavorites();
        for (final Favorite favorite: favorites) {
            final View contentView = getLayoutInflater().inflate(R.layout.item_favorite, null);
            ImageView favoriteImageView = (ImageView) contentView.findViewById(R.id.favoriteImageView);
            ImageView playButton = (ImageView) contentView.findViewById(R.id.playButton);
            TextView categoryNameTextView = (TextView) contentView.findViewById(R.id.categoryNameTextView);
            categoryNameTextView.setTypeface(App.getInstance().getFont());
            categoryNameTextView.setText(favorite.getCategory().getName());
            // The thumbnail is loaded asynchronously from the video id into the row's image view.
            Picasso.with(getApplicationContext())
                    .load("https://i1.ytimg.com/vi/" + favorite.getVideoID() + "/0.jpg")
                    .into(favoriteImageView);

            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) contentView.findViewById(R.id.item_favorite);

            // Touch handling sits on the row's CoordinatorLayout. Only horizontal swipes and
            // single taps do anything beyond the base class.
            coordinatorLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    // The favorite is removed from persistent favorites first, then its row is
                    // dropped without rebuilding the whole list.
                    FavoritesManager.getInstance().deleteFromFavorites(favorite);
                    favoritesLinearLayout.removeView(contentView);
                }
                @Override
                public void onSwipeLeft() {
                    // A left swipe behaves exactly like a right swipe.
                    super.onSwipeLeft();
                    FavoritesManager.getInstance().deleteFromFavorites(favorite);
                    favoritesLinearLayout.removeView(contentView);
                }

                @Override
                public void onSwipeUp() {
                    super.onSwipeUp();
                    }

                @Override
                public void onSwipeDown() {
                    super.onSwipeDown();
                    }

                @Override
                public void onClick() {
                    super.onClick();
                    mPlayer2.start();
                    Intent i = new Intent();
                    // The category is passed as a Gson JSON string, so the receiver must decode it
                    // with a matching Gson model.
                    i.putExtra("CATEGORY", App.getInstance().getGson().toJson(favorite.getCategory()));
                    i.putExtra("GENDER", favorite.getGender());
                    i.putExtra("VIDEO_KEY", favorite.getVideoID());
                    // The result is set before finish so the caller receives RESULT_OK with these
                    // extras.
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    }

                @Override
                public void onDoubleClick() {
                    super.onDoubleClick();
                }

                @Override
                public void onLongClick() {
                    super.onLongClick();
                }

            });

            // The row must be added before its layout params are changed. It was inflated with no
            // parent, and addView supplies the LinearLayout.LayoutParams that the casts below rely
            // on.
            favoritesLinearLayout.addView(contentView);
            // getDimension already returns pixels: on a 2.0-density screen, a 10dp dimen gives
            // 20px.
            int pix = (int) this.getResources().getDimension(R.dimen.favorite_item_left_right_margin);
            // The height comes from a dimen resource, while the bottom margin of 30 below is raw
            // pixels and does not scale with density.
            int height = (int) this.getResources().getDimension(R.dimen.favorite_item_height);
            ((LinearLayout.LayoutParams) coordinatorLayout.getLayoutParams()).setMargins(pix, 0, pix, 30);
            ((LinearLayout.LayoutParams) coordinatorLayout.getLayoutParams()).height = height;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 11 triggers a rebuild of the list; other results are ignored here.
        if (requestCode == 11) {
            loadFavorites();
        }

    }

    @Override
    protected void onDestroy() {
        // This releases the click player that onCreate created.
        mPlayer2.release();
        super.onDestroy();
    }
}
