package app.events;

/**
 * Runs the processor's timed tasks; app.exec.TaskRunner is the one the processor casts to.
 */
public interface EventExecutor {
}
