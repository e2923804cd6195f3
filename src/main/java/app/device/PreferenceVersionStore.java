/*
 * Reads and writes the data version as an int under the key "version" in the given preferences
 * file. Of the constructor's arguments, only the file is kept.
 */
package app.device;

import app.crypto.Digester;
import app.events.EventConfig;
import app.resources.ResourceProvider;
import app.storage.PreferenceFile;
import app.version.VersionStore;

/**
 * Keeps the data version in a preferences file.
 */
public class PreferenceVersionStore implements VersionStore {
    public final PreferenceFile file;

    public PreferenceVersionStore(PreferenceFile file, EventConfig config, Digester digester, ResourceProvider resources) {
        this.file = file;
    }

    public short getVersion(short def) {
        // The value is stored as an int and narrowed back to short here; def is returned when the
        // key was never written.
        return (short) file.preferences.getInt("version", def);
    }

    public void setVersion(short version) {
        // commit() writes synchronously, so the version is on disk when this returns.
        file.preferences.edit().putInt("version", version).commit();
    }
}
