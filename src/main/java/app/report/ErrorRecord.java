/*
 * A mutable error-log entry that callers fill field by field.
 */
package app.report;

/**
 * One entry of the error log.
 */
public class ErrorRecord {
    public byte severity;
    public int contextCode;
    public long contextId;
    public long contextValue;
    public long timestamp;
    public short code;
    public String message;
    public String exceptionClass;
    /**
     * Fixed room for 16 cause names; causeCount tells how many of them are filled.
     */
    public final String[] causes = new String[16];
    public int causeCount;
}
