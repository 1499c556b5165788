/*
 * Keeps a daily time window as "HH:mm" start and end strings, plus an on/off flag, and reports
 * whether the current moment falls inside that window. The three values live both in fields and in
 * the app's default SharedPreferences. They are loaded once when the single instance is built, and
 * each setter writes the preference and then the field, so later reads come from memory. Static
 * helpers check the "HH:mm" format and compare two such strings.
 */
package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norretix.android.App;

import java.util.Calendar;

public class ScheduleTimerManager
{
    /**
     * Created eagerly at class initialization; the pref initializer below runs before the
     * constructor body, so App.getInstance() must already be available by then.
     */
    private static ScheduleTimerManager ourInstance = new ScheduleTimerManager();

    public static ScheduleTimerManager getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String IS_SCHEDULE_TIMER_MANAGER_ACTIVE = "IS_SCHEDULE_TIMER_MANAGER_ACTIVE";
    private static final String START_TIME = "START_TIME";
    private static final String END_TIME = "END_TIME";

    private boolean isScheduleTimerManagerActive = false;
    private String startTime= "";
    private String endTime = "";

    private ScheduleTimerManager ()
    {
        isScheduleTimerManagerActive = pref.getBoolean(IS_SCHEDULE_TIMER_MANAGER_ACTIVE, false);
        startTime = pref.getString(START_TIME, "");
        endTime = pref.getString(END_TIME, "");
    }

    /**
     * Returns true whenever the window is off. Otherwise it builds today's start and end at second
     * zero and needs start < now < end, both strict. For example, with 09:00–17:00, 08:30 gives
     * false, 12:00 gives true, and exactly 09:00:00.000 gives false.
     */
    public boolean isValidTime ()
    {
        boolean isValid = true;

        if (isScheduleTimerManagerActive) {
            Calendar calCurrent = Calendar.getInstance();

            String[] startTimeSplitedString = startTime.split(":");
            String[] endTimeSplitedString = endTime.split(":");

            Calendar calStart = Calendar.getInstance();
            calStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeSplitedString[0]));
            calStart.set(Calendar.MINUTE, Integer.parseInt(startTimeSplitedString[1]));
            calStart.set(Calendar.SECOND, 0);
            calStart.set(Calendar.MILLISECOND, 0);

            Calendar calEnd = Calendar.getInstance();
            calEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeSplitedString[0]));
            calEnd.set(Calendar.MINUTE, Integer.parseInt(endTimeSplitedString[1]));
            calEnd.set(Calendar.SECOND, 0);
            calEnd.set(Calendar.MILLISECOND, 0);

            if ((calStart.getTimeInMillis() >= calCurrent.getTimeInMillis()) ||
                    (calCurrent.getTimeInMillis() >= calEnd.getTimeInMillis())) {
                isValid = false;
            }
        }

        return isValid;
    }

    public boolean isScheduleTimerManagerActive ()
    {
        return isScheduleTimerManagerActive;
    }

    public void setStartTime (String time)
    {
        // apply() saves in the background, while the field changes at once, so isValidTime() sees
        // the new value immediately.
        pref.edit().putString(START_TIME, time).apply();
        startTime = time;
    }

    public String getStartTime ()
    {
        return startTime;
    }

    public void setEndTime (String time)
    {
        pref.edit().putString(END_TIME, time).apply();
        endTime = time;
    }

    public String getEndTime ()
    {
        return endTime;
    }

    public void setIsScheduleTimerManagerActive (boolean value)
    {
        pref.edit().putBoolean(IS_SCHEDULE_TIMER_MANAGER_ACTIVE, value).apply();
        isScheduleTimerManagerActive = value;
    }

    /**
     * Static overload that checks the format only; it reads no stored state.
     */
    public static boolean isValidTime (String time)
    {
        boolean result = false;

        // Needs exactly two digits on each side, so "9:05" and a sign such as "-1:30" are
        // rejected.
        if (time.contains(":")) {
            String[] timeSplitedString = time.split(":");
            // split drops trailing empty strings, so "12:" gives one part and fails here. "12:3:4"
            // gives three parts and also fails.
            if ((timeSplitedString.length == 2) && (timeSplitedString[0].length() == 2) &&
                    (timeSplitedString[1].length() == 2) && TextUtils.isDigitsOnly(time.replace(":", ""))) {
                try {
                    int hours = Integer.parseInt(timeSplitedString[0]);
                    // Both parts are two digits by now, so only the 00–23 and 00–59 ranges are
                    // left to check.
                    if (hours <= 23) {
                        int minutes = Integer.parseInt(timeSplitedString[1]);
                        if (minutes <= 59) {
                            result = true;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return result;
    }

    /**
     * True only when start is strictly earlier than end, comparing hours first and then minutes.
     * "08:59" and "09:00" give true, while equal times such as "09:30" and "09:30" give false.
     * Both strings are expected to have an "HH:mm" shape, as isValidTime(String) checks.
     */
    public static boolean smallerThan (String startTime, String endTime)
    {
        boolean result = false;
        String[] start = startTime.split(":");
        String[] end = endTime.split(":");

        if (Integer.parseInt(start[0]) <= Integer.parseInt(end[0])) {
            if (Integer.parseInt(start[0]) == Integer.parseInt(end[0])) {
                if (Integer.parseInt(start[1]) <= Integer.parseInt(end[1])) {
                    if (Integer.parseInt(start[1]) != Integer.parseInt(end[1])) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        }

        return result;
    }
}
