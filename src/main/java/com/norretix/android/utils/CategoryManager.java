package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norretix.android.App;

import java.util.HashSet;
import java.util.Set;

/**
 * The banned categories, kept in the form voice search builds (spaces removed, lower case), so a
 * category's name and its key are banned alike. At most MAX_BANNED can be banned.
 */
public class CategoryManager
{
    private static CategoryManager ourInstance = new CategoryManager();

    public static CategoryManager getInstance() {
        return ourInstance;
    }

    private static final int MAX_BANNED = 4;
    /**
     * This is read while the singleton is built, so App must already be created.
     */
    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String BANNED_CATEGORIES = "BANNED_CATEGORIES";

    private Set<String> bannedCategories;

    private CategoryManager ()
    {
        // The stored set is copied, because the set getStringSet returns must not be modified.
        bannedCategories = new HashSet<>(pref.getStringSet(BANNED_CATEGORIES, new HashSet<String>()));
    }

    private static String normalize (String category)
    {
        // "Fire Truck" becomes "firetruck".
        return category.replace(" ", "").trim().toLowerCase();
    }

    public boolean isBanned (String category)
    {
        return bannedCategories.contains(normalize(category));
    }

    /**
     * Returns false and stores nothing once MAX_BANNED categories are banned.
     */
    public boolean addToCategories (String category)
    {
        // Once the limit is reached, even an already banned name is refused. Below the limit, a
        // duplicate changes nothing but still returns true.
        if (bannedCategories.size() >= MAX_BANNED) {
            return false;
        }
        bannedCategories.add(normalize(category));
        // Each save stores a fresh copy, so the kept set is never the one handed to preferences.
        pref.edit().putStringSet(BANNED_CATEGORIES, new HashSet<>(bannedCategories)).apply();
        return true;
    }

    public void deleteFromCategories (String category)
    {
        bannedCategories.remove(normalize(category));
        pref.edit().putStringSet(BANNED_CATEGORIES, new HashSet<>(bannedCategories)).apply();
    }
}
