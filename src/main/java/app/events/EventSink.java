/*
 * The calls that delayed and timeout tasks use to hand events back to a processor, plus its
 * generation, busy flag and registry of source ids.
 */
package app.events;

public interface EventSink {
    int dispatch(int evtID, int evtType, EventMessage message);

    void addSeenId(long id);

    void dispatchInternal(int evtID, int evtType, EventMessage message);

    void dispatchWithCurrentData(int evtID, int evtType);

    int getGeneration();

    boolean isBusy();

    void removeSeenId(long id);

    void scheduleEvent(int evtID, int evtType, EventMessage message, int delay);
}
