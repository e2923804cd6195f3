/*
 * Runs event tasks on a pool that creates threads as needed and reuses idle ones.
 */
package app.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.events.EventExecutor;
import app.events.Task;

/**
 * Runs tasks on a cached pool, so a task that sleeps does not hold up the others.
 */
public class TaskRunner implements EventExecutor {
    public final ExecutorService pool = Executors.newCachedThreadPool();

    public void submit(Task task) {
        // Once ManagerFactory.onDone has shut the pool down, execute throws
        // RejectedExecutionException for any new task.
        pool.execute(task::run);
    }
}
