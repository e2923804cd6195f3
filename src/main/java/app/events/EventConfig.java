/*
 * Holds the settings an event processor reads: the executor that runs its tasks, the error-display
 * flag, the exJobOnInstCd bytes and a sync configuration; it also supplies the current time.
 */
package app.events;

import java.util.Date;

public class EventConfig {
    public final byte[] exJobOnInstCd;

    public final boolean showProcError;

    public final EventExecutor executor;

    public volatile long latestJobTime;

    public final app.config.SyncConfig syncConfig = new app.config.SyncConfig();

    public EventConfig(EventExecutor executor, boolean evictEOD, boolean evictNextDate, boolean evictOnStart, int includePushSync, boolean concurrent, boolean oneEvtQueueOnly, boolean reinitEvery, boolean evictByCurrentDate, boolean evictEODHour, byte evictAfter, byte[] exJobOnInstCd, boolean showProcError, boolean sendProcError){
        this.executor = executor;
        this.showProcError = showProcError;
        this.exJobOnInstCd = exJobOnInstCd;
        // includePushSync must be 0, 1 or 2, and any other value makes construction fail.
        if (includePushSync > 2 || includePushSync < 0) {
            throw new IllegalArgumentException("Illegal includePushSync");
        }
        if (evictEOD){
            this.latestJobTime = 0L;
        }
    }

    public long getNowMillis() {
        return System.currentTimeMillis();
    }

    public Date getNowDate() {
        return new Date();
    }
}
