/*
 * Runs one deferred event delivery on an executor thread. It waits out its delay and then, unless
 * cancelled through the active flag, hands the event to its sink once. It sends the stored
 * message, or the sink's current data when the message is null.
 */
package app.events;

public final class DelayedDispatch implements Task {
    public final int eventType;
    public final EventSink sink;
    public volatile boolean active = true;
    public final EventMessage message;
    public final long delayMillis;
    public int repeatsLeft;
    public final int eventId;

    public DelayedDispatch(int evtID, EventSink sink, int delay, int evtType, EventMessage message) {
        this.sink = sink;
        // long delays are slept in one-second steps so a cancelled task stops early
        if (delay > 2000) {
            this.delayMillis = 1000L;
            // For example, a delay of 4500 gives four one-second sleeps, so the trailing 500 ms is
            // dropped and the wait is 4000 ms.
            this.repeatsLeft = delay / 1000;
        } else {
            this.delayMillis = delay;
            this.repeatsLeft = 1;
        }
        this.eventId = evtID;
        this.eventType = evtType;
        this.message = message;
    }

    public void run() {
        try {
            if (this.delayMillis > 0) {
                while (this.repeatsLeft > 0) {
                    if (!this.active) {
                        return;
                    }
                    this.repeatsLeft--;
                    Thread.sleep(this.delayMillis);
                }
            }
            if (this.active) {
                // Clearing the flag before dispatching means a second run of the same task
                // delivers nothing.
                this.active = false;
                if (this.message == null) {
                    this.sink.dispatchWithCurrentData(this.eventId, this.eventType);
                } else {
                    this.sink.dispatchInternal(this.eventId, this.eventType, this.message);
                }
            }
        } catch (Exception ignored) {
            // an interrupted or failed task is dropped
        }
    }
}
