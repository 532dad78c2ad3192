// Stand-in for Firebase Remote Config (not served by any registry). No server is fetched: it holds
// the values given to setDefaultsAsync and answers false, "" or 0 for a key it lacks.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private volatile Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Replaces the defaults, as the real setDefaultsAsync does. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values = new HashMap<>(defaults);
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case counts here; the real getBoolean also accepts values such as
        // "1", "yes" and "on".
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
