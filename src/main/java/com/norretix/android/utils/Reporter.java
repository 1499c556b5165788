/*
 * Singleton keeping a user email and an active flag in shared preferences, both read once when the
 * class loads. Each setter updates its stored value and its field together.
 */
package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norretix.android.App;

public class Reporter
{
    private static Reporter ourInstance = new Reporter();

    public static Reporter getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String IS_REPORTER_ACTIVE = "IS_REPORTER_ACTIVE";

    private String userEmail = "";
    private boolean isActive = false;

    private Reporter ()
    {
        // An empty string until an email has been set.
        userEmail = pref.getString(USER_EMAIL, "");
        // False until setActive(true) is called.
        isActive = pref.getBoolean(IS_REPORTER_ACTIVE, false);
    }

    public String getUserEmail ()
    {
        return userEmail;
    }

    public void setUserEmail (String email)
    {
        pref.edit().putString(USER_EMAIL, email).apply();
        userEmail = email;
    }

    public boolean isActive ()
    {
        return isActive;
    }

    public void setActive (boolean value)
    {
        pref.edit().putBoolean(IS_REPORTER_ACTIVE, value).apply();
        isActive = value;
    }
}
