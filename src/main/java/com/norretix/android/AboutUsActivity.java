/*
 * Shows a static about-us screen whose HTML body is chosen by the stored language, with a back
 * arrow that plays a click sound. onCreate loads the layout, binds the views and fills the body
 * text. When the remote-config flag allows it and the account is not premium, onCreate also
 * requests a banner ad and pads the bottom of the container by screen height. The click player
 * created in onCreate is held for the activity's lifetime and released in onDestroy.
 */
package com.norretix.android;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norretix.android.utils.AutoResizeTextView;
import com.norretix.android.utils.LocaleHelper;
import com.norretix.android.utils.Premium;

public class AboutUsActivity extends AppCompatActivity {

    MediaPlayer mPlayer2;
    ImageView backImageView;
    AutoResizeTextView aboutUsTextView;
    TextView aboutUsBodyTextView;
    private static final String about_us_banner_ad = "about_us_banner_ad";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        LocaleHelper.onCreate(this, "en");
        // One MediaPlayer per activity instance; it is started on each back press and must be
        // released in onDestroy.
        mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.button_click);
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);

        backImageView = (ImageView) findViewById(R.id.backImageView);
        aboutUsTextView = (AutoResizeTextView) findViewById(R.id.aboutUsTextView);
        aboutUsTextView.setTypeface(App.getInstance().getFont());

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                onBackPressed();
            }
        });
        aboutUsBodyTextView = (TextView) findViewById(R.id.aboutUsBodyTextView);
        String about_us_text;

        // Only a stored language of exactly "tr" selects the Turkish text; every other value,
        // including an unset default, falls through to English.
        if (LocaleHelper.getLanguage(getApplicationContext()).equals("tr")) {
            about_us_text = App.getInstance().aboutUsTextTR;
        } else {
            about_us_text = App.getInstance().aboutUsTextEN;
        }
        // From API 24, fromHtml takes a flags argument, here 0. Older releases only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutUsBodyTextView.setText(Html.fromHtml(about_us_text, 0));
        } else {
            aboutUsBodyTextView.setText(Html.fromHtml(about_us_text));
        }
        // Without LinkMovementMethod, links parsed from the HTML would render but not respond to
        // taps.
        aboutUsBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both conditions must hold: the remote flag is true and the user is not premium.
        // Otherwise no ad loads and the container keeps its layout padding.
        if (App.getInstance().getRemoteConfig().getBoolean(about_us_banner_ad) && !Premium.getInstance().getIsAccountPremium()) {
            // Get the ad view from the Activity layout.
            AdView mAdView = (AdView)this.findViewById(R.id.adView);
            // Create an ad request.
            AdRequest.Builder adRequestbuilder = new AdRequest.Builder();
            // Start loading the ad in the background.
            AdRequest adRequest = adRequestbuilder.build();
            mAdView.loadAd(adRequest);

            // This divides by density as a float and truncates the result: a 1920 px screen at
            // density 3.0 gives 640 dp, which falls in the middle band and uses ad_padding_50.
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

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy so it does not outlive the activity.
        mPlayer2.release();
        super.onDestroy();
    }
}
