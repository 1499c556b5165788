// Stand-in for the Firebase Realtime Database snapshot: maps the JSON it holds with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {
    private final String json;

    DataSnapshot(String json) {
        this.json = json;
    }

    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(json, valueType);
    }
}
