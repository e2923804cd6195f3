/*
 * An AppException subtype for event processing, with the same fields; ErrorReport builds its
 * screen model from it.
 */
package app.errors;

public class EventException extends AppException {
    public EventException(short code, String message, Throwable wrapped, byte severity) {
        super(code, message, wrapped, severity);
    }
}
