/*
 * Returns the app's label as the package manager loads it.
 */
package app.util;

import android.content.Context;

public class TitleProvider {
    /** The app's label, e.g. "Zenlaro". */
    public static String getTitle(Context context) {
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
