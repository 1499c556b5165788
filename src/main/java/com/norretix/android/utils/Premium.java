/*
 * Singleton keeping a premium flag in shared preferences, read once when the class loads. The
 * setter updates both the stored value and the field.
 */
package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norretix.android.App;

public class Premium
{
    private static Premium ourInstance = new Premium();

    public static Premium getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String IS_ACCOUNT_PREMIUM = "IS_ACCOUNT_PREMIUM";

    private boolean isAccountPremium = false;

    private Premium ()
    {
        // False until it has been set to true.
        isAccountPremium = pref.getBoolean(IS_ACCOUNT_PREMIUM, false);
    }

    public boolean getIsAccountPremium ()
    {
        return isAccountPremium;
    }

    public void setAccountPremium (boolean value)
    {
        pref.edit().putBoolean(IS_ACCOUNT_PREMIUM, value).apply();
        isAccountPremium = value;
    }
}
