/*
 * Holds an event from an outside source: a source id checked against registered ids, an event id,
 * a JSON string, and a type byte. Type 0 runs synchronously, 1 runs at once, and other types are
 * queued.
 */
package app.events;

public class ExternalEventData {
    public final long evtSrcID;
    public final String json;
    public final int evtID;
    public final byte evtType;

    public ExternalEventData(long evtSrcID, int evtID, byte evtType, String json) {
        this.evtSrcID = evtSrcID;
        this.evtID = evtID;
        this.evtType = evtType;
        this.json = json;
    }

    public String toString() {
        return "ExternalEventData[evtSrcID=" + this.evtSrcID + ", evtID=" + this.evtID + ", evtType=" + this.evtType + ", json=" + this.json;
    }
}
