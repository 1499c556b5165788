/*
 * Shows four randomly drawn categories, two from the boys set and two from the girls set, as
 * labelled image buttons, and opens VideoActivity with the tapped one serialized to JSON. onCreate
 * wires the views, sounds and listeners, then calls loadCategories. The action button's click and
 * the flag's language toggle call loadCategories again to redraw. A long press on the action
 * button starts speech recognition, and onActivityResult maps the spoken word to a category by
 * name. Ads are set up only when a remote config flag is on and the account is not premium; the
 * interstitial is shown after returning from a video and reloaded whenever it closes.
 */
package com.norretix.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norretix.android.models.Category;
import com.norretix.android.utils.AutoResizeTextView;
import com.norretix.android.utils.CategoryManager;
import com.norretix.android.utils.LocaleHelper;
import com.norretix.android.utils.Premium;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell the speech,
     * video and settings results apart; the three values only need to differ from each other.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private final int REQ_CODE_BACK_FROM_VIDEO = 101;
    private final int REQ_CODE_BACK_SETTINGS = 102;
    /**
     * Remote config key whose boolean value decides in onCreate whether the banner and the first
     * interstitial are loaded.
     */
    public static final String main_banner_ad = "main_banner_ad";
    /**
     * Plays the shuffle sound when the action button redraws the categories.
     */
    MediaPlayer mPlayer;
    /**
     * Click sound shared by the flag, settings and category buttons.
     */
    MediaPlayer mPlayer2;
    /**
     * Sound played as the speech prompt is opened.
     */
    MediaPlayer mPlayer3;

    Vibrator vibrator;

    RelativeLayout adsContainer;

    /**
     * Stays null unless the banner branch in onCreate ran, which the settings result checks before
     * removing it.
     */
    AdView mAdView;
    /**
     * Created on every onCreate but loaded only when ads are enabled, so isLoaded stays false
     * otherwise and no interstitial is shown.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Current picks, replaced together by loadCategories and read by the click listeners, so a tap
     * opens the category whose name and icon are on screen.
     */
    Category boysCategory1;
    Category boysCategory2;
    Category girlsCategory1;
    Category girlsCategory2;

    ImageView settingsImageButton;
    ImageView categoryImageButton1;
    ImageView categoryImageButton2;
    ImageView categoryImageButton3;
    ImageView categoryImageButton4;
    ImageView actionImageButton;
    ImageView flagImageButton;
    AutoResizeTextView textView1;
    AutoResizeTextView textView2;
    AutoResizeTextView textView3;
    AutoResizeTextView textView4;
    ImageView boys1Background;
    ImageView boys2Background;
    ImageView girls1Background;
    ImageView girls2Background;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // All three players are built from the application context here and released together in
        // onDestroy.
        mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.cartoon_shuffle);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.button_click);
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mPlayer3 = MediaPlayer.create(getApplicationContext(), R.raw.button_click2);
        mPlayer3.setAudioStreamType(AudioManager.STREAM_MUSIC);

        adsContainer = (RelativeLayout) findViewById(R.id.adsContainer);

        settingsImageButton = (ImageView) findViewById(R.id.settingsImageButton);
        categoryImageButton1 = (ImageView) findViewById(R.id.categoryImageButton1);
        categoryImageButton2 = (ImageView) findViewById(R.id.categoryImageButton2);
        categoryImageButton3 = (ImageView) findViewById(R.id.categoryImageButton3);
        categoryImageButton4 = (ImageView) findViewById(R.id.categoryImageButton4);
        actionImageButton = (ImageView) findViewById(R.id.actionImageButton);
        flagImageButton = (ImageView) findViewById(R.id.flagImageButton);

        // The flag reflects the current default language: the Turkish flag for "tr", the English
        // flag for any other language.
        if(Locale.getDefault().getLanguage().equals("tr")) {
            flagImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tr_flag));
        }else {
            flagImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.en_flag));
        }

        flagImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                Log.d("LANGUAGE", Locale.getDefault().getLanguage());
                // Toggles between "en" and "tr": any language other than "tr" switches to "tr".
                // The flag image is set to the new language before loadCategories redraws the four
                // categories.
                if(Locale.getDefault().getLanguage().equals("tr")) {
                    flagImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.en_flag));

                    LocaleHelper.setLocale(MainActivity.this, "en");
                } else {
                    flagImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tr_flag));

                    LocaleHelper.setLocale(MainActivity.this, "tr");
                }
                loadCategories();
            }
        });

        textView1 = (AutoResizeTextView) findViewById(R.id.textView1);
        textView2 = (AutoResizeTextView) findViewById(R.id.textView2);
        textView3 = (AutoResizeTextView) findViewById(R.id.textView3);
        textView4 = (AutoResizeTextView) findViewById(R.id.textView4);

        // All four labels share the single font held by App.
        textView1.setTypeface(App.getInstance().getFont());
        textView2.setTypeface(App.getInstance().getFont());
        textView3.setTypeface(App.getInstance().getFont());
        textView4.setTypeface(App.getInstance().getFont());

        settingsImageButton.setOnClickListener(settingsImageButtonOnClickListener);
        categoryImageButton1.setOnClickListener(categoryImageButton1ClickListener);
        categoryImageButton2.setOnClickListener(categoryImageButton2ClickListener);
        categoryImageButton3.setOnClickListener(categoryImageButton3ClickListener);
        categoryImageButton4.setOnClickListener(categoryImageButton4ClickListener);

        actionImageButton.setOnClickListener(actionImageButtonClickListener);
        actionImageButton.setOnLongClickListener(actionImageButtonLongClickListener);
        // The touch listener only swaps images and returns false, so the click and long-click
        // listeners still fire on the same gesture.
        actionImageButton.setOnTouchListener(actionButtonOnTouchListener);

        // Each category button highlights its own background view while pressed.
        categoryImageButton1.setOnTouchListener(onTouchListenerBoys1);
        categoryImageButton2.setOnTouchListener(onTouchListenerBoys2);
        categoryImageButton3.setOnTouchListener(onTouchListenerGirls1);
        categoryImageButton4.setOnTouchListener(onTouchListenerGirls2);

        boys1Background = (ImageView) findViewById(R.id.boys1Background);
        boys2Background = (ImageView) findViewById(R.id.boys2Background);
        girls1Background = (ImageView) findViewById(R.id.girls1Background);
        girls2Background = (ImageView) findViewById(R.id.girls2Background);

       // Must run after the text views, image buttons and background views are looked up, since it
       // writes names and icons into them.
       loadCategories();

        App.getInstance().sendScreen("MainActivity");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Ads load only when the remote flag is true and the account is not premium; otherwise
        // mAdView stays null and the container keeps its layout padding.
        if(App.getInstance().getRemoteConfig().getBoolean(main_banner_ad) && !Premium.getInstance().getIsAccountPremium()) {
            // Loads the first interstitial; later ones are requested from onAdClosed.
            requestNewInterstitial();

            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest.Builder adRequestBuilder =  new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            mAdView.loadAd(adRequest);

            // Screen height in dp, truncated to an int; for example 1920 px at density 3.0 gives
            // 640 dp.
            int height_dp = (int)(getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().density);

            // Bottom padding is chosen by height band so the content clears the banner: below 400
            // dp uses ad_padding_32, 400 to 720 dp uses ad_padding_50, and above 720 dp uses
            // ad_padding_90. The 640 dp example falls in the middle band.
            if(height_dp < 400) { // 32
                ((LinearLayout) findViewById(R.id.container)).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ad_padding_32));
            }else if(height_dp >= 400 && height_dp <= 720) { // 50
                ((LinearLayout) findViewById(R.id.container)).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ad_padding_50));
            }else { // 90
                ((LinearLayout) findViewById(R.id.container)).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ad_padding_90));
            }
        }
    }

    /**
     * Builds a fresh default request each time; it is called once from onCreate and again after
     * each close, so a new ad is ready for the next return from a video.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // Releases the three players before the superclass teardown.
        mPlayer.release();
        mPlayer2.release();
        mPlayer3.release();
        super.onDestroy();
    }

    /**
     * Swaps the pressed and normal images on down and on up or cancel, and returns false so the
     * click and long-click listeners still receive the gesture.
     */
    View.OnTouchListener actionButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.play_buton_basili));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.play_buton_normal));
                    break;
            }

            return false;
        }
    };

    /**
     * Shows the selected background while the first boys button is pressed and restores the normal
     * one on ACTION_UP; returning false leaves the click to categoryImageButton1ClickListener.
     */
    View.OnTouchListener onTouchListenerBoys1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boys1Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mavi_secili_buton));
                    break;
                case MotionEvent.ACTION_UP:
                    boys1Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mavi_buton));
                    break;
            }
            return false;
        }
    };

    /**
     * Same pressed and released swap for the second boys button's background.
     */
    View.OnTouchListener onTouchListenerBoys2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boys2Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mavi_secili_buton));
                    break;
                case MotionEvent.ACTION_UP:
                    boys2Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mavi_buton));
                    break;
            }
            return false;
        }
    };

    /**
     * Same swap for the first girls button, using the pink images.
     */
    View.OnTouchListener onTouchListenerGirls1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    girls1Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pembe_secili_buton));
                    break;
                case MotionEvent.ACTION_UP:
                    girls1Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pembe_buton));
                    break;
            }
            return false;
        }
    };

    /**
     * Same swap for the second girls button, using the pink images.
     */
    View.OnTouchListener onTouchListenerGirls2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    girls2Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pembe_secili_buton));
                    break;
                case MotionEvent.ACTION_UP:
                    girls2Background.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pembe_buton));
                    break;
            }
            return false;
        }
    };

    /**
     * Opens settings for a result so that onActivityResult can drop the banner if the account
     * became premium there.
     */
    View.OnClickListener settingsImageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPlayer2.start();
            Intent i = new Intent(MainActivity.this, SettingsActivity.class);
            startActivityForResult(i, REQ_CODE_BACK_SETTINGS);
        }
    };

    /**
     * Each category listener plays the click sound and passes the category currently shown in its
     * slot, with "boy" or "girl" as the gender.
     */
    View.OnClickListener categoryImageButton1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPlayer2.start();
            startActivityWithCategory(boysCategory1, "boy");
        }
    };

    View.OnClickListener categoryImageButton2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPlayer2.start();
            startActivityWithCategory(boysCategory2, "boy");
        }
    };

    View.OnClickListener categoryImageButton3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPlayer2.start();
            startActivityWithCategory(girlsCategory1, "girl");
        }
    };

    View.OnClickListener categoryImageButton4ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPlayer2.start();
            startActivityWithCategory(girlsCategory2, "girl");
        }
    };

    /**
     * Vibrates for 300 ms, plays the shuffle sound and draws a new set of four categories.
     */
    View.OnClickListener actionImageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            vibrator.vibrate(300);
            mPlayer.start();
            loadCategories();
        }
    };

    View.OnLongClickListener actionImageButtonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Switches to the microphone image while voice input is requested; the touch listener
            // restores the normal image on ACTION_UP or ACTION_CANCEL.
            actionImageButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.play_buton_basili_mic));

            promptSpeechInput();

            // Returning true consumes the long press, so the click listener does not also redraw
            // the categories.
            return true;
        }
    };

    /**
     * Redraws each slot until it holds a category that is not banned by name and differs, by
     * Category.equals, from every slot filled before it, so all four are distinct. The loops end
     * only once such picks exist: at least two unbanned boys categories, and two more girls
     * categories not already chosen. Names go to the text views and icons are loaded into the
     * buttons by Picasso from whatever getIcon returns.
     */
    public void loadCategories() {
        do {
            boysCategory1 = App.getInstance().getData().get().getRandomCategoryBoys();
        } while (CategoryManager.getInstance().isBanned(boysCategory1.getName()));
        // The second boys pick is redrawn while it equals the first or is banned.
        do {
            boysCategory2 = App.getInstance().getData().get().getRandomCategoryBoys();
        } while ((boysCategory1.equals(boysCategory2)) || CategoryManager.getInstance().isBanned(boysCategory2.getName()));
        // Girls picks are also checked against both boys picks, so a girls slot never repeats a
        // boys slot.
        do{
            girlsCategory1 = App.getInstance().getData().get().getRandomCategoryGirls();
        }while(girlsCategory1.equals(boysCategory1) || girlsCategory1.equals(boysCategory2) || CategoryManager.getInstance().isBanned(girlsCategory1.getName()));
        do{
            girlsCategory2 = App.getInstance().getData().get().getRandomCategoryGirls();
        }while(girlsCategory2.equals(girlsCategory1) || girlsCategory2.equals(boysCategory1) || girlsCategory2.equals(boysCategory2) || CategoryManager.getInstance().isBanned(girlsCategory2.getName()));

        // Labels are written in slot order: the two boys picks first, then the two girls picks.
        textView1.setText(boysCategory1.getName());
        textView2.setText(boysCategory2.getName());
        textView3.setText(girlsCategory1.getName());
        textView4.setText(girlsCategory2.getName());

        Picasso.with(this).load(boysCategory1.getIcon()).into(categoryImageButton1);
        Picasso.with(this).load(boysCategory2.getIcon()).into(categoryImageButton2);
        Picasso.with(this).load(girlsCategory1.getIcon()).into(categoryImageButton3);
        Picasso.with(this).load(girlsCategory2.getIcon()).into(categoryImageButton4);
    }

    /**
     * Passes the category to VideoActivity as a JSON string under CATEGORY, with GENDER alongside;
     * the request code lets onActivityResult show the interstitial on return.
     */
    public void startActivityWithCategory(Category category, String gender) {
        Intent i = new Intent(MainActivity.this, VideoActivity.class);
        i.putExtra("CATEGORY", App.getInstance().getGson().toJson(category));
        i.putExtra("GENDER", gender);
        startActivityForResult(i, REQ_CODE_BACK_FROM_VIDEO);
    }

    /**
     * Showing google speech input dialog
     */
    private void promptSpeechInput() {
        // Plays a cue sound, then asks for free-form recognition in the language LocaleHelper
        // reports, with the localized please_speak prompt.
        mPlayer3.start();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleHelper.getLanguage(getApplicationContext()));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.please_speak));
        // If no activity can handle the recognition intent, a short "NOT SUPPORTED" toast is shown
        // at the top of the screen instead.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "NOT SUPPORTED",
                    Toast.LENGTH_SHORT);
            t.setGravity(Gravity.TOP, 0, 0);
            t.show();
        }
    }

    /**
     * Handles results from speech input, video and settings screens
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognition or a missing data intent leaves the screen unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Only the first entry of the recognizer's result list is used.
                    Log.d("MainActivity", result.get(0));

                    // Removes spaces and lowercases so the phrase can match a category name key;
                    // for example "Fire Truck" becomes "firetruck".
                    String input = result.get(0).replace(" ", "").trim().toLowerCase();
                    Log.d("MainActivity", input);
                    // The banned check runs before any lookup, so a banned name is refused by
                    // speech even if it exists in a set.
                    if (!CategoryManager.getInstance().isBanned(input)) {
                        // The boys map is tried before the girls map, so a name present in both
                        // opens as "boy"; an unknown name gets a spoken request to repeat.
                        if (App.getInstance().getData().get().getBoys().get(input) != null) {

                            startActivityWithCategory(App.getInstance().getData().get().getBoys().get(input), "boy");

                        } else if (App.getInstance().getData().get().getGirls().get(input) != null) {

                            startActivityWithCategory(App.getInstance().getData().get().getGirls().get(input), "girl");

                        } else {
                            App.getInstance().speak(getString(R.string.please_repeat));
                        }
                    } else {
                        App.getInstance().speak(input + " " + getString(R.string.speech_acces_denied));
                    }
                }
                break;
            }

            case REQ_CODE_BACK_FROM_VIDEO: {
                // Shown only after returning from a video, when an ad has finished loading and the
                // account is not premium.
                if(mInterstitialAd.isLoaded() && !Premium.getInstance().getIsAccountPremium()) {
                    mInterstitialAd.show();
                }
                break;
            }
            case REQ_CODE_BACK_SETTINGS: {
                // A premium upgrade made in settings removes the banner at once; mAdView is null
                // when the banner was never loaded.
                if(Premium.getInstance().getIsAccountPremium()) {
                    if(mAdView != null) {
                        adsContainer.removeView(mAdView);
                    }
                }
                break;
            }

        }
    }
}
