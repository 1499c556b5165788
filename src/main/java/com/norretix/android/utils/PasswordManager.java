/*
 * Singleton keeping one string in shared preferences, read once when the class loads. The setter
 * updates both the stored value and the field.
 */
package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norretix.android.App;

public class PasswordManager
{
    private static PasswordManager ourInstance = new PasswordManager();

    public static PasswordManager getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String PASSWORD = "PASSWORD";

    private String password = "";

    private PasswordManager ()
    {
        // An empty string, also the default, means no password is set.
        password = pref.getString(PASSWORD, "");
    }

    public boolean hasPassword ()
    {
        // Any non-empty value counts as set.
        return !password.isEmpty();
    }

    public String getPassword ()
    {
        return password;
    }

    public void setPassword (String value)
    {
        pref.edit().putString(PASSWORD, value).apply();
        password = value;
    }
}
