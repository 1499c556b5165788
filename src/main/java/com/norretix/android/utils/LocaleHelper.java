/*
 * Keeps the chosen language code in default shared preferences. It makes that language the JVM
 * default Locale and pushes it into a context's resource configuration. onCreate reapplies the
 * saved choice, and setLocale both saves and applies a new one.
 */
package com.norretix.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Saves the chosen language, makes it the default Locale and applies it to a context's resources.
 */
public class LocaleHelper
{
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";

    /**
     * Falls back to defaultLanguage when nothing is saved, and saves the result again through
     * setLocale.
     */
    public static void onCreate (Context context, String defaultLanguage)
    {
        setLocale(context, PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, defaultLanguage));
    }

    public static String getLanguage (Context context)
    {
        // With nothing saved, the answer is the current default Locale's language, which setLocale
        // may itself have changed.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLocale (Context context, String language)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();

        Locale locale = new Locale(language);
        // Also changes what App.speak uses, since that method reads Locale.getDefault().
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Only this context's resources change; other contexts keep their old configuration until
        // updated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
