/*
 * Opens the app-private shared preferences named "version" from a Context.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file that keeps the data version.
 */
public class PreferenceFile {
    public final SharedPreferences preferences;

    public PreferenceFile(Context context) {
        // MODE_PRIVATE limits access to this app.
        preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
    }
}
