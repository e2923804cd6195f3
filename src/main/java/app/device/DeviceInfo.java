/*
 * Gives a per-device integer derived from the Android ID.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /** A hash that stays the same for this device. */
    public int getHash() {
        // String.valueOf turns a missing ID into "null", so every such device gets the same hash.
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).hashCode();
    }
}
