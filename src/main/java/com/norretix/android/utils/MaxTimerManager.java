/*
 * Singleton holding a time limit in shared preferences: an on/off flag, the number of minutes and
 * the moment the timer was switched on. All three are read once when the class loads. Each setter
 * writes its value to preferences and to the field. hasRemainingTime compares the time elapsed
 * since switch-on with the limit.
 */
package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norretix.android.App;

/**
 * A limit in minutes (1 to 1439) counted from the moment the timer was switched on.
 */
public class MaxTimerManager
{
    private static MaxTimerManager ourInstance = new MaxTimerManager();

    public static MaxTimerManager getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String IS_MAX_TIMER_MANAGER_ACTIVE = "IS_MAX_TIMER_MANAGER_ACTIVE";
    /**
     * The minute count is stored under this key.
     */
    private static final String MAX_HOURS = "MAX_HOURS";
    private static final String ACTIVATION_TIME = "ACTIVATION_TIME";

    private boolean isMaxTimerManagerActive = false;
    private int maxMinutes = 0;
    private long activationTime = 0;

    private MaxTimerManager ()
    {
        isMaxTimerManagerActive = pref.getBoolean(IS_MAX_TIMER_MANAGER_ACTIVE, false);
        maxMinutes = pref.getInt(MAX_HOURS, 0);
        activationTime = pref.getLong(ACTIVATION_TIME, 0);
    }

    public boolean hasRemainingTime ()
    {
        // Does not look at the on/off flag. For example, 90 minutes gives 5,400,000 ms, and
        // switching on an hour ago (3,600,000 ms elapsed) still returns true. A limit of 0 always
        // returns false. The 1000L keeps the product in long arithmetic.
        return System.currentTimeMillis() - activationTime < maxMinutes * 60 * 1000L;
    }

    public boolean isMaxTimerManagerActive ()
    {
        return isMaxTimerManagerActive;
    }

    /**
     * Switching the timer on starts the count from now.
     */
    public void setMaxTimerManagerActive (boolean value)
    {
        SharedPreferences.Editor editor = pref.edit();
        // Switching off keeps the old activation time stored. Only switching on resets it.
        if (value) {
            activationTime = System.currentTimeMillis();
            editor.putLong(ACTIVATION_TIME, activationTime);
        }
        editor.putBoolean(IS_MAX_TIMER_MANAGER_ACTIVE, value).apply();
        isMaxTimerManagerActive = value;
    }

    public int getMaxMinutes ()
    {
        return maxMinutes;
    }

    public void setMaxMinutes (int minutes)
    {
        // Does not restart the count, so a new limit is measured from the existing activation
        // time.
        pref.edit().putInt(MAX_HOURS, minutes).apply();
        maxMinutes = minutes;
    }
}
