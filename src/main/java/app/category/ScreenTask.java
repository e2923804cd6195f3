/*
 * Runs on the main thread to pass a finished event's metadata to the current screen, if there is
 * one, and then to clear processor.busy.
 */
package app.category;

import app.events.EventProcessor;
import app.payload.MetaData;

/**
 * Hands a forwarding state's metadata to the shown screen on the main thread, then frees the
 * processor for the next event.
 */
public class ScreenTask implements Runnable {
    public final ScreenMetrics screenMetrics;
    public final MetaData metaData;
    public final EventProcessor processor;

    public ScreenTask(ScreenMetrics screenMetrics, MetaData metaData, EventProcessor processor) {
        this.screenMetrics = screenMetrics;
        this.metaData = metaData;
        this.processor = processor;
    }

    public void run() {
        if (screenMetrics.screen != null) {
            screenMetrics.screen.onEventFinished(metaData, processor);
        }
        // busy is cleared even when no screen is shown, so the processor is not left blocked.
        processor.busy = false;
    }
}
