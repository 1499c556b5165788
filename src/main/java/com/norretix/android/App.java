/*
 * Application object that every screen reaches through getInstance(). onCreate sets up the shared
 * services once: the database root reference, Gson, the font, analytics and text to speech. It
 * also reads the four about-us and disclaimer strings from resources. The loaded Data stays null
 * until a caller stores it with setData. Analytics calls are wrapped as a screen-view event or a
 * named event carrying action and label.
 */
package com.norretix.android;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.norretix.android.models.Data;

import java.util.Locale;

/**
 * Holds what every screen shares: the database reference and the data it delivered, remote
 * config, analytics, text to speech, the font and the about-us and disclaimer texts.
 */
public class App extends Application {
    /**
     * Set in onCreate and null before it, so any singleton that reads it when its class loads must
     * not load earlier.
     */
    private static App instance;

    public DatabaseReference mDatabase;
    public String aboutUsTextEN;
    public String aboutUsTextTR;
    public String disclaimerTextEN;
    public String disclaimerTextTR;

    /**
     * Stays null until setData is called, so getData callers must run after the data has arrived.
     */
    private Data data;
    private Gson gson;
    private Typeface font;
    private FirebaseAnalytics firebaseAnalytics;
    private TextToSpeech textToSpeech;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The root of the database, not a child node.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        gson = new Gson();
        font = Typeface.createFromAsset(getAssets(), "fonts/app_font.ttf");
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Passing no init listener means speak may run before the engine is ready.
        textToSpeech = new TextToSpeech(this, null);

        aboutUsTextEN = getString(R.string.about_us_text_en);
        aboutUsTextTR = getString(R.string.about_us_text_tr);
        disclaimerTextEN = getString(R.string.disclaimer_text_en);
        disclaimerTextTR = getString(R.string.disclaimer_text_tr);
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Not held in a field; each call asks the library for its shared instance.
     */
    public FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    public Gson getGson() {
        return gson;
    }

    public Typeface getFont() {
        return font;
    }

    /**
     * Logs the standard screen_view event with the name in screen_name.
     */
    public void sendScreen(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        firebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * The category becomes the event name itself, and the action and label are sent as parameters.
     */
    public void sendEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        firebaseAnalytics.logEvent(category, bundle);
    }

    /**
     * Speaks in the language last set as the default, so the words match the chosen language.
     */
    public void speak(String text) {
        // Set on every call, so a language switch made through Locale.setDefault takes effect
        // without re-creating the engine. QUEUE_FLUSH drops any speech still queued.
        textToSpeech.setLanguage(Locale.getDefault());
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
