/*
 * Keeps the favorites list in memory and in shared preferences as one JSON string. The constructor
 * decodes the stored string once. Each add or delete then changes the list and rewrites the whole
 * string.
 */
package com.norretix.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.norretix.android.App;
import com.norretix.android.models.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved favorites, stored as JSON.
 */
public class FavoritesManager
{
    /**
     * Created when the class loads, which reads App.getInstance(). The first use must therefore
     * come after App.onCreate.
     */
    private static FavoritesManager ourInstance = new FavoritesManager();

    public static FavoritesManager getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
    private static final String FAVORITES = "FAVORITES";

    private List<Favorite> favorites = new ArrayList<>();

    private FavoritesManager ()
    {
        // The empty default means nothing has been saved yet, and the list stays empty.
        String json = pref.getString(FAVORITES, "");
        if (!json.isEmpty()) {
            favorites = App.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<Favorite>>() {}.getType());
        }
    }

    public List<Favorite> getFavorites ()
    {
        // Returns the live list. Changes made through it are not stored until the next add or
        // delete.
        return favorites;
    }

    public void addToFavorites (Favorite favorite)
    {
        favorites.add(favorite);
        save();
    }

    public void deleteFromFavorites (Favorite favorite)
    {
        // Favorite does not override equals, so only the same object, such as one taken from
        // getFavorites, is removed.
        favorites.remove(favorite);
        save();
    }

    private void save ()
    {
        pref.edit().putString(FAVORITES, App.getInstance().getGson().toJson(favorites)).apply();
    }
}
