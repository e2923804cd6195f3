/*
 * Keeps the registration id and key both in memory and in slot storage. The constructor loads them
 * from slots 2 and 3, register writes both places, and reset is register with zeros.
 */
package app.manager;

import app.data.DataAccess;

/**
 * The client's registration and its customizations. Slot 1 holds the installation id, slots 2 and
 * 3 the registered id and key, slot 100 + n customization n.
 */
public class Controller {
    public final DataAccess data;
    public boolean pushEnabled;
    public long registeredId;
    public long registeredKey;

    public Controller(DataAccess data) {
        this.data = data;
        registeredId = data.getLong(2, 0L);
        registeredKey = data.getLong(3, 0L);
    }

    /** The customization the last sync gave, or null. */
    public Object getCustomization(int key) {
        // Long.MAX_VALUE marks a slot that was never written; any other value is narrowed to int.
        // For example, key 5 reads slot 105.
        long value = data.getLong(100 + key, Long.MAX_VALUE);
        return value == Long.MAX_VALUE ? null : Integer.valueOf((int) value);
    }

    public void register(long id, long key) {
        registeredId = id;
        registeredKey = key;
        data.putLong(2, id);
        data.putLong(3, key);
    }

    public void reset() {
        register(0L, 0L);
    }

    public void updateInstallationId(int id) {
        // The id is widened to long for storage and is not kept in a field.
        data.putLong(1, id);
    }
}
