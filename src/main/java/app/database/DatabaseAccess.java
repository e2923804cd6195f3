/*
 * Stores data in one SQLite file whose tables are created on first open. Every other method uses
 * db, so open must run first. Slots and texts are key-value tables overwritten by key, and each
 * sync replaces the movelets as a whole. Errors go through ErrorLogStore, which shares this db.
 * The batch methods are aliases of the transaction methods.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.DataAccess;

/**
 * The local SQLite store: numbered slots, the category tree as it came from the server, the
 * movelets and the error log. A transaction ended with endTransaction is kept, one ended with
 * abortTransaction is rolled back.
 */
public class DatabaseAccess implements DataAccess {
    public final Context context;
    public SQLiteDatabase db;
    public final ErrorLogStore errorLog = new ErrorLogStore(this);

    public DatabaseAccess(Context context) {
        this.context = context;
    }

    /**
     * Synchronized and guarded by db == null, so repeated or concurrent calls open the file and
     * create the tables only once.
     */
    public synchronized void open() {
        if (db == null) {
            db = context.openOrCreateDatabase("zenlaro.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS slots (slot INTEGER PRIMARY KEY, value INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS texts (name TEXT PRIMARY KEY, value TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS movelets (id INTEGER PRIMARY KEY, name TEXT, content TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS errors (timestamp INTEGER, severity INTEGER, code INTEGER,"
                    + " message TEXT, exceptionClass TEXT, causes TEXT)");
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        // Marking the transaction successful before endTransaction makes SQLite commit it.
        // abortTransaction skips that mark, so the same endTransaction rolls it back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void abortTransaction() {
        db.endTransaction();
    }

    public void beginBatch() {
        beginTransaction();
    }

    public void commitBatch() {
        endTransaction();
    }

    public void rollbackBatch() {
        abortTransaction();
    }

    public long getLong(int slot, long def) {
        try (Cursor c = db.rawQuery("SELECT value FROM slots WHERE slot = ?", new String[] {String.valueOf(slot)})) {
            // A missing slot returns def. Callers pass Long.MAX_VALUE or 0, depending on how they
            // need to tell absence apart.
            return c.moveToFirst() ? c.getLong(0) : def;
        }
    }

    public void putLong(int slot, long value) {
        ContentValues values = new ContentValues();
        values.put("slot", slot);
        values.put("value", value);
        // CONFLICT_REPLACE turns the put into an upsert, so writing slot 1 twice keeps the later
        // value.
        db.insertWithOnConflict("slots", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Object getErrorLog() {
        return errorLog;
    }

    public String getText(String name) {
        try (Cursor c = db.rawQuery("SELECT value FROM texts WHERE name = ?", new String[] {name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void putText(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        db.insertWithOnConflict("texts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the stored movelets with those of a sync answer. */
    public void putMovelets(JSONArray movelets) {
        // The old movelets are deleted first, so a null or empty array leaves none stored.
        db.delete("movelets", null, null);
        for (int i = 0; movelets != null && i < movelets.length(); i++) {
            JSONObject movelet = movelets.optJSONObject(i);
            ContentValues values = new ContentValues();
            // Missing fields become 0 or empty strings through the optInt and optString defaults.
            values.put("id", movelet.optInt("id"));
            values.put("name", movelet.optString("name"));
            values.put("content", movelet.optString("content"));
            db.insertWithOnConflict("movelets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The name and content of a stored movelet, or null. */
    public String[] findMovelet(int id) {
        try (Cursor c = db.rawQuery("SELECT name, content FROM movelets WHERE id = ?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        }
    }

    /** Drops what the server handed out, before another registration syncs. */
    public void clearAll() {
        // Slots and the error log are kept; only the tree text and the movelets are removed.
        db.delete("texts", null, null);
        db.delete("movelets", null, null);
    }
}
