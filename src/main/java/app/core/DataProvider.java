/*
 * A thin read-only wrapper over the private "settings" preferences. getString returns def for a
 * key that is not set, so each caller chooses its own default.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's settings ("SyncURL", "proxy"), kept in the preferences file "settings".
 */
public class DataProvider {
    public final SharedPreferences preferences;

    public DataProvider(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }
}
