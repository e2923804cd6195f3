/*
 * An application runtime error that carries a short code, a byte severity and optional context
 * numbers.
 */
package app.errors;

/**
 * An error with a code and a severity, possibly wrapping its cause; the context fields are set by
 * whoever knows them.
 */
public class AppException extends RuntimeException {
    public final short code;
    public final byte severity;
    public final Throwable wrapped;
    /**
     * Boxed, so an unset context stays null, unlike the primitive fields of ErrorRecord.
     */
    public Integer contextCode;
    public Long contextId;
    public Long contextValue;

    /**
     * The cause goes to RuntimeException and is also kept in wrapped, so it can be read directly.
     */
    public AppException(short code, String message, Throwable wrapped, byte severity) {
        super(message, wrapped);
        this.code = code;
        this.wrapped = wrapped;
        this.severity = severity;
    }

    /**
     * Passes a null message, so getMessage() returns null for exceptions built this way.
     */
    public AppException(short code, boolean flag, Throwable wrapped, byte severity) {
        this(code, (String) null, wrapped, severity);
    }
}
