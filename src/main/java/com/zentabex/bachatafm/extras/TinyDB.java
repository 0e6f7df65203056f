/*
 * Keeps ints, booleans and object lists in the app's default shared preferences, with each list
 * stored as one Gson JSON string under its key. A list must be read with the same key and the
 * element class it was written with.
 */
package com.zentabex.bachatafm.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Small wrapper over the default shared preferences; lists of objects are kept as Gson JSON.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a get right after a put sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // A missing key gives an empty list
    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        String json = preferences.getString(key, null);
        if (json == null)
            return new ArrayList<>();
        // getParameterized builds the type ArrayList of mClass at runtime; with only
        // ArrayList.class Gson would return maps instead of mClass objects.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    public void putListObject(String key, ArrayList<?> objArray) {
        preferences.edit().putString(key, gson.toJson(objArray)).apply();
    }
}
