/*
 * Sleeps once for its delay unless cancelled, then asks its sink to dispatch event type 234 with
 * no message, which drains one queued external event.
 */
package app.events;

public final class TimeoutTask implements Task {

    public final EventSink sink;

    public final int eventId;

    public volatile boolean active = true;

    public final long delayMillis;

    public int repeatsLeft;

    public TimeoutTask(int evtID, EventSink sink, int delay) {
        this.eventId = evtID;
        this.sink = sink;
        this.delayMillis = delay;
        repeatsLeft = 1;
    }

    public void run() {
        try {
            if (this.delayMillis > 0) {
                while (this.repeatsLeft > 0) {
                    if (active) {
                        repeatsLeft--;
                        Thread.sleep(this.delayMillis);
                    }else {
                        return;
                    }
                }
            }
            if (this.active) {
                // The stored generation becomes the id of the drained 249 event, and the processor
                // checks that id against its current generation.
                this.sink.dispatch(this.eventId, 234, null);
            }
        } catch (Exception ignored) {
            // an interrupted or failed task is dropped
        }
    }
}
