/*
 * The single run method that the delayed and timeout tasks implement for the executor.
 */
package app.events;

public interface Task {
    void run();
}
