/*
 * Default hooks of a processor state. On entry and on every event the base state stays put. It has
 * no out-event (id 0, null data), and it leaves every option off or unset, so subclasses override
 * only what they need.
 */
package app.events;

import app.model.BaseModel;
import app.payload.MetaData;

/**
 * A state of the event processor. enter() returns the state itself to stay and show its out-event,
 * another state to go on, or null to stop; onEvent() answers an event the same way.
 */
public abstract class EventState {

    public EventState enter() throws Exception {
        return this;
    }

    public EventState onEvent(int type, EventMessage message) throws Exception {
        return this;
    }

    public void release() throws Exception {
    }

    public int getOutEventId() {
        return 0;
    }

    public BaseModel getOutEventData() {
        return null;
    }

    public boolean isTraced() {
        return false;
    }

    public boolean acceptsStaleEvents() {
        return false;
    }

    /**
     * Boxed, so null (the state states no preference) stays distinct from false.
     */
    public Boolean batchOnEvent() {
        return null;
    }

    public Boolean batchOnEnter() {
        return null;
    }

    public boolean resetsSeenIds() {
        return false;
    }

    public boolean isForwarding() {
        return false;
    }

    public MetaData getMetaData() {
        return null;
    }

    /**
     * Null means the state gives no retry delays.
     */
    public Integer[] getRetryDelays() {
        return null;
    }
}
