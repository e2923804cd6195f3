/*
 * Reads and writes error records in the errors table of the shared DatabaseAccess, keeping each
 * record's causes as one newline-joined text. insert writes a record, and findSimilar rebuilds
 * records from the matching rows.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import app.report.ErrorRecord;

/**
 * The error log; records with the same code, message and exception class are similar.
 */
public class ErrorLogStore {
    public final DatabaseAccess data;

    public ErrorLogStore(DatabaseAccess data) {
        this.data = data;
    }

    public ErrorRecord[] findSimilar(ErrorRecord record) {
        ArrayList<ErrorRecord> found = new ArrayList<>();
        // A null message or class is compared as the empty string on both sides, so a null matches
        // a stored null.
        try (Cursor c = data.db.rawQuery("SELECT timestamp, severity, causes FROM errors WHERE code = ?"
                + " AND IFNULL(message, '') = ? AND IFNULL(exceptionClass, '') = ?", new String[] {
                String.valueOf(record.code), record.message == null ? "" : record.message,
                record.exceptionClass == null ? "" : record.exceptionClass})) {
            while (c.moveToNext()) {
                ErrorRecord similar = new ErrorRecord();
                similar.timestamp = c.getLong(0);
                similar.severity = (byte) c.getInt(1);
                similar.code = record.code;
                similar.message = record.message;
                similar.exceptionClass = record.exceptionClass;
                // An empty causes text means no causes, and "a\nb" gives two. They are copied into
                // the record's own causes array, which must be long enough to hold them.
                String[] causes = c.getString(2).isEmpty() ? new String[0] : c.getString(2).split("\n");
                System.arraycopy(causes, 0, similar.causes, 0, causes.length);
                similar.causeCount = causes.length;
                found.add(similar);
            }
        }
        return found.toArray(new ErrorRecord[0]);
    }

    public void insert(ErrorRecord record) {
        ContentValues values = new ContentValues();
        values.put("timestamp", record.timestamp);
        values.put("severity", record.severity);
        values.put("code", record.code);
        values.put("message", record.message);
        values.put("exceptionClass", record.exceptionClass);
        // Only the first causeCount causes are joined, so unused array slots are not stored.
        values.put("causes", String.join("\n", java.util.Arrays.copyOf(record.causes, record.causeCount)));
        data.db.insert("errors", null, values);
    }

    public void delete(ErrorRecord record) {
        // Deletes by timestamp and code only, so any other row with the same pair is removed too.
        data.db.delete("errors", "timestamp = ? AND code = ?",
                new String[] {String.valueOf(record.timestamp), String.valueOf(record.code)});
    }
}
