/*
 * Wraps a single object as an EventMessage, and getData returns that object unchanged.
 */
package app.events;

/**
 * An event message that carries one datum.
 */
public class ActionEvent implements EventMessage {
    public final Object data;

    public ActionEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
