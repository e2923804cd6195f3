/*
 * Builds the error screen's text. The constructors set the code, exception class and message,
 * callers fill in the title, event, state and details, and toString joins everything line by line.
 */
package app.report;

import java.util.Vector;

import app.errors.EventException;
import app.model.BaseModel;

/**
 * The error screen's model (out-event 9999).
 */
public class ErrorReport extends BaseModel {
    public String title;
    public String event;
    public String state;
    public final String code;
    public final String exceptionClass;
    public final String message;
    public final Vector details = new Vector();

    public ErrorReport(EventException ex) {
        // Code 17 becomes "ERR17". The class part comes from Class.toString(), so it starts with
        // "class ".
        this("ERR" + ex.code, ex.getClass().toString(), ex.getMessage());
    }

    public ErrorReport(String code, String exceptionClass, String message) {
        this.code = code;
        this.exceptionClass = exceptionClass;
        this.message = message;
    }

    public void addDetail(String detail) {
        details.addElement(detail);
    }

    @Override
    public String toString() {
        // Fields never set print as "null", since StringBuilder.append writes a null String that
        // way.
        StringBuilder sb = new StringBuilder().append(title).append("\n\n").append(code).append(": ").append(message)
                .append('\n').append(exceptionClass).append('\n').append(event).append('\n').append(state);
        // Details come last, one per line, in the order they were added.
        for (Object detail : details) {
            sb.append('\n').append(detail);
        }
        return sb.toString();
    }
}
