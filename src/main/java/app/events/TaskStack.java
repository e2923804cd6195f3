/*
 * Passes a completion signal to stacked listeners, most recently pushed first, and empties the
 * stack.
 */
package app.events;

import java.util.Stack;

public class TaskStack implements Listener {
    public final Stack tasks = new Stack();

    public void onDone() {
        while (!this.tasks.isEmpty()) {
            ((Listener) this.tasks.pop()).onDone();
        }
    }
}
