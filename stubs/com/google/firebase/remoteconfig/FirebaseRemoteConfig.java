// Stand-in for Firebase Remote Config (a server this project can't reach): fetch() reads the
// server's values from remote-config.json in stubs/; activateFetched() makes them the active ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, Boolean> active = new HashMap<>();
    private Map<String, Boolean> fetched;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(active.get(key));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> fetch() {
        // Reads synchronously; a missing file gives a failed task.
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote-config.json")) {
            fetched = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), HashMap.class);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }
}
