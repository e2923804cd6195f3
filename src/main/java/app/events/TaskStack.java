package app.events;

import java.util.Stack;

/**
 * Notifies listeners newest first, popping each one so it is notified only once.
 */
public class TaskStack implements Listener {
    public final Stack listeners = new Stack();

    public void onDone() {
        while (!this.listeners.isEmpty()) {
            ((Listener) this.listeners.pop()).onDone();
        }
    }
}
