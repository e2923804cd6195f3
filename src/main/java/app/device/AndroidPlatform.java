/*
 * Collects the Android-backed services that the rest of the app reaches through Platform. The
 * constructor builds the text source, device info and database access from one Context. The
 * digester and resource provider are created without one. Error reports only go to the Android
 * log.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import app.crypto.Digester;
import app.data.DataAccess;
import app.database.DatabaseAccess;
import app.events.EventConfig;
import app.platform.Platform;
import app.report.ErrorRecord;
import app.resources.ResourceProvider;
import app.version.VersionStore;

/**
 * The Android side of the platform: the local database, texts, device facts and error reports.
 */
public class AndroidPlatform implements Platform {
    /**
     * This is the only non-final field, and the constructor leaves it null.
     */
    public VersionStore versionStore;
    public final Context context;
    public final EventConfig config;
    public final Digester digester = new Digester();
    public final ResourceProvider resources = new ResourceProvider();
    public final TextSource texts;
    public final DeviceInfo deviceInfo;
    public final DatabaseAccess dataAccess;

    public AndroidPlatform(Context context, EventConfig config) {
        this.context = context;
        this.config = config;
        texts = new TextSource(context);
        deviceInfo = new DeviceInfo(context);
        dataAccess = new DatabaseAccess(context);
    }

    public DataAccess getDataAccess() {
        return dataAccess;
    }

    public void reportError(Throwable outer, Throwable root, ErrorRecord record) {
        // Only outer's stack trace reaches the log; root is not used, and record supplies just its
        // code and message.
        Log.e("AndroidPlatform", "Error " + record.code + ": " + record.message, outer);
    }
}
