/*
 * Records a version change through the single shared INSTANCE. Both directions store the target
 * version and also keep it in currentVersion.
 */
package app.migration;

import app.crypto.Digester;
import app.version.VersionStore;

/**
 * Moves the stored data version; the new version is saved, so the next start does not migrate
 * again.
 */
public class Migration {
    public static final Migration INSTANCE = new Migration();

    public short currentVersion;

    public void upgrade(short from, short to, Digester digester, VersionStore store) {
        // The store is written first, so currentVersion changes only after setVersion returns
        // without throwing.
        store.setVersion(to);
        currentVersion = to;
    }

    public void downgrade(short from, short to, Digester digester, VersionStore store) {
        store.setVersion(to);
        currentVersion = to;
    }
}
