/*
 * The store contract used by actions and start-up code. Slots hold longs, and a missing slot
 * yields the caller's default.
 */
package app.data;

import app.store.InternalModel;

/**
 * The local store: transactions, numbered slots (1 = installation id) and the error log.
 */
public interface DataAccess extends InternalModel {
    void beginTransaction();

    void endTransaction();

    void abortTransaction();

    long getLong(int slot, long def);

    void putLong(int slot, long value);

    Object getErrorLog();
}
